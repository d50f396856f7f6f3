/*
 * Singleton that turns public static ad calls into message IDs for a Handler created on the thread
 * that first calls getInstance. Each public method passes its ID to postMessageForCallMethod, and
 * the handler switches on the same IDs. purgeInstance drops both the instance and the handler, so
 * the next getInstance builds them again.
 */
package com.gc.ad.admob;

import android.os.Handler;
import android.os.Message;

public class AdmobManager {
    
    private static AdmobManager _instance = null;
    private static final int MSG_LOAD_BANNER_AD = 1;
    private static final int MSG_SHOW_BANNER = 2;
    private static final int MSG_HIDE_BANNER = 3;
    private static final int MSG_LOAD_INTERSTITIAL_AD = 20;
    private static final int MSG_SHOW_INTERSITIAL_AD = 21;
    private static Handler _handler = null;
    private AdmobManager() {
    }

    /**
     * Handler() with no Looper argument binds to the calling thread's Looper, so getInstance must
     * first run on a thread that has one.
     */
    private static void initHandler() {
        _handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_LOAD_BANNER_AD:

                    break;
                case MSG_SHOW_BANNER:

                    break;
                case MSG_HIDE_BANNER:

                    break;
                case MSG_LOAD_INTERSTITIAL_AD:

                    break;
                default:

                    break;
                }

            }
        };

    }

    public static AdmobManager getInstance() {
        if (_instance == null) {
            _instance = new AdmobManager();
            AdmobManager.initHandler();
        }

        return _instance;
    }

    /**
     * Clears the handler together with the instance, so the null check in getInstance recreates
     * both.
     */
    public static void purgeInstance() {
        if (_instance != null) {
            _instance = null;
            _handler = null;
        }
    }

    private static void postMessageForCallMethod(int msgId) {
        
    }

    public static void loadBannerAd() {
        AdmobManager.postMessageForCallMethod(MSG_LOAD_BANNER_AD);
    }

    public static void showBanner() {
        AdmobManager.postMessageForCallMethod(MSG_SHOW_BANNER);
    }

    public static void hideBanner() {
        AdmobManager.postMessageForCallMethod(MSG_HIDE_BANNER);
    }

    public static void loadInterstitialAd() {
        AdmobManager.postMessageForCallMethod(MSG_LOAD_INTERSTITIAL_AD);
    }

    public static void showInterstitial() {
        AdmobManager.postMessageForCallMethod(MSG_SHOW_INTERSITIAL_AD);
    }
}
