/*
 * Starts the Cell activity under Robolectric with a chosen SIM operator. It then calls the static
 * entries of IapManager, SocialManager and PlatformAdapter as the native game would. Answers meant
 * for the native game are read back from log entries under the tag "game": pay clears the log,
 * makes a payment, idles the main looper and polls until a line appears. GameInterface.resultCode
 * is static, so the test that changes it puts it back in finally. The expected paySource and
 * result code differ with the SIM operator code.
 */
package com.zwmobi.mmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cn.cmgame.billing.api.GameInterface;

import com.gc.android.PlatformAdapter;
import com.gc.iap.IapManager;
import com.gc.social.SocialManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's jobs as the native game calls them, from a started Cell.
 */
@RunWith(RobolectricTestRunner.class)
public class CellTest {

    /**
     * The SIM operator is set on the shadow TelephonyManager before the activity is built, so the
     * started Cell sees it.
     */
    static ActivityController<Cell> start(String simOperator) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(simOperator);
        // setup takes the new Cell through create, start and resume; the controller is returned so
        // a test can pause and resume it later.
        return Robolectric.buildActivity(Cell.class).setup();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pays as the native game does and returns what reaches nativePayResponse. */
    static String pay(String productId) throws InterruptedException {
        // Clearing first means only this payment's answer can be read.
        ShadowLog.clear();
        IapManager.pay(productId, false, 1);
        idle();
        // Polls up to 500 times at 10 ms intervals. The inner loop returns the first entry it
        // finds, so each call reads exactly one answer.
        for (int i = 0; i < 500; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("game")) {
                return item.msg;
            }
            Thread.sleep(10);
        }
        // fail throws, so the return after it is never reached; it is there only for the method's
        // return type.
        fail("no nativePayResponse for " + productId);
        return null;
    }

    /**
     * Builds the expected line exactly as it is logged under "game".
     */
    private static String answer(String productId, int resultCode, int paySource) {
        return "nativePayResponse productId:" + productId + ", resultCode:" + resultCode + ", paySource:" + paySource;
    }

    @Test
    public void payGoesThroughTheSimsCarrierAndReportsUnpaid() throws Exception {
        // Each start builds a new Cell with a different SIM operator. Under one operator, both
        // product ids must give the same result code and paySource.
        start("46000");
        assertEquals(answer("2", 2, 5), pay("2"));
        assertEquals(answer("xiaomi001", 2, 5), pay("xiaomi001"));
        start("46001");
        assertEquals(answer("2", 2, 6), pay("2"));
        assertEquals(answer("xiaomi001", 2, 6), pay("xiaomi001"));
        start("46011");
        // The assertions map 46000 to paySource 5, 46001 to 6 and 46011 to 7, with result code 2
        // for the first two and 4 for the third.
        assertEquals(answer("2", 4, 7), pay("2"));
        assertEquals(answer("xiaomi001", 4, 7), pay("xiaomi001"));
    }

    @Test
    public void payWithNoKnownCarrierReportsFailed() throws Exception {
        // An operator code outside those cases gives paySource 0 with result code 2.
        start("310260");
        assertEquals(answer("2", 2, 0), pay("2"));
    }

    @Test
    public void paidBillReportsPurchased() throws Exception {
        // Set before the Cell starts, so the billing answer for this payment is 1. finally
        // restores 2 even when the assertion fails.
        GameInterface.resultCode = 1;
        try {
            start("46002");
            assertEquals(answer("3", 1, 5), pay("3"));
        } finally {
            GameInterface.resultCode = 2;
        }
    }

    @Test
    public void twoQuickPaysEachGetTheirAnswer() throws Exception {
        start("46000");
        ShadowLog.clear();
        // Holding the pay monitor lets both answers arrive before either waiting thread takes one.
        Field monitor = IapManager.class.getDeclaredField("_payThreadMonitor");
        monitor.setAccessible(true);
        synchronized (monitor.get(IapManager.getInstance())) {
            IapManager.pay("2", false, 1);
            IapManager.pay("3", false, 1);
            idle();
        }
        // Waits up to 5 s for two entries; messages then lists them in the order they were logged.
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("game").size() < 2; i++) {
            Thread.sleep(10);
        }
        assertEquals("[" + answer("2", 2, 5) + ", " + answer("3", 2, 5) + "]", messages("game"));
    }

    @Test
    public void backKeyLeavesTheGame() {
        Cell cell = start("46000").get();
        // The call's effect is only seen once the main looper has run, hence the idle before the
        // check.
        IapManager.onBackPressed();
        idle();
        assertTrue(cell.isFinishing());
    }

    @Test
    public void moreGamesOpensTheCarriersScreen() {
        start("46003");
        ShadowLog.clear();
        // The expected effect is a "more" entry logged first under the CheckTool tag.
        IapManager.thirdMoreGame();
        idle();
        assertEquals("more", ShadowLog.getLogsForTag("CheckTool").get(0).msg);
    }

    @Test
    public void deviceIdComesFromTheTelephonyService() {
        // With no Cell started and a null init, jniGetDeviceId gives an empty string.
        PlatformAdapter.getInstance().init(null);
        assertEquals("", PlatformAdapter.jniGetDeviceId());
        Context app = RuntimeEnvironment.getApplication();
        // The shadow TelephonyManager reports a device id only when this permission is granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PRIVILEGED_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        start("46000");
        assertEquals("860000000000001", PlatformAdapter.jniGetDeviceId());
    }

    @Test
    public void rateUsAndOpenUrlStartTheViewIntent() {
        Cell cell = start("46000").get();
        SocialManager.rateUs();
        idle();
        // getNextStartedActivity takes the oldest started intent, so the second call returns the
        // one started by openUrl.
        Intent market = shadowOf(cell).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.zwmobi.mmd", market.getDataString());
        SocialManager.openUrl("example.org");
        idle();
        assertEquals("http://example.org", shadowOf(cell).getNextStartedActivity().getDataString());
    }

    @Test
    public void pauseAndResumeReachTheCarrier() {
        ActivityController<Cell> telecom = start("46005");
        ShadowLog.clear();
        // The pause and resume must be logged in that order under that carrier's tag.
        telecom.pause().resume();
        assertEquals("[onPause, onResume]", messages("EgameAgent"));
        ActivityController<Cell> unicom = start("46006");
        ShadowLog.clear();
        unicom.pause().resume();
        assertEquals("[onPause, onResume]", messages("UnicomUtils"));
    }

    /**
     * Gathers the messages under a tag into a list string such as "[a, b]", the form the
     * assertions compare against.
     */
    private static String messages(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages.toString();
    }
}
