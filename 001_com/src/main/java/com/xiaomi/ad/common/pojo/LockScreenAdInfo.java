/*
 * Builds a lock-screen ad from a JSON object in one pass. The Ad base constructor runs first, then
 * this class reads the id, the image and view-monitor URL lists, tag, template, size and passback
 * string. The opt getters turn missing keys into empty strings, 0 or empty lists. serialize
 * delegates to the inherited toJson, and deserialize returns this without reading its argument.
 */
package com.xiaomi.ad.common.pojo;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LockScreenAdInfo extends Ad {

    private static final String KEY_IMG_URLS = "imgUrls";
    private static final String KEY_VIEW_MONITOR_URLS = "viewMonitorUrls";
    private static final String KEY_TAG_ID = "tagId";
    private static final String KEY_TEMPLATE = "template";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_AD_INFO_PASS_BACK = "ex";

    private String mTagId;
    private String mTemplate;
    private int mWidth;
    private int mHeight;
    private String mAdInfoPassback;
    private List<String> mImgUrls = new ArrayList<String>();
    private List<String> mViewMonitorUrls = new ArrayList<>();

    private LockScreenAdInfo(JSONObject data) {
        super(data);
        // Set after super(data) has run, so this value is what mId holds once construction ends.
        mId = data.optLong("id");
        parseUrls(mImgUrls, data.optJSONArray(KEY_IMG_URLS));
        parseUrls(mViewMonitorUrls, data.optJSONArray(KEY_VIEW_MONITOR_URLS));
        mTagId = data.optString(KEY_TAG_ID);
        mTemplate = data.optString(KEY_TEMPLATE);
        mWidth = data.optInt(KEY_WIDTH);
        mHeight = data.optInt(KEY_HEIGHT);
        mAdInfoPassback = data.optString(KEY_AD_INFO_PASS_BACK);
    }

    public static LockScreenAdInfo valueOf(JSONObject data) {
        return new LockScreenAdInfo(data);
    }

    private void parseUrls(List<String> list, JSONArray jsonArray) {
        if (list != null && jsonArray != null) {
            list.clear();
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                String url = jsonArray.optString(i);
                if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                    list.add(url);
                }
            }
        }
    }

    /**
     * Returns the live list, so callers that modify it change this ad.
     */
    public List<String> getImgUrls() {
        return mImgUrls;
    }

    public List<String> getViewMonitorUrls() {
        return mViewMonitorUrls;
    }

    public String getAdInfoPassback() {
        return mAdInfoPassback;
    }

    @Override
    public String serialize() {
        return toJson().toString();
    }

    @Override
    public Ad deserialize(JSONObject data) {
        return this;
    }
}
