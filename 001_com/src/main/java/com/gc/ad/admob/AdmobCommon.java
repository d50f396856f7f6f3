/*
 * Holds constants for the ad code: a debug switch, a log tag and the banner and interstitial ad
 * unit IDs.
 */
package com.gc.ad.admob;

public class AdmobCommon {
    public static final int GC_DEBUG = 0;
    public static final String LOG_TAG = "[admob]";
    public static final String AD_UNIT_ID_BANNER = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static final String AD_UNIT_ID_INTERSTITIAL = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";

    public static void logI(String msg) {
    }
}
