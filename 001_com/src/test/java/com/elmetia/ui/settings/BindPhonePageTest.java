/*
 * Binds a phone number from the settings phone row: the number is typed, a code is requested, and
 * the code the server recorded for that dial code and number is typed back. The second test logs
 * in as a game user without a password, so the form also shows a password field, and the bound
 * phone then works for a password login.
 */
package com.elmetia.ui.settings;

import static com.elmetia.Community.*;
import static com.elmetia.ui.settings.AccountSettingsPageTest.openProfileSettings;
import static com.elmetia.ui.settings.AccountSettingsPageTest.openSettings;
import static com.elmetia.ui.settings.UserProfilePageTest.reopen;
import static com.elmetia.ui.settings.UserProfilePageTest.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.elmetia.account.api.AccountApi;
import com.elmetia.login.LoginSession;
import com.elmetia.model.CountryCode;
import com.elmetia.model.UserModel;
import com.elmetia.core.CountryCodeHelper;
import com.elmetia.res.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/**
 * Binding a phone from the settings' phone row, with the code the server stand-in "sent"; an
 * account without a password sets one with it.
 */
@RunWith(RobolectricTestRunner.class)
public class BindPhonePageTest {

    @After
    public void tearDown() {
        close();
    }

    @Test
    public void bindPhoneWithTheSmsCode() throws Exception {
        UserModel me = openSettings("ann");
        click(R.id.settings_phone_row);
        assertTrue(top() instanceof BindPhonePage);
        type(R.id.phone_bind_number, "5550100");
        click(R.id.phone_bind_send_code);
        // server.smsCode is keyed by dial code and number, so the region is taken from the default
        // locale's country.
        String region = CountryCodeHelper.findByIso(cell, Locale.getDefault().getCountry()).dialCode;
        // The code is requested asynchronously and can be read only once the server has recorded
        // it.
        await("sms code", () -> server.smsCode(region, "5550100") != null);
        type(R.id.phone_bind_code, server.smsCode(region, "5550100"));
        click(R.id.phone_bind_submit);
        await("phone bound", () -> cell.getString(R.string.bind_phone_success).equals(toast()));
        assertTrue(top() instanceof AccountSettingsPage);
        assertTrue(screen().contains("5550100\n"));
        // The server profile holds the number, not just the settings row.
        assertEquals("5550100", ((UserModel) api(l -> AccountApi.getProfile(me.userId, l))).phoneNumber);
    }

    @Test
    public void anAccountWithoutPasswordSetsOneWithThePhone() throws Exception {
        open();
        boolean[] done = new boolean[1];
        // The game-user account has no password, which is why the password field is expected to be
        // visible below.
        LoginSession.loginWithGameUser("player7", (ok, token, user, error) -> done[0] = ok);
        await("game login", () -> done[0]);
        reopen();
        openProfileSettings();
        click(R.id.settings_phone_row);
        assertEquals(View.VISIBLE, find(R.id.phone_bind_password).getVisibility());
        type(R.id.phone_bind_number, "5550101");
        click(R.id.phone_bind_send_code);
        CountryCode region = CountryCodeHelper.findByIso(cell, Locale.getDefault().getCountry());
        await("sms code", () -> server.smsCode(region.dialCode, "5550101") != null);
        type(R.id.phone_bind_code, server.smsCode(region.dialCode, "5550101"));
        // A space makes the password invalid, and the bind is refused with a toast.
        type(R.id.phone_bind_password, "bad pass");
        click(R.id.phone_bind_submit);
        assertEquals(cell.getString(R.string.passwordInvalidChars), toast());
        type(R.id.phone_bind_password, "secret9");
        click(R.id.phone_bind_submit);
        await("phone bound", () -> cell.getString(R.string.bind_phone_success).equals(toast()));

        LoginSession.logout();
        done[0] = false;
        // Logging in with the phone and the new password shows both were stored.
        LoginSession.loginWithPassword(region, "5550101", "secret9", (ok, user, error) -> done[0] = ok);
        await("phone login", () -> done[0]);
    }
}
