/*
 * Holds account name, real name and email of a user.
 */
package com.fenviro.bearguard.child.user;

public class UserPrivateInfo {
    public String userName;
    public String realName;

    public String email;
}
