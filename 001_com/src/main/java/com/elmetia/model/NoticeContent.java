package com.elmetia.model;

import org.json.JSONObject;

/**
 * The content and deeplink a deeplink message opens.
 */
public class NoticeContent implements JsonParsable {
    public String content;
    public String deeplink;

    @Override
    public void fromJSON(JSONObject json, String filter) {
        if (json != null) {
            content = json.optString("content");
            deeplink = json.optString("deeplink");
        }
    }
}
