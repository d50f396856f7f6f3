/*
 * A reward read from JSON and read-only to the game through its getters: id, name, count and icon
 * link, the last from the key icon_url.
 */
package com.elmetia.open;

import org.json.JSONObject;

import com.elmetia.model.JsonParsable;

/**
 * A reward the game gives the player for a claimed message: what and how many.
 */
public class KTRewardItem implements JsonParsable {
    private String id;
    private String name;
    private int count;
    private String iconUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public void fromJSON(JSONObject json, String filter) {
        // With null JSON the fields keep their defaults, null strings and a count of 0; missing
        // keys give empty strings and 0.
        if (json != null) {
            id = json.optString("id");
            name = json.optString("name");
            count = json.optInt("count");
            iconUrl = json.optString("icon_url");
        }
    }
}
