/*
 * Lenient readers over org.json objects that return a fallback instead of throwing when a key is
 * missing, null or of the wrong type, plus two writers that turn a flat map into a JSON object
 * string whose values are all quoted strings. Fallbacks differ by getter: -1 for the int, float
 * and long getters without a default, null for boxed and container results, an empty string for
 * getString and false for getBoolean.
 */
package com.fenviro.bearguard.child.net;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Catches every Exception, so a JSON null, a non-numeric value and even a null jsonObject all
     * yield -1; most other getters here catch only JSONException.
     */
    public static int getInt(JSONObject jsonObject, String key) {
        int value = -1;
        try {
            if (jsonObject.has(key)) {
                value = jsonObject.getInt(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * The isNull check returns def for a JSON null without going through the exception path.
     */
    public static int getInt(JSONObject jsonObject, String key, int def) {
        try {
            if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                return jsonObject.getInt(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return def;
    }

    /**
     * Returns null rather than a sentinel, so callers can tell an absent value from a real -1.
     */
    public static Integer getInteger(JSONObject jsonObject, String key) {
        try {
            if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                return jsonObject.getInt(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Read as double and narrowed to float; -1 on a missing or unreadable value.
     */
    public static float getFloat(JSONObject jsonObject, String key) {
        float value = -1;
        try {
            if (jsonObject.has(key)) {
                value = (float)jsonObject.getDouble(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * def covers a missing key, a JSON null and a non-numeric value alike.
     */
    public static long getLong(JSONObject jsonObject, String key, long def) {
        long value = def;
        try {
            if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                value = jsonObject.getLong(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    public static long getLong(JSONObject jsonObject, String key) {
        return getLong(jsonObject, key, -1L);
    }

    public static Long getLongObject(JSONObject jsonObject, String key) {
        Long value = null;
        try {
            if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                value = jsonObject.getLong(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * A missing key or a JSON null gives an empty string, so this getter never returns null.
     */
    public static String getString(JSONObject jsonObject, String key) {
        String value = "";
        try {
            if (jsonObject.has(key)) {
                if (jsonObject.isNull(key)) {
                    return value;
                }
                value = jsonObject.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Unlike getString, an absent key gives null and a JSON null gets no special handling.
     */
    public static String getStringFull(JSONObject jsonObject, String key) {
        String value = null;
        try {
            if (jsonObject.has(key)) {
                value = jsonObject.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    public static boolean getBoolean(JSONObject jsonObject, String key) {
        boolean value = false;
        try {
            if (jsonObject.has(key)) {
                value = jsonObject.getBoolean(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }


    /**
     * Returns the stored object as is, which is the JSONObject.NULL sentinel for a JSON null; null
     * only when the key is absent or the lookup fails.
     */
    public static Object getData(JSONObject jsonObject, String key) {
        Object value = null;
        try {
            if (jsonObject.has(key)) {
                value = jsonObject.get(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Null for a missing key, a JSON null or a non-object value; getJsonArray below applies the
     * same rule to arrays.
     */
    public static JSONObject getJsonObject(JSONObject jsonObject, String key) {
        JSONObject value = null;
        try {
            if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                value = jsonObject.getJSONObject(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    public static JSONArray getJsonArray(JSONObject jsonObject, String key) {
        JSONArray value = null;
        try {
            if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                value = jsonObject.getJSONArray(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Each key and value goes through String.valueOf before JsonParse.stringToJson, so {n=5,
     * x=null} becomes {"n":"5","x":"null"}, in the map's iteration order.
     */
    public static String makeJsonObject(Map<String, Object> parames) {
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, Object> entry : parames.entrySet()) {
            data.append("\"" + JsonParse.stringToJson(String.valueOf(entry.getKey())) + "\":\""
                    + JsonParse.stringToJson(String.valueOf(entry.getValue())) + "\",");
        }
        // Removes the comma after the last member; an empty map skips this and yields {}.
        if (data.toString().endsWith(",")) {
            data.deleteCharAt(data.length() - 1);
        }
        data.insert(0, "{");
        data.append("}");

        return data.toString();
    }

    public static String makeJsonObjectEx(Map<String, Object> parames) {
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, Object> entry : parames.entrySet()) {
            // Values are cast to String rather than converted, so an Integer value throws
            // ClassCastException where makeJsonObject would write it as text.
            data.append("\"" + JsonParse.stringToJson(String.valueOf(entry.getKey())) + "\":\"" + JsonParse.stringToJson((String)entry.getValue()) + "\",");
        }
        if (data.toString().endsWith(",")) {
            data.deleteCharAt(data.length() - 1);
        }
        data.insert(0, "{");
        data.append("}");

        return data.toString();
    }
}
