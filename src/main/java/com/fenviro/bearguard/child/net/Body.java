package com.fenviro.bearguard.child.net;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求的表单参数，按加入顺序生成k=v&k=v，值做URL编码
 */
public class Body {
    /**
     * Adding a key again replaces its value but keeps its first position.
     */
    private Map<String, String> params = new LinkedHashMap<>();

    public Body add(String key, Object value) {
        // A null value becomes "", so the key is still sent.
        params.put(key, value == null ? "" : String.valueOf(value));

        return this;
    }

    public String toUrlString() {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (builder.length() > 0) {
                    builder.append("&");
                }
                // Only values are encoded and keys go in as given. Form encoding turns "a b" into
                // a+b.
                builder.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }
}
