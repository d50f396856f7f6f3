package com.xiaomi.ad.server;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad server (not available here): the local ad plugin's class, which
 * LocalAdServer drives by reflection, and the engine behind the system ad service stand-in
 * (AdService). Each answer is built from the request: an ad of the asked type for the asking app,
 * and a splash config that lists the asking app as a system splash.
 */
public class AdServer {
    private static AdServer sInstance = null;
    private long mLastId = 0;

    public static synchronized AdServer getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdServer();
        }
        return sInstance;
    }

    public synchronized String getAd(String request) throws JSONException {
        JSONObject req = new JSONObject(request);
        String pkg = req.optString("packageName");
        String type = req.optString("adType");
        String url = "http://ads.example.com/" + pkg + "/" + type;
        JSONObject ad = new JSONObject();
        ad.put("id", ++mLastId);
        if ("splash".equals(type)) {
            ad.put("displayType", 1);
            ad.put("imgUrl", url + ".png");
            ad.put("landingpageUrl", url);
            ad.put("duration", 3000);
            ad.put("viewMonitorUrls", new JSONArray().put(url + "/view"));
            ad.put("skipcontrl", new JSONObject().put("x", 0).put("y", 0).put("width", 120).put("height", 60).toString());
        } else if ("push".equals(type)) {
            ad.put("packageName", pkg);
            ad.put("title", "New in " + pkg);
            ad.put("adTemplateId", "6.1");
            ad.put("source", new JSONObject().put("adVer", 1).put("minAppVer", 1).toString());
        } else if ("lockscreen".equals(type)) {
            ad.put("imgUrls", new JSONArray().put(url + ".png"));
            ad.put("tagId", pkg);
            ad.put("width", 720);
            ad.put("height", 1280);
        } else {
            return new JSONObject().put("status", -1).toString();
        }
        return new JSONObject().put("status", 0).put("data", ad).toString();
    }

    public String getSplashConfig(String packageName) throws JSONException {
        JSONObject info = new JSONObject().put("packName", packageName).put("issystem", true).put("defimgDur", 2000);
        return new JSONObject().put("timeout", 1500).put("packInfoList", new JSONArray().put(info)).toString();
    }
}
