/*
 * Holds one reply to a topic. fromJSON reads the text, counts, floor and creator, the image URLs
 * and, when present, the enclosing topic as a FeedModel; parse builds and fills one with no
 * filter.
 */
package com.elmetia.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.elmetia.core.ItemModel;

public class ReplyModel implements ItemModel, JsonParsable {
    public String replyId;
    public String content;
    public ArrayList<String> images;
    public UserModel creator;
    public long createTimeMillis;
    public int likeCount;
    public int dislikeCount;
    public long topicId;
    public FeedModel topic;
    public int floor;

    public static final ReplyModel parse(JSONObject json) {
        ReplyModel model = new ReplyModel();
        model.fromJSON(json, null);
        return model;
    }

    @Override
    public String getId() {
        return replyId;
    }

    @Override
    public void fromJSON(JSONObject json, String filter) {
        if (json != null) {
            replyId = json.optString("reply_id");
            topicId = json.optLong("topic_id");
            content = json.optString("content");

            JSONObject user = json.optJSONObject("creator");
            if (user != null) {
                creator = UserModel.parse(user);
            }

            // create_time is in seconds; 1600000000 becomes 1600000000000 milliseconds.
            createTimeMillis = json.optLong("create_time") * 1000;
            likeCount = json.optInt("like_count");
            dislikeCount = json.optInt("dislike_count");
            floor = json.optInt("floor");

            JSONArray images = json.optJSONArray("images");
            int imagesCount = images == null ? 0 : images.length();

            // Unlike FeedModel, images is always a fresh list, empty when the array is missing.
            this.images = new ArrayList<>();
            for (int i = 0; i < imagesCount; i++) {
                // Each element is read as an object, and its url field is taken.
                String imgUrl = images.optJSONObject(i).optString("url");
                this.images.add(imgUrl);
            }

            {
                JSONObject topic = json.optJSONObject("topic");
                if (topic != null) {
                    // The nested topic goes through FeedModel.parse, so its creator and images are
                    // parsed the same way as a top-level topic.
                    this.topic = FeedModel.parse(topic);
                }
            }
        }
    }


}
