/*
 * Two integer codes for call direction: outgoing is 0, incoming is 1.
 */
package com.fenviro.bearguard.child.common.phone;

public class PhoneCallType {

    public static final int TYPE_OUT = 0;
    public static final int TYPE_IN = 1;


}
