/*
 * Reads a deeplink message's link from its JSON.
 */
package com.elmetia.model;

import org.json.JSONObject;

/**
 * The deeplink a deeplink message opens.
 */
public class NoticeContent implements JsonParsable {
    public String deeplink;

    @Override
    public void fromJSON(JSONObject json, String filter) {
        if (json != null) {
            // A missing key gives an empty string, not null.
            deeplink = json.optString("deeplink");
        }
    }
}
