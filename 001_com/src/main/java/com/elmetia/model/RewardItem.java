package com.elmetia.model;

import org.json.JSONObject;

import com.elmetia.core.ItemModel;

/**
 * One avatar of the reward notice: the user's id and the picture shown.
 */
public class RewardItem implements ItemModel, JsonParsable {
    private String id;
    private String headUrl;

    @Override
    public String getId() {
        return id;
    }

    /**
     * Returns the picture URL, not an id; a missing "head_url" gives an empty string.
     */
    public String getValue() {
        return headUrl;
    }

    @Override
    public void fromJSON(JSONObject json, String filter) {
        if (json != null) {
            id = json.optString("user_id");
            headUrl = json.optString("head_url");
        }
    }
}
