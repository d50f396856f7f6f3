/*
 * Exercises MessageBoxPage inside the community window. Messages are queued on the server for a
 * registered user, and a pause and resume of the game pulls them in and lights the badge. Then
 * each row action is clicked and both the screen and the server's message list are checked. row
 * finds a list item by its NotificationModel title, scrolls it into view and returns its child
 * view, and text flattens a dialog's text views. The guest test sets the static
 * CoreSettings.guestMode, which tearDown resets.
 */
package com.elmetia.messagebox.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.Community;
import com.elmetia.core.CommunityWindow;
import com.elmetia.core.CoreSettings;
import com.elmetia.core.ListItem;
import com.elmetia.model.NotificationModel;
import com.elmetia.res.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * The message box, opened from the home page's message button, shows the messages the server
 * holds for the user and marks them read; its rows claim a reward, open a promotion, delete a
 * message and follow a deeplink (which closes the community); a guest clears all messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageBoxPageTest {
    @After
    public void tearDown() {
        // A static flag, so leaving it on would put every later test in guest mode.
        CoreSettings.guestMode = false;
        Community.close();
    }

    @Test
    public void readClaimPromoteDeleteAndFollowDeeplink() throws Exception {
        Community.open();
        String me = Community.register("mia", "pw1").getUserId();
        Community.server.send(me, "notification", "Spring sale", "Half price this week", "http://127.0.0.1/sale");
        // Besides these two, the account also holds "Welcome" and "A gift for you" messages, which
        // the steps below use.
        Community.server.send(me, "deeplink", "Your castle", "Open your castle", "mmd://castle");
        // Back in the game, the unread messages turn on the badge; the message box turns it off.
        Community.game.pause().resume();
        Community.idle();
        View badge = Community.find(R.id.new_message_badge);
        assertTrue(badge.isShown());
        openMessageBox("Your castle");
        assertEquals(View.GONE, badge.getVisibility());
        // The server lists each message as its title and a status number; the wait ends once no
        // entry shows " 0", meaning every message is marked read.
        Community.await("messages read", () -> !Community.server.messages(me).toString().contains(" 0"));

        row("A gift for you").findViewById(R.id.notification_claim).performClick();
        Community.await("reward dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(text(ShadowDialog.getLatestDialog()).contains("Reward received"));
        // Claiming moves the gift's status from 1 to 2.
        assertTrue(Community.server.messages(me).contains("A gift for you 2"));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("Claimed", ((TextView) row("A gift for you").findViewById(R.id.notification_claim)).getText().toString());

        row("Spring sale").findViewById(R.id.notification_accept).performClick();
        // Accepting a promotion starts an activity with the message's URL as its data.
        Intent opened = shadowOf(Community.cell).getNextStartedActivity();
        assertEquals("http://127.0.0.1/sale", opened.getDataString());

        View welcome = row("Welcome");
        // A long press is what reveals the delete button on a row.
        welcome.performLongClick();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.notification_delete).getVisibility());
        welcome.findViewById(R.id.notification_delete).performClick();
        Community.await("message deleted", () -> "Message deleted".equals(Community.toast()));
        // After the delete, the server's list has lost "Welcome"; each remaining entry shows its
        // status.
        assertEquals(Arrays.asList("A gift for you 2", "Spring sale 1", "Your castle 1"), Community.server.messages(me));
        assertFalse(Community.screen().contains("Welcome to the community"));

        // Registers an activity with a view filter for the mmd scheme, so the package manager can
        // resolve the deeplink.
        ComponentName castle = new ComponentName(Community.cell, "game.Castle");
        shadowOf(Community.cell.getPackageManager()).addActivityIfNotPresent(castle);
        IntentFilter link = new IntentFilter(Intent.ACTION_VIEW);
        link.addDataScheme("mmd");
        link.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(Community.cell.getPackageManager()).addIntentFilterForActivity(castle, link);
        row("Your castle").findViewById(R.id.notification_open).performClick();
        // Following the deeplink closes the community window, and the started intent carries the
        // link.
        Community.await("community closed", () -> !CommunityWindow.current().isShowing());
        assertEquals("mmd://castle", shadowOf(Community.cell).getNextStartedActivity().getDataString());
    }

    @Test
    public void guestClearsAllMessages() throws Exception {
        CoreSettings.guestMode = true;
        Community.open();
        String me = Community.register("gus", "pw1").getUserId();
        openMessageBox("A gift for you");
        // In guest mode this action bar button asks to clear every message.
        Community.click(R.id.action_bar_left);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(text(confirm).contains("Clear all messages?"));
        confirm.findViewById(R.id.dialog_positive).performClick();
        Community.await("messages cleared", () -> Community.screen().contains("No messages"));
        assertTrue(Community.server.messages(me).isEmpty());
    }

    private static void openMessageBox(String newest) throws Exception {
        Community.click(R.id.message_button);
        assertTrue(Community.top() instanceof MessageBoxPage);
        Community.await("messages shown", () -> Community.screen().contains(newest));
    }

    /** The message box row with this title, scrolled into view. */
    private static View row(String title) {
        ListView list = (ListView) Community.find(R.id.message_list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof ListItem && title.equals(((NotificationModel) ((ListItem) item).getModel()).title)) {
                // setSelection scrolls the row into view. After idling, the child index is the
                // position minus the first visible position, because only visible rows are
                // children: for example, position 5 with row 3 first visible is child 2.
                list.setSelection(i);
                Community.idle();
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        // The failure message includes the whole screen text to show which rows were present.
        throw new AssertionError("no row " + title + " in\n" + Community.screen());
    }

    private static String text(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        texts(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    /**
     * Depth-first walk that appends each TextView's text (buttons included, as they extend
     * TextView) on its own line and recurses into every ViewGroup.
     */
    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
