package com.fenviro.bearguard.child.net;

import org.json.JSONObject;

/**
 * 老接口的返回：{"code":0,"data":...}
 */
public class JsonResult {
    /**
     * Both fields stay 0 and null until assigned.
     */
    public int code;
    public JSONObject object;
}
