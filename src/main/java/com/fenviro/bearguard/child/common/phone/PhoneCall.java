/*
 * Record of one call-log row: number, call-log type code, date in epoch milliseconds, duration in
 * seconds, and the family entry whose name the call list shows.
 */
package com.fenviro.bearguard.child.common.phone;

public class PhoneCall {

    public String phoneNumber;
    public int callType;//通话类型
    public long callDate;//通话时间
    public long duration;//通话时长
    public FamilyPhone familyPhone;


    public PhoneCall() {
    }

    public PhoneCall(String phoneNumber, int callType, long callDate, long duration, FamilyPhone familyPhone) {
        this.phoneNumber = phoneNumber;
        this.callType = callType;
        this.callDate = callDate;
        this.duration = duration;
        this.familyPhone = familyPhone;
    }

}
