/*
 * Exercises each account edit form reached from a settings row, first with input the form must
 * refuse and then with valid input. Accepted input is checked through the success toast, the page
 * the form returns to and, where possible, the server's copy of the profile. submit fills one or
 * two fields and hands back the toast, so a refusal can be asserted at once, while a success is
 * awaited because its reply comes later. The password tests finish by logging out and back in with
 * the new password.
 */
package com.elmetia.ui.settings;

import static com.elmetia.Community.*;
import static com.elmetia.ui.settings.AccountSettingsPageTest.openProfileSettings;
import static com.elmetia.ui.settings.AccountSettingsPageTest.openSettings;
import static com.elmetia.ui.settings.UserProfilePageTest.api;
import static com.elmetia.ui.settings.UserProfilePageTest.login;
import static com.elmetia.ui.settings.UserProfilePageTest.reopen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elmetia.account.api.AccountApi;
import com.elmetia.core.CountryCodeHelper;
import com.elmetia.login.LoginSession;
import com.elmetia.model.CountryCode;
import com.elmetia.model.UserModel;
import com.elmetia.res.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/**
 * The account edit forms opened from the settings rows: change or set a password, edit nickname,
 * bind an email; each with the input checks its form makes before sending.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountEditPageTest {

    @After
    public void tearDown() {
        close();
    }

    private static String text(int res) {
        // Resolves a string resource through the activity, so expected toasts are the app's own
        // text.
        return cell.getString(res);
    }

    /** Types into the form's fields and submits; returns the toast shown. */
    private static String submit(String primary, String secondary) {
        type(R.id.accountPrimaryInput, primary);
        // A null second value leaves that field untouched, which suits single-input forms such as
        // nickname or email.
        if (secondary != null) {
            type(R.id.accountSecondaryInput, secondary);
        }
        click(R.id.accountSubmit);
        // Returns whatever toast is latest right now; for accepted input the reply comes later, so
        // callers await the success toast instead.
        return toast();
    }

    @Test
    public void changePasswordAndLogInWithTheNewOne() throws Exception {
        openSettings("ann");
        click(R.id.settings_password_row);
        assertTrue(top() instanceof AccountEditPage);
        // Identical old and new passwords are refused.
        assertEquals(text(R.string.samePassword), submit("secret1", "secret1"));
        // A space in the new password is refused as an invalid character.
        assertEquals(text(R.string.passwordInvalidChars), submit("secret1", "new secret"));
        submit("secret1", "secret2");
        await("password changed", () -> text(R.string.changeSucceeded).equals(toast()));
        assertTrue(top() instanceof AccountSettingsPage);

        // Logging out and back in with the new password shows the server took the change.
        LoginSession.logout();
        login("ann", "secret2");
        assertEquals("ann", LoginSession.currentUser().username);
    }

    @Test
    public void setAPasswordOnAPhoneAccountAndLogInWithIt() throws Exception {
        open();
        CountryCode region = CountryCodeHelper.findByIso(cell, Locale.getDefault().getCountry());
        // A verify code must be requested first so that server.smsCode can return it for the phone
        // sign-in below.
        api(l -> AccountApi.sendVerifyCode(region.dialCode, "5550102", 0, l));
        boolean[] done = new boolean[1];
        // signed up by phone and SMS code, without a password
        LoginSession.loginWithPhone(region, "5550102", server.smsCode(region.dialCode, "5550102"), null, (ok, user, error) -> done[0] = ok);
        await("phone sign-up", () -> done[0]);
        // Reopening makes the window show the phone user who just signed in.
        reopen();
        openProfileSettings();
        click(R.id.settings_password_row);
        assertTrue(top() instanceof AccountEditPage);
        // The account has no old password, so only the new one is typed.
        submit("secret3", null);
        await("password set", () -> text(R.string.passwordSet).equals(toast()));
        assertTrue(top() instanceof AccountSettingsPage);

        LoginSession.logout();
        done[0] = false;
        LoginSession.loginWithPassword(region, "5550102", "secret3", (ok, user, error) -> done[0] = ok);
        await("phone login", () -> done[0]);
    }

    @Test
    public void editNickname() throws Exception {
        UserModel me = openSettings("ann");
        click(R.id.settings_nickname_row);
        // A blank nickname is refused with the length hint, formatted with the range 1 to 128.
        assertEquals(String.format(text(R.string.nicknameHint), 1, 128), submit(" ", null));
        submit("Annie", null);
        await("nickname changed", () -> text(R.string.changeSucceeded).equals(toast()));
        assertTrue(top() instanceof AccountSettingsPage);
        assertTrue(screen().contains("Annie\n"));
        assertEquals("Annie", ((UserModel) api(l -> AccountApi.getProfile(me.userId, l))).nickname);
    }

    @Test
    public void bindEmail() throws Exception {
        UserModel me = openSettings("ann");
        click(R.id.settings_email_row);
        // An address with no dot after the '@' is refused.
        assertEquals(text(R.string.emailInvalid), submit("ann@example", null));
        submit("ann@example.com", null);
        await("email bound", () -> text(R.string.emailBound).equals(toast()));
        assertTrue(top() instanceof AccountSettingsPage);
        assertTrue(screen().contains("ann@example.com\n"));
        // Reading the profile back from the server shows the email was stored and not only
        // displayed.
        assertEquals("ann@example.com", ((UserModel) api(l -> AccountApi.getProfile(me.userId, l))).email);
    }
}
