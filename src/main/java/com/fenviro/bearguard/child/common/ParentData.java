package com.fenviro.bearguard.child.common;

import com.fenviro.bearguard.child.user.ParentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The parents bound to this device, as last fetched from the server.
 */
public class ParentData {

    private static final List<ParentInfo> mParentList = new ArrayList<>();

    public static List<ParentInfo> getParentList() {
        return mParentList;
    }

    public static void setParentList(List<ParentInfo> parentList) {
        mParentList.clear();
        mParentList.addAll(parentList);
    }
}
