/*
 * Reads optional fields from a JSONObject, returning 0, 0L or an empty string when the key is
 * absent or holds JSON null, using isNull to check first.
 */
package com.amazon.social.snds.util;

import org.json.JSONObject;

public class JSONUtils {
    public static int optIntWrapper(JSONObject jsonObject, String key)
    {
        return jsonObject.isNull(key) ? 0 : jsonObject.optInt(key);
    }

    public static long optLongWrapper(JSONObject jsonObject, String key)
    {
        return jsonObject.isNull(key) ? 0L : jsonObject.optLong(key);
    }

    public static String optStringWrapper(JSONObject jsonObject, String key)
    {
        return jsonObject.isNull(key) ? "" : jsonObject.optString(key);
    }
}
