package com.xiaomi.ad;

import android.content.Context;

import com.xiaomi.ad.common.api.AdRequest;
import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.SplashAdInfo;
import com.xiaomi.ad.internal.connection.AdCallback;
import com.xiaomi.ad.internal.connection.AdConnection;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example (README): an app using the ad client on a device with the system ad service (the
 * stand-in): it fetches a splash ad and checks for a system splash, off the main thread, and
 * prints both. Not part of the test run; run with -Dtest=AdExample.
 */
@RunWith(RobolectricTestRunner.class)
public class AdExample {
    @Test
    public void run() throws Exception {
        AdClientTest.installService(5);
        final Context context = RuntimeEnvironment.getApplication();

        // The check runs on a worker thread, because hasSystemSplash throws OnMainThreadException
        // on the main thread.
        final FutureTask<Boolean> splash = new FutureTask<Boolean>(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Feature.hasSystemSplash(context);
            }
        });
        new AdConnection(context, new AdRequest(context.getPackageName(), "splash"), new AdCallback() {
            public void onAdError(AdError error) {
                System.out.println("no ad: " + error);
            }

            public void onAdInfo(String info) {
                try {
                    SplashAdInfo ad = SplashAdInfo.valueOf(new JSONObject(info));
                    System.out.println("splash ad: image " + ad.getSplashImageUrl() + ", " + ad.getDuration()
                            + " ms, opens " + ad.getLandingPageUrl());
                } catch (Exception e) {
                    System.out.println("bad ad: " + info);
                }
                // The check starts only after an ad arrives. On onAdError it never starts, and the
                // await below spins its rounds and then blocks.
                new Thread(splash).start();
            }
        }).connect();
        // await idles the main looper, which also delivers the connection's callbacks.
        System.out.println("system splash for " + context.getPackageName() + ": " + AdClientTest.await(splash));
    }
}
