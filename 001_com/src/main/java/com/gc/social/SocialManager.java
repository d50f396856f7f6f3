/*
 * Singleton that carries rate-us and open-URL requests from static calls to a Handler, which
 * launches an ACTION_VIEW intent with the stored context. getInstance creates the handler on its
 * calling thread. init stores the context and prepares ShareSDK. purgeInstance drops the instance
 * and the handler, so later calls are skipped until getInstance runs again.
 */
package com.gc.social;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.ShareSDKUtils;

public class SocialManager {
    public static final String LOG_TAG = "[jni]";

    private Context _context;

    private static SocialManager _instance = null;
    private static final int MSG_RATE_US = 1;
    private static final int MSG_OPEN_URL = 2;
    private static Handler _handler = null;

    private SocialManager() {
    }

    /**
     * The handler's Looper belongs to the thread that makes the first getInstance call. Both
     * actions read _context through getInstance, so init must have run before a message is
     * handled.
     */
    private static void initHandler() {
        _handler = new Handler() {
            private void rateUs() {
                Context context = SocialManager.getInstance()._context;
                // The market scheme points at this app's own listing, built from its package name.
                String url = "market://details?id=" + context.getPackageName();
                Log.i(LOG_TAG, "rateUs, url:" + url);

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when _context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "Couldn't launch the market!",
                            Toast.LENGTH_SHORT).show();
                }
            }

            private void openUrl(String url) {
                Context context = SocialManager.getInstance()._context;

                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }

                Log.i(LOG_TAG, "openUrl, url:" + url);

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    // Any failure to launch is logged with its stack trace and reported by toast
                    // instead of being thrown.
                    Log.e(LOG_TAG, String.valueOf(e.getMessage()));
                    Log.e(LOG_TAG, Log.getStackTraceString(e));
                    Toast.makeText(context, "Couldn't launch the browser",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_RATE_US:
                    rateUs();
                    break;

                // msg.obj carries the string passed to the static openUrl.
                case MSG_OPEN_URL:
                    String url = (String)msg.obj;
                    openUrl(url);
                    break;

                default:
                    break;
                }
            }
        };
    }

    public static SocialManager getInstance() {
        if (_instance == null) {
            _instance = new SocialManager();
            SocialManager.initHandler();
        }

        return _instance;
    }

    public static void purgeInstance() {
        if (_instance != null) {
            _instance = null;
        }
        
        if (_handler != null) {
            _handler = null;
        }
    }

    private static void postMessageForCallMethod(int a_msgId) {
        SocialManager.postMessageForCallMethod(a_msgId, null);
    }

    /**
     * Only the handler is checked, so messages are silently skipped before getInstance or after
     * purgeInstance.
     */
    private static void postMessageForCallMethod(int a_msgId, Object a_object) {
        if (_handler != null) {

            Log.i(LOG_TAG, "SocialManager::post message:" + a_msgId);

            Message msg = _handler.obtainMessage();
            msg.what = a_msgId;
            msg.obj = a_object;
            _handler.sendMessage(msg);
        }
    }

    public void init(Context a_context) {
        ShareSDKUtils.prepare();
        _context = a_context;
    }

    public static void rateUs() {
        SocialManager.postMessageForCallMethod(MSG_RATE_US);
    }

    public static void openUrl(String a_url) {
        SocialManager.postMessageForCallMethod(MSG_OPEN_URL, a_url);
    }
}
