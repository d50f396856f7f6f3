package com.xiaomi.ad.common.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the ad server for one ad of a type ("splash", "push" or "lockscreen") for an app.
 */
public class AdRequest {
    private static final String KEY_PACKAGE = "packageName";
    private static final String KEY_TYPE = "adType";

    private final String packageName;
    private final String adType;

    public AdRequest(String packageName, String adType) {
        this.packageName = packageName;
        this.adType = adType;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_PACKAGE, packageName);
            json.put(KEY_TYPE, adType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String toJsonString() {
        return toJson().toString();
    }
}
