/*
 * Web filtering policy: a whitelist (0) or blacklist (1) mode plus host rules.
 */
package com.fenviro.bearguard.child.common.browser;

import java.util.List;

public class WebPolicy {
    public static final int MODE_WHITE = 0;

    public static final int MODE_BLACK = 1;

    public int mode;

    public List<WebRule> webRules;
}
