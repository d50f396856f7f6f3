/*
 * Parses a push-notification ad from JSON. Top-level keys give the id, target package, title,
 * summary, icon and image URLs, landing page, tag and template. A second JSON object, stored as a
 * string under "source", gives the ad version and the targeting windows for inactive days,
 * installed days and app version. Construction goes only through valueOf, which throws
 * JSONException when that embedded string is not a valid object. Absent keys read as empty strings
 * or 0. No setters exist, so values are fixed after construction; serialize, toJson and
 * toJsonString all return the base class's JSON.
 */
package com.xiaomi.ad.common.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class PushAdInfo extends Ad {
    private static final String KEY_ID = "id";
    private static final String KEY_PACKAGE = "packageName";
    private static final String KEY_TITLE = "title";
    /**
     * Public type codes for callers to compare against getType.
     */
    public static final String TYPE_ACTIVE_APP = "6.1";
    public static final String TYPE_DEEPLINK_H5 = "6.2";
    private static final String KEY_SUMMARY = "summary";
    private static final String KEY_ICON_URL = "iconUrl";
    private static final String KEY_IMAGE_URL = "imgUrl";
    private static final String KEY_LANDING_PAGE_URL = "landingPageUrl";

    private static final String KEY_MIN_INACTIVE_DAYS = "minInactiveDays";
    private static final String KEY_MAX_INACTIVE_DAYS = "maxInactiveDays";

    private static final String KEY_MIN_INSTALLED_DAYS = "minInstallDays";
    private static final String KEY_MAX_INSTALLED_DAYS = "maxInstallDays";

    private static final String KEY_MIN_APP_VERSION = "minAppVer";
    private static final String KEY_MAX_APP_VERSION = "maxAppVer";

    private static final String KEY_TAG_ID = "tagId";
    private static final String KEY_TEMPLATE_ID = "adTemplateId";
    private static final String KEY_EXTENTION = "source";
    private static final String KEY_AD_VERSION = "adVer";

    private int mAdVersion;
    private String mType;
    private String mPackageName;
    private String mTitle;
    private String mSummary;
    private String mIconUrl;
    private String mImgUrl;
    private int mMinAppVersion;
    private int mMaxAppVersion;
    private String mLandingPageUrl;
    private int mMinInactiveDays;
    private int mMaxInactiveDays;
    private String mTagId;
    private String mTemplateId;
    private int mMinInstalledDays;
    private int mMaxInstalledDays;

    /**
     * Declared to throw because the nested "source" object is parsed here and any failure is not
     * caught.
     */
    private PushAdInfo(JSONObject data) throws JSONException {
        super(data);
        mId = data.optLong(KEY_ID);
        mPackageName = data.optString(KEY_PACKAGE);
        mTitle = data.optString(KEY_TITLE);
        mSummary = data.optString(KEY_SUMMARY);
        mIconUrl = data.optString(KEY_ICON_URL);
        mImgUrl = data.optString(KEY_IMAGE_URL);
        mLandingPageUrl = data.optString(KEY_LANDING_PAGE_URL);
        mTagId = data.optString(KEY_TAG_ID);
        mTemplateId = data.optString(KEY_TEMPLATE_ID);
        mType = data.optString(KEY_TEMPLATE_ID);
        // A missing key gives an empty string, which the JSONObject constructor below rejects with
        // JSONException, so valueOf fails for ads without it.
        String extention = data.optString(KEY_EXTENTION);
        data = new JSONObject(extention);
        // From here on, data refers to the nested object, so the version and every min/max bound
        // come from it rather than from the top level.
        mAdVersion = data.optInt(KEY_AD_VERSION);
        mMinInactiveDays = data.optInt(KEY_MIN_INACTIVE_DAYS);
        mMaxInactiveDays = data.optInt(KEY_MAX_INACTIVE_DAYS);
        mMinInstalledDays = data.optInt(KEY_MIN_INSTALLED_DAYS);
        mMaxInstalledDays = data.optInt(KEY_MAX_INSTALLED_DAYS);
        mMinAppVersion = data.optInt(KEY_MIN_APP_VERSION);
        mMaxAppVersion = data.optInt(KEY_MAX_APP_VERSION);
    }

    public static PushAdInfo valueOf(JSONObject data) throws JSONException {
        return new PushAdInfo(data);
    }

    /**
     * Gives the same text as serialize; both come from the inherited toJson.
     */
    public String toJsonString() {
        return super.toJson().toString();
    }

    @Override
    public JSONObject toJson() {
        return super.toJson();
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSummary() {
        return mSummary;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public String getLandingPageUrl() {
        return mLandingPageUrl;
    }

    /**
     * Each min/max bound below is the raw int from the nested object, 0 when the key is absent; no
     * ordering between min and max is enforced here.
     */
    public int getMinInactiveDays() {
        return mMinInactiveDays;
    }

    public int getMaxInactiveDays() {
        return mMaxInactiveDays;
    }

    public int getMinAppVersion() {
        return mMinAppVersion;
    }

    public int getMaxAppVersion() {
        return mMaxAppVersion;
    }

    public String getTagId() {
        return mTagId;
    }

    public String getTemplateId() {
        return mTemplateId;
    }

    public int getMinInstalledDays() {
        return mMinInstalledDays;
    }

    public int getMaxInstalledDays() {
        return mMaxInstalledDays;
    }

    public String getType() {
        return mType;
    }

    public int getAdVersion() {
        return mAdVersion;
    }

    @Override
    public String serialize() {
        return toJson().toString();
    }

    @Override
    public PushAdInfo deserialize(JSONObject data) {
        return this;
    }
}
