/*
 * Parses one promoted game from a JSON object into public string fields and a list of thumbnail
 * URLs. Its id serves as the list item id.
 */
package com.elmetia.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.elmetia.core.ItemModel;

/**
 * A promoted game inside the topic list: title, subtitle, icon, thumbnails and the link.
 */
public class CrossPromotionModel implements ItemModel, JsonParsable {
    public String id;
    public String title;
    public String subtitle;
    public String image;
    public String url;
    public ArrayList<String> thumbnails;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void fromJSON(JSONObject json, String filter) {
        // A null object leaves every field as it was, so thumbnails may still be null.
        if (json != null) {
            id = json.optString("id");
            title = json.optString("title");
            subtitle = json.optString("subtitle");
            image = json.optString("image");
            url = json.optString("url");
            // Each parse makes a fresh list. A missing or non-array thumbnails key leaves it
            // empty, not null.
            thumbnails = new ArrayList<String>();
            JSONArray array = json.optJSONArray("thumbnails");
            for (int i = 0; array != null && i < array.length(); i++) {
                thumbnails.add(array.optString(i));
            }
        }
    }
}
