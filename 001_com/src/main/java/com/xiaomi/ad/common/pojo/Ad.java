package com.xiaomi.ad.common.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad as the server sent it. The JSON it was built from is kept, so toJson gives it back whole
 * and subclasses only add what they change.
 */
public class Ad {
    private static final String KEY_ID = "id";

    protected long mId;
    private final String mData;

    public Ad(JSONObject data) {
        mData = data.toString();
        mId = data.optLong(KEY_ID);
    }

    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject(mData);
            json.put(KEY_ID, mId);
            return json;
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public String serialize() {
        return toJson().toString();
    }

    public Ad deserialize(JSONObject data) {
        return this;
    }
}
