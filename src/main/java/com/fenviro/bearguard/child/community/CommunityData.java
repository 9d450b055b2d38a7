package com.fenviro.bearguard.child.community;

import java.util.Arrays;
import java.util.List;

public class CommunityData {

    /**
     * 社区分类编码
     */
    public static List<String> getCategoryCodeList() {
        // Arrays.asList returns a fixed-size list, so add or remove on it throws
        // UnsupportedOperationException.
        return Arrays.asList("edu", "baby", "travel", "digital");
    }
}
