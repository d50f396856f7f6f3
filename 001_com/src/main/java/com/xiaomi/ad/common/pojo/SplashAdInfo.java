/*
 * Holds a splash-screen ad built from JSON in one of two forms, chosen by the integer under
 * "displayType". An online ad carries image, landing, custom and slogan URLs, a duration,
 * frequency cap, expiry, three monitor URL lists and two tap rectangles. A precache entry carries
 * only the image URL, and any other type makes valueOf throw. The local image path is set after
 * construction through setSplashImagePath. toJson writes it back only while the file exists, and
 * deserialize restores it from stored JSON, so the path survives persistence only as long as the
 * image is on disk.
 */
package com.xiaomi.ad.common.pojo;

import android.graphics.Rect;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashAdInfo extends Ad {

    // online ads
    private static final String KEY_IMG_URL = "imgUrl";
    private static final String KEY_IMG_CONFIG = "imgConfig";
    private static final String KEY_LANDINGPAGE = "landingpageUrl";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_MAX = "max";
    private static final String KEY_VIEW_MONITOR_URLS = "viewMonitorUrls";
    private static final String KEY_CLICK_MONITOR_URLS = "clickMonitorUrls";
    private static final String KEY_SKIP_AREA = "skipcontrl";
    private static final String KEY_CUSTOM_AREA = "cuscontrl";
    private static final String KEY_CUSTOM_ACTION_URL = "cuslandingpageUrl";
    private static final String KEY_CUSTOM_MONITOR_URLS = "cusMoniUrls";
    private static final String KEY_EXPIRED_TIME = "expiredTime";
    private static final String KEY_EX = "ex";
    private static final String KEY_SLOGAN_ACTION_URL = "sloganacturl";

    private static final String KEY_IMG_ANIM = "anim";

    private static final String KEY_IMG_RGB = "rgb";

    // for persistence.
    public static final String KEY_TYPE = "displayType";
    private static final String KEY_ID = "id";
    private static final String KEY_IMG_LOCAL_PATH = "imgPath";

    public static final int TYPE_ONLINE_AD = 1;
    public static final int TYPE_PRECACHE_AD = 2;

    public static final String RGB_565 = "565";
    public static final String RGB_8888 = "8888";

    private String mAdEx;
    private String mSloganActionUrl;
    private int mType;
    private String mLandingPageUrl;
    private String mCustomActionUrl;
    private int mDuration;
    private String mImgUrl;
    private String mImgRgb;
    private int mMaxFreq;
    private Rect mSkipArea;
    private Rect mCustomArea;
    private long mExpiredTime;
    /**
     * Stays 500 when imgConfig is absent or unparseable, and always for precache entries, which
     * never read imgConfig.
     */
    private int mImgAnimDuration = 500;
    private List<String> mViewMonitorUrls = new ArrayList<String>();
    private List<String> mClickMonitorUrls = new ArrayList<String>();
    private List<String> mCustomMonitorUrls = new ArrayList<String>();

    // extra data.
    private String mImgPath;

    /**
     * Precache entries skip parseOnlineAd, so their id, durations, monitor lists and click areas
     * keep their defaults of 0, null or empty.
     */
    private SplashAdInfo(JSONObject data) throws Exception {
        super(data);
        mType = data.optInt(KEY_TYPE);
        if (mType == TYPE_ONLINE_AD) {
            parseOnlineAd(data);
        } else if (mType == TYPE_PRECACHE_AD) {
            parsePrecache(data);
        } else {
            // Unknown or missing types, where optInt gives 0, abort construction.
            throw new Exception("unexpected ad type.");
        }
    }

    public static SplashAdInfo valueOf(JSONObject data) throws Exception {
        return new SplashAdInfo(data);
    }

    private void parseOnlineAd(JSONObject data) {
        mAdEx = data.optString(KEY_EX);
        mImgUrl = data.optString(KEY_IMG_URL);
        parseImgConfig(data.optString(KEY_IMG_CONFIG));
        mId = data.optLong(KEY_ID);
        // Online-ad JSON may already carry a local image path, for example when rebuilt from
        // output of toJson.
        mImgPath = data.optString(KEY_IMG_LOCAL_PATH);
        mLandingPageUrl = data.optString(KEY_LANDINGPAGE);
        mCustomActionUrl = data.optString(KEY_CUSTOM_ACTION_URL);
        mSloganActionUrl = data.optString(KEY_SLOGAN_ACTION_URL);
        mDuration = data.optInt(KEY_DURATION);
        mMaxFreq = data.optInt(KEY_MAX);
        // 0 when the server sends no expiry.
        mExpiredTime = data.optLong(KEY_EXPIRED_TIME, 0);

        parseMonitors(mViewMonitorUrls, data.optJSONArray(KEY_VIEW_MONITOR_URLS));
        parseMonitors(mClickMonitorUrls, data.optJSONArray(KEY_CLICK_MONITOR_URLS));
        parseMonitors(mCustomMonitorUrls, data.optJSONArray(KEY_CUSTOM_MONITOR_URLS));

        mSkipArea = parseClickArea(data.optString(KEY_SKIP_AREA));
        mCustomArea = parseClickArea(data.optString(KEY_CUSTOM_AREA));
    }

    private void parsePrecache(JSONObject data) {
        mImgUrl = data.optString(KEY_IMG_URL);
    }

    /**
     * imgConfig is itself a JSON string. Parse errors are swallowed, leaving mImgRgb null and the
     * animation at 500, and a valid object without "anim" also gives 500.
     */
    private void parseImgConfig(String data){
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject json = new JSONObject(data);
                mImgRgb = json.optString(KEY_IMG_RGB);
                mImgAnimDuration = json.optInt(KEY_IMG_ANIM, 500);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds a Rect with right = x + width and bottom = y + height; for example x 10, y 20, width
     * 100, height 50 gives (10, 20, 110, 70). An empty string, bad JSON or any missing key yields
     * null.
     */
    private Rect parseClickArea(String clickArea) {
        Rect area = null;
        try {
            if (!TextUtils.isEmpty(clickArea)) {
                JSONObject json = new JSONObject(clickArea);
                if (json != null) {
                    area = new Rect();
                    area.left = json.getInt("x");
                    area.top = json.getInt("y");
                    area.right = area.left + json.getInt("width");
                    area.bottom = area.top + json.getInt("height");
                    return area;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keeps only non-empty entries starting with "http"; a null array leaves the list as it was.
     */
    private void parseMonitors(List<String> list, JSONArray jsonArray) {
        if (list != null && jsonArray != null) {
            list.clear();
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                String monitor = jsonArray.optString(i);
                if (!TextUtils.isEmpty(monitor) && monitor.startsWith("http")) {
                    list.add(monitor);
                }
            }
        }
    }

    /**
     * Exactly one of isPrecache and isOnlineAd holds, since the constructor rejects every other
     * type.
     */
    public boolean isPrecache() {
        return mType == TYPE_PRECACHE_AD;
    }

    public boolean isOnlineAd() {
        return mType == TYPE_ONLINE_AD;
    }

    public String getSplashImageUrl() {
        return mImgUrl;
    }

    public String getSplashImageRgb(){
        return mImgRgb;
    }

    public String getSplashImagePath() {
        return mImgPath;
    }

    public int getSplashAnimationDuration(){
        return mImgAnimDuration;
    }

    /**
     * The path recorded here is persisted by toJson only if the file exists at that moment.
     */
    public void setSplashImagePath(String path) {
        mImgPath = path;
    }

    public String getLandingPageUrl() {
        return mLandingPageUrl;
    }

    public int getDuration() {
        return mDuration;
    }

    public int getMaxFreq() {
        return mMaxFreq;
    }

    public String getAdEx() {
        return mAdEx;
    }

    public List<String> getViewMonitorUrls() {
        return mViewMonitorUrls;
    }

    public List<String> getClickMonitorUrls() {
        return mClickMonitorUrls;
    }

    public List<String> getCustomMonitorUrls() {
        return mCustomMonitorUrls;
    }

    public long getExpiredTime() {
        return mExpiredTime;
    }

    public String getSloganActionUrl() {
        return mSloganActionUrl;
    }

    public String getCustomActionUrl() {
        return mCustomActionUrl;
    }

    public Rect getSkipArea() {
        return mSkipArea;
    }

    public Rect getCustomArea() {
        return mCustomArea;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            if (!TextUtils.isEmpty(mImgPath)) {
                File file = new File(mImgPath);
                if (file.exists()) {
                    json.put(KEY_IMG_LOCAL_PATH, mImgPath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public SplashAdInfo deserialize(JSONObject data) {
        try {
            mImgPath = data.optString(KEY_IMG_LOCAL_PATH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public String serialize() {
        return toJson().toString();
    }
}
