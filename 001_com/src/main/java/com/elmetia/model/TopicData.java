package com.elmetia.model;

import org.json.JSONObject;

import com.elmetia.core.ItemModel;

/**
 * One entry of the friends' activity feed: who did what (type topic, reply, like_topic or
 * like_reply) when, on which topic, and to whom.
 */
public class TopicData implements ItemModel, JsonParsable {
    public UserModel user;
    public String type;
    public long time;
    public FeedModel topic;
    public UserModel target;

    @Override
    public String getId() {
        // Keyed by its topic; an entry that came without a topic has a null id.
        return topic == null ? null : topic.getId();
    }

    @Override
    public void fromJSON(JSONObject json, String filter) {
        if (json != null) {
            user = UserModel.parse(json.optJSONObject("user"));
            type = json.optString("type");
            time = json.optLong("time");
            JSONObject t = json.optJSONObject("topic");
            // A missing "topic" or "target" leaves that field as it was, null on a new instance.
            if (t != null) {
                topic = FeedModel.parse(t);
            }
            JSONObject u = json.optJSONObject("target");
            if (u != null) {
                target = UserModel.parse(u);
            }
        }
    }
}
