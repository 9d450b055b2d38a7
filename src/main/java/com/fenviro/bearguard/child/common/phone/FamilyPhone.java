/*
 * Record of one phone number with an optional display name and an id; no constructor sets the id,
 * so it stays 0.
 */
package com.fenviro.bearguard.child.common.phone;

public class FamilyPhone {

    public int id;
    public String phoneNumber;
    public String name;

    public FamilyPhone() {
    }

    public FamilyPhone(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }


    public FamilyPhone(String phoneNumber, String name) {
        this.phoneNumber = phoneNumber;
        this.name = name;
    }

}
