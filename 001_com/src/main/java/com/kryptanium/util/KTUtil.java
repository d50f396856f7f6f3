package com.kryptanium.util;

import org.json.JSONObject;

public final class KTUtil {
    private KTUtil() {
    }

    /**
     * Returns the object under the key filter, or json itself when no filter is given; null when
     * json is null or holds no object under that key.
     */
    public static JSONObject getJSON(String filter, JSONObject json) {
        // A null or empty filter returns json as given. A missing or non-object value under the
        // key gives null.
        if (json == null || filter == null || filter.length() == 0) {
            return json;
        }
        return json.optJSONObject(filter);
    }
}
