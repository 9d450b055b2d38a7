package com.fenviro.bearguard.child.common;

import com.fenviro.bearguard.child.bean.TimeSection;

import java.util.List;
import java.util.Map;

/**
 * Lock-time policy: the allowed-use sections of each weekday (1 = Monday ... 7 = Sunday).
 */
public class TimePolicy {
    public boolean enabled;
    public Map<Integer, List<TimeSection>> data;
}
