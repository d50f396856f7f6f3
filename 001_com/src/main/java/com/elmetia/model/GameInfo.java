/*
 * Parses one game's id, name, icon URL, link and description from a JSON object. The game id
 * doubles as the list item id.
 */
package com.elmetia.model;

import org.json.JSONObject;

import com.elmetia.core.ItemModel;

/**
 * A game shown in the game strips: its name, icon and the page it opens.
 */
public class GameInfo implements ItemModel, JsonParsable {
    public String gameId;
    public String name;
    public String iconUrl;
    public String url;
    public String description;

    @Override
    public String getId() {
        return gameId;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void fromJSON(JSONObject json, String filter) {
        // optString turns missing keys into empty strings; a null object changes nothing.
        if (json != null) {
            gameId = json.optString("game_id");
            name = json.optString("name");
            iconUrl = json.optString("icon_url");
            url = json.optString("url");
            description = json.optString("description");
        }
    }
}
