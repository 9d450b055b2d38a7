package com.fenviro.bearguard.child.common.browser;

/**
 * A web rule with an id, a display name and the host it applies to.
 */
public class WebRule {

    public int id;     // rule id

    public String name;

    public String host;  // host name
}
