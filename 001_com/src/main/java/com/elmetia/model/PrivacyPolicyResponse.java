/*
 * Reads the privacy policy's text and page link from the server reply.
 */
package com.elmetia.model;

import org.json.JSONObject;

/**
 * The privacy policy text and its page.
 */
public class PrivacyPolicyResponse implements JsonParsable {
    public String content;
    public String url;

    @Override
    public void fromJSON(JSONObject json, String filter) {
        if (json != null) {
            // Missing keys give empty strings; null JSON leaves both fields null.
            content = json.optString("content");
            url = json.optString("url");
        }
    }
}
