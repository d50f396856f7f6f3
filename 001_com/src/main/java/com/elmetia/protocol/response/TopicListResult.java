/*
 * Parses the hot page reply into three lists: topics and images as FeedModel entries through the
 * feeds helper, and games as GameInfo objects filled with the same filter.
 */
package com.elmetia.protocol.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.elmetia.model.FeedModel;
import com.elmetia.model.GameInfo;
import com.elmetia.model.JsonParsable;

/**
 * The hot page's content: hot topics, the topics shown as images, and games.
 */
public class TopicListResult implements JsonParsable {
    /**
     * The lists start empty, so the getters return empty lists rather than null before any parse.
     */
    private ArrayList<FeedModel> topics = new ArrayList<FeedModel>();
    private ArrayList<FeedModel> images = new ArrayList<FeedModel>();
    private ArrayList<GameInfo> games = new ArrayList<GameInfo>();

    public ArrayList<FeedModel> getTopics() {
        return topics;
    }

    public ArrayList<FeedModel> getImages() {
        return images;
    }

    public ArrayList<GameInfo> getGames() {
        return games;
    }

    @Override
    public void fromJSON(JSONObject json, String filter) {
        if (json != null) {
            // Each parse replaces all three lists with new ones, so parsing twice does not append.
            topics = feeds(json.optJSONArray("topics"));
            images = feeds(json.optJSONArray("images"));
            games = new ArrayList<GameInfo>();
            JSONArray array = json.optJSONArray("games");
            // A missing or non-array key gives zero passes and leaves the list empty.
            for (int i = 0; array != null && i < array.length(); i++) {
                GameInfo game = new GameInfo();
                game.fromJSON(array.optJSONObject(i), filter);
                games.add(game);
            }
        }
    }

    private static ArrayList<FeedModel> feeds(JSONArray array) {
        ArrayList<FeedModel> list = new ArrayList<FeedModel>();
        for (int i = 0; array != null && i < array.length(); i++) {
            // optJSONObject gives null for an element that is not an object, and that null is
            // still passed to FeedModel.parse.
            list.add(FeedModel.parse(array.optJSONObject(i)));
        }
        return list;
    }
}
