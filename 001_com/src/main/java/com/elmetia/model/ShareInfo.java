/*
 * Reads the game's share title, text, link and picture from JSON; imageUrl comes from the key
 * image_url.
 */
package com.elmetia.model;

import org.json.JSONObject;

/**
 * What the game shares: title, text, link and picture.
 */
public class ShareInfo implements JsonParsable {
    public String title;
    public String text;
    public String url;
    public String imageUrl;

    @Override
    public void fromJSON(JSONObject json, String filter) {
        // On null JSON all four fields stay null; a missing key gives an empty string.
        if (json != null) {
            title = json.optString("title");
            text = json.optString("text");
            url = json.optString("url");
            imageUrl = json.optString("image_url");
        }
    }
}
