/*
 * Profile of a parent, adding an admin flag and a relation code to UserInfo.
 */
package com.fenviro.bearguard.child.user;

import java.io.Serializable;

public class ParentInfo extends UserInfo implements Serializable {
    public boolean isAdmin;
    public int childRelation;
}
