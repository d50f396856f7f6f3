/*
 * Tests NoticeManager's chain of NoticeDialogs. The first test logs out, logs in again through the
 * message box screens, then steps through the dialogs, claiming the reward and checking the
 * server's read states and that CoreManager.pendingNotices ends empty. The second test switches
 * the static AppConstants.enabled off around a click that would chain to the next notice, then
 * checks that a later NoticeManager.login still shows a new dialog. text reads a TextView's string
 * out of a dialog.
 */
package com.elmetia.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.elmetia.Community;
import com.elmetia.core.CoreManager;
import com.elmetia.login.LoginSession;
import com.elmetia.model.AppConstants;
import com.elmetia.res.R;
import com.kryptanium.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * After logging in from the message box the unread messages pop up one after another in the notice dialog: the reward is
 * claimed from it, its X shows the next notice, whose button closes the dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeManagerTest {
    @After
    public void tearDown() {
        Community.close();
    }

    @Test
    public void noticesPopUpAfterLoginAndChain() throws Exception {
        Community.open();
        String me = Community.register("nia@example.com", "secret1").getUserId();
        // Logged out so that the login below is the one that triggers the notices.
        LoginSession.logout();
        Community.click(R.id.message_button);
        Community.click(R.id.action_bar_right);
        Community.click(R.id.login_button);
        Community.type(R.id.loginAccountInput, "nia@example.com");
        Community.type(R.id.loginPasswordInput, "secret1");
        Community.click(R.id.loginButton);
        Community.await("notice shown", () -> ShadowDialog.getLatestDialog() instanceof NoticeDialog);
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals("A gift for you", text(first, R.id.gs));

        assertEquals(View.GONE, first.findViewById(R.id.gq).getVisibility());
        first.findViewById(R.id.go).performClick();
        // After the click the test waits for a visibility change, and the server then shows the
        // gift at status 2.
        Community.await("reward claimed", () -> first.findViewById(R.id.gq).getVisibility() == View.VISIBLE);
        assertTrue(Community.server.messages(me).contains("A gift for you 2"));

        first.findViewById(R.id.gl).performClick();
        Community.idle();
        assertFalse(first.isShowing());
        // That click closed the first dialog; the newest dialog is a new one showing the next
        // message.
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());
        assertEquals("Welcome", text(second, R.id.gs));
        // The second message is marked read (status 1) while the gift keeps status 2.
        Community.await("second notice read", () -> Community.server.messages(me).equals(Arrays.asList("Welcome 1", "A gift for you 2")));

        second.findViewById(R.id.go).performClick();
        Community.idle();
        assertFalse(second.isShowing());
        // An empty pending list means the chain has finished.
        assertTrue(CoreManager.pendingNotices.isEmpty());
    }

    @Test
    public void aLoginWhileTheFeatureIsOffLetsTheNextOneShow() throws Exception {
        Community.open();
        Community.register("ned@example.com", "secret1");
        // As a finished login does, the login event pulls the notices and the first pops up.
        EventBus.post("elmetia.notification.account.loginstatuschanged");
        Community.await("notice shown", () -> ShadowDialog.getLatestDialog() instanceof NoticeDialog);
        Dialog first = ShadowDialog.getLatestDialog();
        // The portal turns the feature off while the X chains to the next notice, then on again.
        AppConstants.enabled = false;
        first.findViewById(R.id.gl).performClick();
        Community.idle();
        AppConstants.enabled = true;
        assertFalse(first.isShowing());
        // No new dialog was created while the feature was off.
        assertSame(first, ShadowDialog.getLatestDialog());
        // A later login must still pop up a notice, so the skipped one did not block the chain.
        NoticeManager.login(0, null);
        Community.idle();
        assertTrue(ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
    }

    private static String text(Dialog dialog, int id) {
        // The cast assumes that the view with this id is a TextView.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
