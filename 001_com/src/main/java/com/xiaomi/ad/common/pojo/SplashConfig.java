/*
 * Holds splash-screen settings read from a JSON object: an ad timeout, a config recheck interval
 * and a list of per-package entries. valueOf parses the JSON, and toJson writes the same keys
 * back, so a config can be stored and reloaded. Each lookup by package name scans the list in
 * order and uses the first entry whose name matches exactly. An empty or null name, or no match,
 * gives a fallback value. The per-package enabled flag lives only in memory, because it is neither
 * parsed nor written.
 */
package com.xiaomi.ad.common.pojo;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashConfig {

    /**
     * Four hours in milliseconds: 4 * 60 * 60 * 1000 = 14,400,000, which fits in int arithmetic
     * before being widened to long.
     */
    public static final long DEFAULT_CHECK_CONFIG_INTERVAL = 4 * 60 * 60 * 1000;
    /**
     * Used when an entry has no defimgDur value, and returned by getDefaultImageDuration for an
     * unknown package.
     */
    public static final int DEFAULT_IMG_SHOW_DURATION = 1000;

    /**
     * Parsing and toJson share these key names, so a stored config reloads only while they stay
     * the same.
     */
    public static final String KEY_TIMEOUT = "timeout";

    public static final String KEY_CHECK_CONFIG_INTERVAL = "configinter";
    public static final String KEY_PACKAGE_LIST = "packInfoList";
    public static final String KEY_PACKAGE_NAME = "packName";
    public static final String KEY_SLOGAN = "slogan";
    public static final String KEY_SLOGAN_PATH = "sloganPath";
    public static final String KEY_DEFAULT_IMG = "defimg";
    public static final String KEY_DEFAULT_IMG_LOCAL = "defimgPath";
    public static final String KEY_IS_SYSTEM = "issystem";
    public static final String KEY_DEFAULT_IMG_SHOW_DURATION = "defimgDur";

    /**
     * Read from "timeout", with 1500 used when the key is absent or not a number.
     */
    private int mAdTimeout;
    private long mCheckConfigInterval;
    /**
     * Cleared before each parse. Array elements that are not objects are skipped, so this list can
     * be shorter than the JSON array.
     */
    private List<PackageInfo> mPackageList = new ArrayList<PackageInfo>();

    /**
     * A null json throws at the first optInt and is caught, which leaves timeout 0, interval 0 and
     * an empty list.
     */
    private SplashConfig(JSONObject json) {
        try {
            mAdTimeout = json.optInt(KEY_TIMEOUT, 1500);
            mCheckConfigInterval = json.optLong(KEY_CHECK_CONFIG_INTERVAL, DEFAULT_CHECK_CONFIG_INTERVAL);
            parsePackageList(json);
        } catch (Exception e) {
        }
    }

    public static SplashConfig valueOf(JSONObject json) {
        return new SplashConfig(json);
    }

    /**
     * If a JSONException occurs, it is printed and the partly filled object is still returned.
     */
    public JSONObject toJson(){
        JSONObject o = new JSONObject();
        try {
            o.put(KEY_TIMEOUT, mAdTimeout);
            o.put(KEY_CHECK_CONFIG_INTERVAL, mCheckConfigInterval);
            packageListToJson(o);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }

    public String toJsonString() {
        return toJson().toString();
    }

    /**
     * Null list entries are skipped. Local paths are written only when they are non-empty, so an
     * entry parsed without sloganPath (optString gives "") round-trips to no key at all. mEnabled
     * is never written.
     */
    private void packageListToJson(JSONObject json){
        try {
            JSONArray packageArray = new JSONArray();
            for (int i = 0, len = mPackageList.size(); i < len; i++) {
                JSONObject jo = new JSONObject();
                PackageInfo packageInfo = mPackageList.get(i);
                if (packageInfo != null) {
                    jo.put(KEY_PACKAGE_NAME, packageInfo.mPackageName);
                    jo.put(KEY_SLOGAN, packageInfo.mSlogan);
                    jo.put(KEY_IS_SYSTEM, packageInfo.mIsSystem);
                    jo.put(KEY_DEFAULT_IMG, packageInfo.mDefaultSplashImg);
                    jo.put(KEY_DEFAULT_IMG_SHOW_DURATION, packageInfo.mDefaultImageDuration);
                    if (!TextUtils.isEmpty(packageInfo.mSloganLocalPath)) {
                        jo.put(KEY_SLOGAN_PATH, packageInfo.mSloganLocalPath);
                    }
                    if (!TextUtils.isEmpty(packageInfo.mDefaultSplashLocalPath)) {
                        jo.put(KEY_DEFAULT_IMG_LOCAL, packageInfo.mDefaultSplashLocalPath);
                    }
                    packageArray.put(jo);
                }
            }
            json.put(KEY_PACKAGE_LIST, packageArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * optString turns a missing string key into "", not null. For example, {"packName":"a"} gives
     * name "a", empty slogan, image and paths, not system, and a 1000 ms duration.
     */
    private void parsePackageList(JSONObject json) {
        mPackageList.clear();
        JSONArray packageArray = json.optJSONArray(KEY_PACKAGE_LIST);
        if (packageArray != null) {
            for (int i = 0, len = packageArray.length(); i < len; i++) {
                final JSONObject jsonObj = packageArray.optJSONObject(i);
                if (jsonObj != null) {
                    PackageInfo packageInfo = new PackageInfo();
                    packageInfo.mPackageName = jsonObj.optString(KEY_PACKAGE_NAME);
                    packageInfo.mSlogan = jsonObj.optString(KEY_SLOGAN);
                    packageInfo.mSloganLocalPath = jsonObj.optString(KEY_SLOGAN_PATH);
                    packageInfo.mDefaultSplashImg = jsonObj.optString(KEY_DEFAULT_IMG);
                    packageInfo.mDefaultSplashLocalPath = jsonObj.optString(KEY_DEFAULT_IMG_LOCAL);
                    packageInfo.mIsSystem = jsonObj.optBoolean(KEY_IS_SYSTEM, false);
                    packageInfo.mDefaultImageDuration = jsonObj.optInt(KEY_DEFAULT_IMG_SHOW_DURATION, DEFAULT_IMG_SHOW_DURATION);
                    mPackageList.add(packageInfo);
                }
            }
        }
    }

    public int getAdTimeout() {
        return mAdTimeout;
    }

    public long getCheckConfigInterval() {
        return mCheckConfigInterval;
    }

    public void setCheckConfigInterval(long checkConfigInterval) {
        mCheckConfigInterval = checkConfigInterval;
    }

    /**
     * Returns the live list, so any change the caller makes alters this config directly.
     */
    public List<PackageInfo> getPackageInfoList() {
        return mPackageList;
    }

    public boolean isSystemSplash(String packageName) {
        PackageInfo packageInfo = getSplashPackageInfo(packageName);
        if (packageInfo != null) {
            return packageInfo.mIsSystem;
        }
        return false;
    }

    public boolean hasPackage(String packageName) {
        return getSplashPackageInfo(packageName) != null;

    }

    /**
     * Matching uses String.equals, so case and whitespace must match exactly. With duplicate
     * names, the earliest entry wins.
     */
    public PackageInfo getSplashPackageInfo(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            for (int i = 0, len = mPackageList.size(); i < len; i++) {
                PackageInfo packageInfo = mPackageList.get(i);
                if (packageInfo == null) {
                    continue;
                }
                if (packageName.equals(packageInfo.mPackageName)) {
                    return packageInfo;
                }
            }
        }
        return null;
    }

    /**
     * A null result means no package matched, while "" means a matched entry had no slogan. The
     * next three getters treat their own fields the same way.
     */
    public String getSplashSloganUrl(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            for (int i = 0, len = mPackageList.size(); i < len; i++) {
                PackageInfo packageInfo = mPackageList.get(i);
                if (packageInfo == null) {
                    continue;
                }
                if (packageName.equals(packageInfo.mPackageName)) {
                    return packageInfo.mSlogan;
                }
            }
        }
        return null;
    }

    public String getSplashSloganPath(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            for (int i = 0, len = mPackageList.size(); i < len; i++) {
                PackageInfo packageInfo = mPackageList.get(i);
                if (packageInfo == null) {
                    continue;
                }
                if (packageName.equals(packageInfo.mPackageName)) {
                    return packageInfo.mSloganLocalPath;
                }
            }
        }
        return null;
    }

    public String getDefaultImgUrl(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            for (int i = 0, len = mPackageList.size(); i < len; i++) {
                PackageInfo packageInfo = mPackageList.get(i);
                if (packageInfo == null) {
                    continue;
                }
                if (packageName.equals(packageInfo.mPackageName)) {
                    return packageInfo.mDefaultSplashImg;
                }
            }
        }
        return null;
    }

    public String getDefaultImgPath(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            for (int i = 0, len = mPackageList.size(); i < len; i++) {
                PackageInfo packageInfo = mPackageList.get(i);
                if (packageInfo == null) {
                    continue;
                }
                if (packageName.equals(packageInfo.mPackageName)) {
                    return packageInfo.mDefaultSplashLocalPath;
                }
            }
        }
        return null;
    }

    /**
     * An unknown or empty name falls back to 1000 ms, not 0, so callers always get a usable
     * duration.
     */
    public int getDefaultImageDuration(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            for (int i = 0, len = mPackageList.size(); i < len; i++) {
                PackageInfo packageInfo = mPackageList.get(i);
                if (packageInfo == null) {
                    continue;
                }
                if (packageName.equals(packageInfo.mPackageName)) {
                    return packageInfo.mDefaultImageDuration;
                }
            }
        }

        return DEFAULT_IMG_SHOW_DURATION;
    }

    /**
     * Unknown packages count as enabled, the same as the field's initial value. Only
     * setEnabled(name, false) on an existing entry turns a package off.
     */
    public boolean isEnabled(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            for (int i = 0, len = mPackageList.size(); i < len; i++) {
                PackageInfo packageInfo = mPackageList.get(i);
                if (packageInfo == null) {
                    continue;
                }
                if (packageName.equals(packageInfo.mPackageName)) {
                    return packageInfo.mEnabled;
                }
            }
        }
        return true;
    }

    /**
     * Unlike the getters, this does not stop at the first match: every entry with that name is
     * updated. A name with no entry is ignored, so isEnabled still returns true for it.
     */
    public void setEnabled(String packageName, boolean enable) {
        if (!TextUtils.isEmpty(packageName)) {
            for (int i = 0, len = mPackageList.size(); i < len; i++) {
                PackageInfo packageInfo = mPackageList.get(i);
                if (packageInfo == null) {
                    continue;
                }
                if (packageName.equals(packageInfo.mPackageName)) {
                    packageInfo.mEnabled = enable;
                }
            }
        }
    }

    /**
     * Mutable per-package record filled by parsePackageList. SplashConfig reads its public fields
     * directly.
     */
    public static class PackageInfo {
        public String mPackageName;
        public String mSlogan;
        public String mSloganLocalPath;
        public String mDefaultSplashImg;
        public String mDefaultSplashLocalPath;
        public boolean mIsSystem = false;
        public boolean mEnabled = true;
        /**
         * Stays 0 only when built directly; parsing always sets it and uses 1000 when the key is
         * missing.
         */
        public int mDefaultImageDuration;
    }
}
