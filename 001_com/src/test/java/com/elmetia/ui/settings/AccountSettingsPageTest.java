/*
 * Walks through account settings the way a user reaches them, via the own profile tab's settings
 * icon; openSettings and openProfileSettings are reused by the other settings tests. One test
 * changes the avatar through the photo picker activity and the gender through a list dialog, flips
 * the new-message switch and opens the more page, checking each change against the server. The
 * other test shows that logout asks for confirmation only when the account has neither email nor
 * phone.
 */
package com.elmetia.ui.settings;

import static com.elmetia.Community.*;
import static com.elmetia.ui.settings.UserProfilePageTest.api;
import static com.elmetia.ui.settings.UserProfilePageTest.login;
import static com.elmetia.ui.settings.UserProfilePageTest.reopen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.elmetia.account.api.AccountApi;
import com.elmetia.activity.GetPhotoActivity;
import com.elmetia.addfriends.LoginGuidePage;
import com.elmetia.login.LoginSession;
import com.elmetia.model.UserModel;
import com.elmetia.res.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Account settings, opened as the program does: the own profile tab's settings icon. Avatar,
 * gender, the new-message switch, the "more" page, and logging out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsPageTest {

    @After
    public void tearDown() {
        close();
    }

    /** Registers the account, reopens the window and goes to profile tab -> settings. */
    static UserModel openSettings(String account) throws Exception {
        // Registering leaves the new account logged in; reopening makes the window show it before
        // the profile tab is opened.
        open();
        register(account, "secret1");
        reopen();
        openProfileSettings();
        return LoginSession.currentUser();
    }

    /** Profile tab (own mode) -> its settings icon. */
    public static void openProfileSettings() {
        ViewGroup tabs = (ViewGroup) cell.getWindow().getDecorView().findViewById(R.id.tab_bar);
        // The last tab in the bar is the profile tab.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        idle();
        assertTrue(top() instanceof UserProfilePage);
        // Without the add-friends text the profile is in own mode, whose right action button opens
        // settings.
        assertFalse(screen().contains(cell.getString(R.string.KT_ADD_FRIENDS)));
        click(R.id.action_bar_right);
        assertTrue(top() instanceof AccountSettingsPage);
    }

    @Test
    public void avatarGenderNewMessageSwitchAndMore() throws Exception {
        UserModel me = openSettings("ann");

        click(R.id.settings_avatar_row);
        Intent started = shadowOf(cell).getNextStartedActivity();
        // The avatar row starts GetPhotoActivity; building it from that intent runs the picker,
        // which starts its own activity whose result is faked below.
        Activity picker = Robolectric.buildActivity(GetPhotoActivity.class, started).setup().get();
        File photo = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands back a file URI to a 40 x 30 PNG as the picked photo; the upload follows
        // asynchronously.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // me is the session user fetched earlier, and it gets its headUrl filled once the upload
        // completes; the URL is then checked against the server.
        await("avatar uploaded", () -> !me.headUrl.isEmpty());
        assertEquals(cell.getString(R.string.profile_update_success), toast());
        assertEquals(me.headUrl, ((UserModel) api(l -> AccountApi.getProfile(me.userId, l))).headUrl);
        ImageView avatar = (ImageView) find(R.id.settings_avatar_image);
        // the picture, cropped to 30 x 30, replaces the 48 x 48 default
        await("new avatar shown", () -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 30);

        click(R.id.settings_gender_row);
        // Item 1 of the gender list shows as female and is stored as gender 2.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        await("gender saved", () -> screen().contains(cell.getString(R.string.gender_female)));
        assertEquals(2, ((UserModel) api(l -> AccountApi.getProfile(me.userId, l))).gender);

        CheckBox newMessages = (CheckBox) find(R.id.settings_new_message_switch);
        assertTrue(newMessages.isChecked());
        newMessages.performClick();
        // A fresh login reads the switch back from the server as off.
        login("ann", "secret1");
        assertFalse(LoginSession.currentUser().receiveNewStatus);

        click(R.id.settings_more_row);
        assertTrue(top() instanceof MorePage);
        await("privacy policy", () -> screen().contains("The community keeps your account"));
    }

    @Test
    public void logoutWarnsFirstOnlyWithoutEmailOrPhone() throws Exception {
        openSettings("ann");
        click(R.id.settings_logout_row);
        // ann has neither email nor phone, so logout shows a warning, and she stays logged in
        // until the positive button is tapped.
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertTrue(LoginSession.isLoggedIn());
        warning.findViewById(R.id.dialog_positive).performClick();
        idle();
        assertNull(LoginSession.currentUser());
        assertTrue(top() instanceof LoginGuidePage);

        register("bob", "secret1");
        // The email is set on a copy sent to the server and also on the session user, so the
        // reopened settings page and logout both see it.
        UserModel withEmail = LoginSession.currentUser().copy();
        withEmail.email = "bob@example.com";
        api(l -> AccountApi.modifyProfile(withEmail, null, null, l));
        LoginSession.currentUser().email = withEmail.email;
        reopen();
        openProfileSettings();
        click(R.id.settings_logout_row);
        // With an email bound, the tap logs out at once and no dialog shows.
        assertNull(LoginSession.currentUser());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(top() instanceof LoginGuidePage);
    }
}
