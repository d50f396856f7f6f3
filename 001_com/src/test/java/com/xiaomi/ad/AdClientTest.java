/*
 * Runs the ad client's connection and data classes under Robolectric. When a test asks for it, the
 * system ad service is put into the shadow package manager and bound to a real AdService binder.
 * fetch drives one AdConnection to a single answer and turns onAdInfo or onAdError into a string.
 * await pumps the main looper, because service connections arrive there. Before each test,
 * RemoteAdServer's cached instance is cleared by reflection, so a newly installed service is
 * looked up afresh. The log tags show which server answered a request.
 */
package com.xiaomi.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Looper;

import com.xiaomi.ad.common.api.AdRequest;
import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.LockScreenAdInfo;
import com.xiaomi.ad.common.pojo.PushAdInfo;
import com.xiaomi.ad.common.pojo.SplashAdInfo;
import com.xiaomi.ad.common.pojo.SplashConfig;
import com.xiaomi.ad.exception.OnMainThreadException;
import com.xiaomi.ad.internal.connection.AdCallback;
import com.xiaomi.ad.internal.connection.AdConnection;
import com.xiaomi.ad.internal.connection.RemoteAdServer;
import com.xiaomi.ad.server.AdServer;
import com.xiaomi.ad.server.AdService;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The ad client's jobs, run through the system ad service and ad plugin stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AdClientTest {
    /**
     * The component the client binds to; installService registers the package and service under
     * exactly this name.
     */
    static final ComponentName SERVICE = new ComponentName("com.miui.systemAdSolution", "com.xiaomi.ad.server.AdService");

    /** RemoteAdServer is a process singleton that looks for the service once: each test starts without it. */
    @Before
    public void forgetTheSystemService() throws Exception {
        forgetRemote();
    }

    static void forgetRemote() throws Exception {
        // Reads the private static field "instance"; set takes a null target because the field is
        // static.
        Field instance = RemoteAdServer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Registers a minimal PackageInfo. Its versionCode is what the first test's choice between
     * service (5) and plugin (6) compares.
     */
    static void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Installs the system ad service stand-in, as the system would, so that it can be bound. */
    static void installService(int versionCode) {
        Application app = RuntimeEnvironment.getApplication();
        install(SERVICE.getPackageName(), versionCode);
        // addServiceIfNotPresent lets the service be resolved. The next call maps the bind intent
        // to AdService's binder, so bindService connects to it inside the process.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(SERVICE);
        Intent intent = new Intent().setComponent(SERVICE);
        // setupService creates AdService and runs its onCreate; the binder from its onBind is
        // handed to every binding made with this intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, SERVICE,
                Robolectric.setupService(AdService.class).onBind(intent));
    }

    /** Runs the main looper (where service connections arrive) until the task is done. */
    static <T> T await(FutureTask<T> task) throws Exception {
        // Up to 1000 rounds of idling and a 10 ms sleep, about 10 s in all; task.get then returns
        // the value, or waits if the task is still not done.
        for (int i = 0; i < 1000 && !task.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return task.get();
    }

    /** Fetches one ad as a caller does; gives the ad's JSON or the error's name. */
    static String fetch(String adType) throws Exception {
        final String[] answer = new String[1];
        // The callback sets answer[0] first and then runs this task. The task captures that answer
        // and marks itself done, which is what await checks.
        final FutureTask<String> done = new FutureTask<String>(new Callable<String>() {
            public String call() {
                return answer[0];
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        // Asks for an ad of the given type for the app's own package; connect starts the binding,
        // whose result comes on the main looper.
        new AdConnection(app, new AdRequest(app.getPackageName(), adType), new AdCallback() {
            public void onAdError(AdError error) {
                answer[0] = error.name();
                done.run();
            }

            public void onAdInfo(String info) {
                answer[0] = info;
                done.run();
            }
        }).connect();
        return await(done);
    }

    /**
     * True if any entry under the tag starts with "getAd", which shows that this server handled a
     * fetch.
     */
    static boolean servedBy(String tag) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith("getAd")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void fetchTakesTheNewerOfServiceAndPlugin() throws Exception {
        // With neither the service nor the plugin installed, the fetch ends in ERROR_UNKNOWN.
        assertEquals("ERROR_UNKNOWN", fetch("splash"));

        // The first fetch already looked for the service and did not find it, so the instance is
        // cleared again before the service is installed.
        forgetRemote();
        installService(5);
        SplashAdInfo splash = SplashAdInfo.valueOf(new JSONObject(fetch("splash")));
        assertEquals("http://ads.example.com/com.zwmobi.mmd/splash.png", splash.getSplashImageUrl());
        assertTrue(servedBy("RemoteAdServer"));

        // The plugin's version 6 is higher than the service's 5, so the next fetch must go to
        // LocalAdServer. Clearing the log drops the earlier RemoteAdServer entries, so servedBy
        // looks at this fetch only.
        install("com.xiaomi.ad.plugin.adserver", 6);
        ShadowLog.clear();
        PushAdInfo push = PushAdInfo.valueOf(new JSONObject(fetch("push")));
        assertEquals("com.zwmobi.mmd", push.getPackageName());
        assertTrue(servedBy("LocalAdServer"));
    }

    @Test
    public void systemSplashIsAskedOffTheMainThreadOnly() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // On the main thread, hasSystemSplash must throw OnMainThreadException; fail is reached
        // only if it returns.
        try {
            Feature.hasSystemSplash(app);
            fail("asked on the main thread");
        } catch (OnMainThreadException expected) {
        }
        installService(5);
        FutureTask<Boolean> check = new FutureTask<Boolean>(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Feature.hasSystemSplash(app);
            }
        });
        // The check runs on its own thread, but await still idles the main looper, because the
        // service connection arrives there.
        new Thread(check).start();
        assertTrue(await(check));
    }

    @Test
    public void adInfoReadsTheServersJsonAndWritesItBack() throws Exception {
        // Calls AdServer directly, without binding. getAd takes the request as a JSON string and
        // returns an answer whose "data" object holds the ad.
        AdServer server = AdServer.getInstance(RuntimeEnvironment.getApplication());
        JSONObject splashJson = data(server.getAd(new AdRequest("com.example.app", "splash").toJsonString()));
        SplashAdInfo splash = SplashAdInfo.valueOf(splashJson);
        assertEquals(new Rect(0, 0, 120, 60), splash.getSkipArea());
        // A real temporary file path is set on the ad; it must survive serialize then valueOf, and
        // also toJson then deserialize.
        File image = File.createTempFile("splash", ".png");
        splash.setSplashImagePath(image.getPath());
        SplashAdInfo saved = SplashAdInfo.valueOf(new JSONObject(splash.serialize()));
        assertEquals(splash.getLandingPageUrl(), saved.getLandingPageUrl());
        assertEquals(image.getPath(), saved.getSplashImagePath());
        // deserialize on a fresh object parsed from the server JSON must pick up the saved path
        // from toJson.
        assertEquals(image.getPath(), SplashAdInfo.valueOf(splashJson).deserialize(splash.toJson()).getSplashImagePath());

        PushAdInfo push = PushAdInfo.valueOf(data(server.getAd(new AdRequest("com.example.app", "push").toJsonString())));
        assertEquals(1, push.getAdVersion());
        assertEquals(push.getTitle(), PushAdInfo.valueOf(new JSONObject(push.serialize())).getTitle());

        LockScreenAdInfo lock = LockScreenAdInfo.valueOf(data(server.getAd(new AdRequest("com.example.app", "lockscreen").toJsonString())));
        assertEquals(Arrays.asList("http://ads.example.com/com.example.app/lockscreen.png"), lock.getImgUrls());
        assertEquals(lock.getImgUrls(), LockScreenAdInfo.valueOf(new JSONObject(lock.serialize())).getImgUrls());

        // The splash config round-trips through toJsonString and keeps the system splash flag and
        // the 2000 ms default duration.
        SplashConfig config = SplashConfig.valueOf(new JSONObject(server.getSplashConfig("com.example.app")));
        assertEquals(2000, config.getDefaultImageDuration("com.example.app"));
        SplashConfig savedConfig = SplashConfig.valueOf(new JSONObject(config.toJsonString()));
        assertTrue(savedConfig.isSystemSplash("com.example.app"));
        assertEquals(2000, savedConfig.getDefaultImageDuration("com.example.app"));
    }

    /**
     * Returns the answer's "data" object; getJSONObject throws if that field is missing.
     */
    private static JSONObject data(String answer) throws Exception {
        return new JSONObject(answer).getJSONObject("data");
    }
}
