/*
 * Turns a topic's JSON into a followed-topic entry. FeedModel.parse builds the topic once,
 * fromJSON copies parts of it into a Thread (title, label, thumbnails) and a Reply (author, count,
 * time), and the parsed topic is kept as well.
 */
package com.elmetia.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.elmetia.core.ItemModel;

/**
 * A followed topic: the topic itself and its latest reply.
 */
public class ThreadModel implements ItemModel, JsonParsable {
    public String topicId;
    public Thread thread;
    public Reply reply;
    public FeedModel topic;

    public static class Thread {
        public String title;
        public String label;
        public ArrayList<String> thumbnails;
    }

    public static class Reply {
        public String author;
        public int replyCount;
        public long time;
    }

    @Override
    public String getId() {
        return topicId;
    }

    @Override
    public void fromJSON(JSONObject json, String filter) {
        if (json != null) {
            // The JSON is the topic itself, so both nested parts are derived from this one parse.
            FeedModel topic = FeedModel.parse(json);
            this.topic = topic;
            topicId = topic.getId();
            thread = new Thread();
            thread.title = topic.content;
            // Only a topped topic gets a label, "top"; others get null.
            thread.label = topic.topped ? "top" : null;
            // This is the same list object as topic.images; no copy is made.
            thread.thumbnails = topic.images;
            reply = new Reply();
            // A topic with no creator gets an empty author rather than null.
            reply.author = topic.creator == null ? "" : topic.creator.nickname;
            reply.replyCount = topic.replyCount;
            reply.time = topic.modifyTimeMillis;
        }
    }
}
