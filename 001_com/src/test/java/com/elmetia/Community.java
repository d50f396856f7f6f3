package com.elmetia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmetia.core.ApiUrls;
import com.elmetia.core.CoreFeatures;
import com.elmetia.core.CoreManager;
import com.elmetia.core.tabbar.ActionRouter;
import com.elmetia.login.LoginSession;
import com.elmetia.model.AppConstants;
import com.elmetia.notice.NoticeManager;
import com.elmetia.open.ElmeTia;
import com.elmetia.open.KTAccountManager;
import com.elmetia.open.KTError;
import com.elmetia.open.KTUser;
import com.elmetia.widget.Page;
import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.zwmobi.mmd.Cell;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import server.CommunityServer;

/**
 * Test harness for the community jobs: the server stand-in on a free port with the setting pointed
 * at it, the game's Cell with the community window open as the game opens it, and helpers that
 * drive and read the screen.
 */
public class Community {
    public static CommunityServer server;
    public static Cell cell;
    public static ActivityController<Cell> game;

    /** Starts the stand-in on a free port and points the server setting at it. */
    public static CommunityServer serve() throws Exception {
        server = CommunityServer.start(0);
        ApiUrls.setBaseUrl("http://127.0.0.1:" + server.getPort() + "/");
        return server;
    }

    /** Starts the stand-in and the game, and opens the community window. */
    public static Cell open() throws Exception {
        serve();
        game = Robolectric.buildActivity(Cell.class).setup();
        cell = game.get();
        // The game's start fetches the community settings; a player opens the community later.
        await("community settings", () -> AppConstants.isFeatureEnabled());
        ElmeTia.show(cell);
        idle();
        return cell;
    }

    /** Closes the window, logs out and stops the stand-in. */
    public static void close() {
        CoreFeatures.setFlag(~0, false);
        ElmeTia.dismiss();
        NoticeManager.dismiss();
        CoreManager.pendingNotices.clear();
        LoginSession.logout();
        idle();
        server.stop();
    }

    /** Lets background requests finish and runs what they posted to the main thread. */
    public static void idle() {
        for (int i = 0; i < 5 || (running() && i < 1000); i++) {
            try {
                Thread.sleep(i < 5 ? 10 : 5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Whether a request is still out (its answer not yet handed to the main thread's listener). */
    private static boolean running() {
        try {
            java.lang.reflect.Field field = com.kryptanium.net.KTNetRequest.class.getDeclaredField("RUNNING");
            field.setAccessible(true);
            java.util.Map<?, ?> running = (java.util.Map<?, ?>) field.get(null);
            synchronized (running) {
                return !running.isEmpty();
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Idles until the condition holds (about 5 s at most). */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            idle();
        }
        assertTrue("timed out waiting for " + what, condition.call());
    }

    /** Registers an account on the stand-in and logs it in. */
    public static KTUser register(String account, String password) throws Exception {
        final KTUser[] user = new KTUser[1];
        final KTError[] error = new KTError[1];
        final boolean[] done = new boolean[1];
        LoginSession.register(account, password, new KTAccountManager.KTLoginListener() {
            @Override
            public void onLoginResult(boolean success, KTUser u, KTError e) {
                user[0] = u;
                error[0] = e;
                done[0] = true;
            }
        });
        await("register " + account, new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
        assertTrue("register failed: " + (error[0] == null ? "" : error[0].description), user[0] != null);
        return user[0];
    }

    /** Records a request's callback; await idles until it came. */
    public static class Call implements KTNetRequestListener {
        public boolean called, success;
        public Object result, error;

        @Override
        public void onNetRequestComplete(KTNetRequest request, boolean success, Object result, Object error) {
            this.called = true;
            this.success = success;
            this.result = result;
            this.error = error;
        }

        public void await() throws Exception {
            Community.await("request", new Callable<Boolean>() {
                public Boolean call() {
                    return called;
                }
            });
        }
    }

    /** The page on top of the community's page stack. */
    public static Page top() {
        return ActionRouter.getRootView().getCurrentPage();
    }

    /** Opens a page on the community's page stack. */
    public static <T extends Page> T show(T page) {
        ActionRouter.getRootView().open(cell, page, null, null);
        idle();
        return page;
    }

    /** The view with this id on the top page. */
    public static View find(int id) {
        View view = top().getRootView().findViewById(id);
        assertTrue("no view " + id + " on " + top().getClass().getSimpleName(), view != null);
        return view;
    }

    /** Clicks the view with this id on the top page. */
    public static void click(int id) {
        find(id).performClick();
        idle();
    }

    /** Types into the text field with this id on the top page. */
    public static void type(int id, String text) {
        ((TextView) find(id)).setText(text);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts the window shows, one per line. */
    public static String screen() {
        StringBuilder out = new StringBuilder();
        texts(cell.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
