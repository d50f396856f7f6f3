/*
 * Holds a server notification and can write itself back out with toJSON. fromJSON reads the same
 * keys plus action_data, so a saved object can be parsed again, while read, expanded and
 * actionData are not written.
 */
package com.elmetia.model;

import android.text.TextUtils;

import org.json.JSONObject;

import com.kryptanium.util.KTUtil;
import com.elmetia.core.ItemModel;

public class NotificationModel implements ItemModel, JsonParsable {
    public String msgId;
    public String type;
    public long createTime;
    public String title;
    public String content;
    public String downloadUrl;
    public String iconUrl;
    public int alertLevel;
    public String status;
    public String buttonTitle;
    public boolean read = false;
    public String actionData;
    public boolean expanded;
    /**
     * Only set by fromJSON, and carried through toJSON under the clicked key.
     */
    private int clicked;

    @Override
    public String getId() {
        return msgId;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("msg_id", msgId);
            json.put("type", type);
            json.put("create_time", createTime);
            json.put("title", title);
            json.put("content", content);
            json.put("download_url", downloadUrl);
            json.put("icon_url", iconUrl);
            json.put("alert_level", alertLevel);
            json.put("status", status);
            json.put("button_title", buttonTitle);
            json.put("clicked", clicked);
        } catch (Exception e) {
        }
        return json;
    }

    @Override
    public void fromJSON(JSONObject json, String filter) {
        // Parsing uses whatever KTUtil.getJSON returns for the filter and object; when that is
        // null, every field keeps its value.
        json = KTUtil.getJSON(filter, json);
        if (json != null) {
            msgId = json.optString("msg_id");
            type = json.optString("type");

            // Read as text and then parsed, so an empty or missing value leaves createTime
            // unchanged, while non-digit text makes Long.parseLong throw NumberFormatException.
            String create_time = json.optString("create_time");

            if (!TextUtils.isEmpty(create_time)) {
                createTime = Long.parseLong(create_time);
            }

            title = json.optString("title");
            content = json.optString("content");
            downloadUrl = json.optString("download_url");
            iconUrl = json.optString("icon_url");

            alertLevel = json.optInt("alert_level");
            status = json.optString("status");

            clicked = json.optInt("clicked");
            buttonTitle = json.optString("button_title");
            actionData = json.optString("action_data");
        }
    }

}
