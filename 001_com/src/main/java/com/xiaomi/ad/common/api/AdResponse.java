package com.xiaomi.ad.common.api;

import com.xiaomi.ad.common.pojo.Ad;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad server's answer: {"status": 0, "data": {the ad}} on success, else a non-zero status.
 */
public class AdResponse {
    private static final String KEY_STATUS = "status";
    private static final String KEY_DATA = "data";
    public static final int STATUS_OK = 0;

    public int mStatus;
    public Ad mData;

    public AdResponse(JSONObject json) throws JSONException {
        mStatus = json.getInt(KEY_STATUS);
        JSONObject data = json.optJSONObject(KEY_DATA);
        if (data != null) {
            mData = new Ad(data);
        }
    }

    public boolean isSuccessful() {
        return mStatus == STATUS_OK;
    }
}
