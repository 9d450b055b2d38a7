/*
 * Integer codes for the sex field, turned into display text by UserUtils.makeUserSex.
 */
package com.fenviro.bearguard.child.user;

public class Sex {
    public final static int None = 0;
    public final static int Boy = 1;
    public final static int Girl = 2;
}
