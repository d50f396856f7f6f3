/*
 * Turns a topic object from the server into fields, keeping the creator as a UserModel and the
 * pictures as a list of URLs; parse builds a model and fills it with no filter, and getId hands
 * out the topic id as text.
 */
package com.elmetia.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.elmetia.core.ItemModel;

public class FeedModel implements ItemModel, JsonParsable {
    public String platform;
    public UserModel creator;
    public String content;

    public int likeCount;
    public long createTime, createTimeMillis;
    public long modifyTime, modifyTimeMillis;
    public boolean topped;
    public boolean locked;
    public String url;
    public ArrayList<String> images;
    public int replyCount;
    public long topicId;

    public static FeedModel parse(JSONObject json) {
        FeedModel model = new FeedModel();
        model.fromJSON(json, null);
        return model;
    }

    @Override
    public String getId() {
        // Text of topicId, so a topic without topic_id reports "0".
        return String.valueOf(topicId);
    }

    @Override
    public void fromJSON(JSONObject json, String filter) {
        if (json != null) {
            platform = json.optString("platform");
            topicId = json.optLong("topic_id");
            JSONObject user = json.optJSONObject("creator");
            // When creator is missing, the previous creator value stays.
            if (user != null) {
                creator = UserModel.parse(user);
            }
            content = json.optString("content");
            likeCount = json.optInt("like_count");

            createTime = json.optLong("create_time");
            // Server times are in seconds; 1500000000 becomes 1500000000000 milliseconds.
            createTimeMillis = createTime * 1000;
            modifyTime = json.optLong("modify_time");
            modifyTimeMillis = modifyTime * 1000;

            // Any positive value sets the flag, so 2 counts as topped just like 1.
            topped = json.optInt("topped") > 0;
            locked = json.optInt("locked") > 0;
            url = json.optString("url");
            /**
             * parse images..
             */
            JSONArray images = json.optJSONArray("images");
            if (images != null) {
                this.images = new ArrayList<>();
                for (int i = 0; i < images.length(); i++) {
                    // Each array element is read as an object, and its url field is taken.
                    String imgUrl = images.optJSONObject(i).optString("url");
                    this.images.add(imgUrl);
                }
            } else {
                /**
                 * if the url not null, regard it as a image..
                 */
                if (url != null) {
                    // Without an images array, the url field becomes the only image.
                    this.images = new ArrayList<>();
                    this.images.add(url);
                }
            }

            replyCount = json.optInt("reply_count");
        }
    }
}
