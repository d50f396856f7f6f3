/*
 * Drives the account flows end to end under Robolectric. Each test reaches the login method page
 * from the community window's profile tab, fills fields by id and clicks buttons. It then waits
 * for the resulting top page, a toast, a dialog or an SMS code that the test server recorded.
 * State shared across steps is the cell opened in setUp together with the static LoginSession and
 * GamePassport, which tearDown resets. Accounts that a test only needs as a precondition are made
 * through the API (Community.register, phoneAccount) before any page is opened, and awaitLoggedIn
 * checks the common end state of a successful login.
 */
package com.elmetia.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.elmetia.Community;
import com.elmetia.Community.Call;
import com.elmetia.account.api.AccountApi;
import com.elmetia.activity.GetPhotoActivity;
import com.elmetia.addfriends.LoginGuidePage;
import com.elmetia.login.GamePassport;
import com.elmetia.login.LoginSession;
import com.elmetia.model.UserModel;
import com.elmetia.open.ElmeTia;
import com.elmetia.res.R;
import com.elmetia.res.ResourceIds.IdRes;
import com.elmetia.res.ResourceIds.StringRes;
import com.elmetia.ui.settings.AccountSettingsPageTest;
import com.elmetia.ui.settings.UserProfilePage;
import com.elmetia.widget.Page;
import com.zwmobi.mmd.Cell;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The account jobs, from the community window's profile tab through the login pages' own buttons,
 * against the community server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Window object returned by Community.open. The tests read strings from it, find views in it,
     * send it key events and inspect the activities it started through shadowOf.
     */
    private Cell cell;

    @Before
    public void setUp() throws Exception {
        // Opened anew for every test, so each test starts on a fresh community window.
        cell = Community.open();
    }

    @After
    public void tearDown() {
        // GamePassport is static. The passport that chooseLoginMethod sets would otherwise still
        // be present in the next test.
        GamePassport.set(null);
        Community.close();
    }

    @Test
    public void chooseLoginMethod() throws Exception {
        openLoginMethods();
        Community.click(IdRes.register_button);
        assertTop(RegisterPage.class);
        back();
        Community.click(IdRes.login_button);
        assertTop(LoginPage.class);
        back();

        // SNS through the stand-in plug-in in the grid
        GridView grid = (GridView) Community.find(IdRes.sns_plugin_grid);
        // A view for position 0 is built straight from the adapter, and its icon is clicked to log
        // in through the first SNS plug-in in the grid.
        grid.getAdapter().getView(0, null, grid).findViewById(IdRes.sns_plugin_icon).performClick();
        awaitLoggedIn(StringRes.login_success);
        // The user id is kept so that the later SNS login can be shown to reach the same account.
        String snsUser = LoginSession.currentUser().userId;
        assertTrue(LoginSession.currentUser().nickname.startsWith("standin_"));

        // next time the last SNS is offered first and logs in the same account
        LoginSession.logout();
        // Dismissing and showing the window again rebuilds the login method page after the logout,
        // so it can offer the remembered SNS on its own button.
        reopen();
        openLoginMethods();
        assertEquals("Log in with SNS", text(IdRes.sns_login_button));
        Community.click(IdRes.sns_login_button);
        awaitLoggedIn(StringRes.login_success);
        assertEquals(snsUser, LoginSession.currentUser().userId);

        // the game's own account, once the game hands it in
        LoginSession.logout();
        // A game account of type 4 with user id g42 is handed in before the window is rebuilt. The
        // game login label and button are expected to appear, and the logged-in user's gameUserId
        // must come back as g42.
        GamePassport passport = new GamePassport();
        passport.type = 4;
        passport.userId = "g42";
        GamePassport.set(passport);
        reopen();
        openLoginMethods();
        assertEquals(cell.getString(StringRes.game_account_login), text(IdRes.game_login_label));
        Community.click(IdRes.game_login_button);
        awaitLoggedIn(StringRes.login_success);
        assertEquals("g42", LoginSession.currentUser().gameUserId);
    }

    @Test
    public void logInWithAccountAndPassword() throws Exception {
        Community.register("ann@example.com", "secret1");
        LoginSession.logout();
        reopen();
        openLoginMethods();
        Community.click(IdRes.login_button);
        assertTop(LoginPage.class);
        View login = Community.find(IdRes.loginButton);

        // the button stays off while a field is empty or the password is short; the page's own
        // click check says why
        Community.type(IdRes.loginAccountInput, "");
        Community.type(IdRes.loginPasswordInput, "secret1");
        assertFalse(login.isEnabled());
        Community.click(IdRes.loginButton);
        assertEquals(cell.getString(StringRes.inputRequired), Community.toast());
        Community.type(IdRes.loginAccountInput, "ann@example.com");
        // "12345" has five characters, one fewer than the minimum of 6, so the length toast is
        // expected instead.
        Community.type(IdRes.loginPasswordInput, "12345");
        assertFalse(login.isEnabled());
        Community.click(IdRes.loginButton);
        assertEquals("Password must be 6 to 18 characters", Community.toast());

        // "secret2" is seven characters and passes the local checks, so the button enables. The
        // server rejects it because the account was registered with "secret1", and the page stays
        // on LoginPage.
        Community.type(IdRes.loginPasswordInput, "secret2");
        assertTrue(login.isEnabled());
        Community.click(IdRes.loginButton);
        awaitToast("Wrong account or password");
        assertTop(LoginPage.class);

        Community.type(IdRes.loginPasswordInput, "secret1");
        Community.click(IdRes.loginButton);
        awaitLoggedIn(StringRes.loginSuccess);
        assertEquals("ann@example.com", LoginSession.currentUser().username);
    }

    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        // The phone account exists on the server before the UI is opened.
        phoneAccount("5550100", "phonepw1");
        openPasswordLogin();
        // The country code field starts at "+1", matching the "1" that phoneAccount and
        // awaitSmsCode pass to the server.
        assertEquals("+1", text(IdRes.password_login_country_code));
        Community.type(IdRes.password_login_account, "5550100");
        Community.type(IdRes.password_login_password, "phonepw1");
        Community.click(IdRes.password_login_submit);
        awaitLoggedIn(StringRes.login_success);
        assertEquals("5550100", LoginSession.currentUser().phoneNumber);
    }

    @Test
    public void signUpWithPhoneAndSmsCode() throws Exception {
        openLoginMethods();
        Community.click(IdRes.register_button);
        Community.click(IdRes.phoneLoginButton);
        assertTop(PhoneLoginPage.class);
        Community.type(IdRes.phone_login_phone, "5550199");
        Community.click(IdRes.phone_login_send_code);
        // The send-code button turns off right after the click.
        assertFalse(Community.find(IdRes.phone_login_send_code).isEnabled());
        String code = awaitSmsCode("5550199");

        // Chooses a code certain to differ from the real one: "111111" if the real code is
        // "000000", otherwise "000000". This forces the wrong-code path, after which no one must
        // be logged in.
        Community.type(IdRes.phone_login_code, "000000".equals(code) ? "111111" : "000000");
        Community.type(IdRes.phone_login_password, "phonepw1");
        Community.click(IdRes.phone_login_submit);
        awaitToast("Wrong verification code");
        assertFalse(LoginSession.isLoggedIn());

        Community.type(IdRes.phone_login_code, code);
        Community.click(IdRes.phone_login_submit);
        // A successful phone sign-up ends on ProfileEditFragment, not on the profile page, with
        // the new user already holding the phone number.
        awaitTop(ProfileEditFragment.class);
        assertEquals("5550199", LoginSession.currentUser().phoneNumber);
    }

    @Test
    public void registerWithAccountThenCompleteProfile() throws Exception {
        openLoginMethods();
        Community.click(IdRes.register_button);
        Community.type(IdRes.registerEmailInput, "bob@example.com");
        Community.type(IdRes.registerPasswordInput, "bobpass1");
        Community.click(IdRes.registerButton);
        awaitTop(ProfileEditFragment.class);

        Community.type(IdRes.profile_nickname_input, "Bobby");
        Community.click(IdRes.profile_gender_item);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is the second gender choice. It shows as gender_female and is stored as gender 2,
        // which is asserted further down.
        shadowOf(picker).clickOnItem(1);
        Community.idle();
        assertEquals(cell.getString(StringRes.gender_female), text(IdRes.profile_gender_text));

        Community.click(IdRes.profile_avatar);
        Intent started = shadowOf(cell).getNextStartedActivity();
        assertEquals(GetPhotoActivity.class.getName(), started.getComponent().getClassName());
        // GetPhotoActivity is built from the intent the avatar click started. Its own request for
        // an image is then captured so a result can be fed back to it.
        GetPhotoActivity photos = Robolectric.buildActivity(GetPhotoActivity.class, started).setup().get();
        Intent pick = shadowOf(photos).getNextStartedActivityForResult().intent;
        File image = new File(cell.getCacheDir(), "avatar.png");
        FileOutputStream out = new FileOutputStream(image);
        // A 60 by 40 PNG is written to the cache dir and returned as a file Uri, standing for the
        // picked image.
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(photos).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        Community.idle();

        Community.click(IdRes.profile_submit);
        awaitTop(UserProfilePage.class);
        UserModel me = LoginSession.currentUser();
        assertEquals("Bobby", me.nickname);
        assertEquals(2, me.gender);
        // The head URL must contain "/files/", showing the avatar went through an upload. The URL
        // itself is the failure message.
        assertTrue(me.headUrl, me.headUrl.contains("/files/"));
        // The profile is fetched again through AccountApi, so the nickname and avatar are checked
        // as the server stored them, not only as the session holds them.
        Call profile = new Call();
        AccountApi.getProfile(me.userId, profile);
        profile.await();
        assertEquals("Bobby", ((UserModel) profile.result).nickname);
        assertEquals(me.headUrl, ((UserModel) profile.result).headUrl);
    }

    @Test
    public void forgottenPasswordByEmail() throws Exception {
        Community.register("ann@example.com", "secret1");
        LoginSession.logout();
        reopen();
        openLoginMethods();
        Community.click(IdRes.login_button);
        Community.click(IdRes.forgotPasswordButton);
        assertTop(ForgotPasswordFragment.class);

        // "a@b" fails the page's format check before any request is made.
        Community.type(IdRes.forgot_password_email_input, "a@b");
        Community.click(IdRes.forgot_password_submit);
        assertEquals(cell.getString(StringRes.invalid_email_format), Community.toast());

        Community.type(IdRes.forgot_password_email_input, "ann@example.com");
        Community.click(IdRes.forgot_password_submit);
        // The sent dialog appears only after the server answers, so the test polls until the
        // latest dialog is showing.
        Community.await("sent dialog", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog sent = ShadowDialog.getLatestDialog();
        assertEquals("A password reset email was sent to ann@example.com",
                ((TextView) sent.findViewById(android.R.id.message)).getText().toString());
        // android.R.id.button1 is the dialog's positive button. Pressing it must return to
        // LoginPage.
        sent.findViewById(android.R.id.button1).performClick();
        Community.idle();
        assertTop(LoginPage.class);
    }

    @Test
    public void resetPasswordBySmsCode() throws Exception {
        // The account starts with "oldpass1". After the reset the old password must fail and
        // "newpass1" must succeed.
        phoneAccount("5550111", "oldpass1");
        openPasswordLogin();
        Community.click(IdRes.password_login_forgot);
        assertTop(ResetPasswordPage.class);
        Community.type(IdRes.reset_password_phone, "5550111");
        Community.click(IdRes.reset_password_send_code);
        Community.type(IdRes.reset_password_code, awaitSmsCode("5550111"));
        Community.type(IdRes.reset_password_password, "newpass1");
        Community.click(IdRes.reset_password_submit);
        awaitToast(cell.getString(StringRes.password_reset_success));
        assertTop(PasswordLoginPage.class);

        Community.type(IdRes.password_login_account, "5550111");
        Community.type(IdRes.password_login_password, "oldpass1");
        Community.click(IdRes.password_login_submit);
        awaitToast("Wrong account or password");
        Community.type(IdRes.password_login_password, "newpass1");
        Community.click(IdRes.password_login_submit);
        awaitLoggedIn(StringRes.login_success);
        assertEquals("5550111", LoginSession.currentUser().phoneNumber);
    }

    @Test
    public void bindingAPhoneInUseIsRefusedAndTheBoundEmailLogsIn() throws Exception {
        // Another account already holds 5550120. ann is registered by username only and is left
        // logged in.
        phoneAccount("5550120", "other12");
        Community.register("ann", "secret1");
        reopen();
        AccountSettingsPageTest.openProfileSettings();
        // Binding an email first gives ann a second way to log in, which the end of the test
        // relies on.
        Community.click(R.id.settings_email_row);
        Community.type(R.id.accountPrimaryInput, "ann@example.com");
        Community.click(R.id.accountSubmit);
        awaitToast(cell.getString(R.string.emailBound));

        Community.click(R.id.settings_phone_row);
        Community.type(R.id.phone_bind_number, "5550120");
        Community.click(R.id.phone_bind_send_code);
        Community.type(R.id.phone_bind_code, awaitSmsCode("5550120"));
        Community.click(R.id.phone_bind_submit);
        // The refused binding leaves the phone number at the empty string.
        awaitToast("This phone number is already registered");
        assertEquals("", LoginSession.currentUser().phoneNumber);

        LoginSession.logout();
        reopen();
        openLoginMethods();
        Community.click(IdRes.login_button);
        Community.type(IdRes.loginAccountInput, "ann@example.com");
        Community.type(IdRes.loginPasswordInput, "secret1");
        Community.click(IdRes.loginButton);
        awaitLoggedIn(StringRes.loginSuccess);
        // Logging in with the bound email reaches the account whose username is "ann".
        assertEquals("ann", LoginSession.currentUser().username);
    }

    // ---- helpers ----

    /** The profile tab shows the login guide while no one is logged in; its button opens the login methods. */
    private void openLoginMethods() {
        // The last child of the tab bar is the profile tab.
        ViewGroup tabs = (ViewGroup) cell.findViewById(R.id.tab_bar);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        Community.idle();
        assertTop(LoginGuidePage.class);
        // The guide's login control is found by its text, not by id. The assertion fails if no
        // view shows that text.
        assertTrue(clickText(Community.top().getRootView(), cell.getString(StringRes.login)));
        assertTop(LoginMethodPage.class);
    }

    private void openPasswordLogin() {
        openLoginMethods();
        Community.click(IdRes.login_button);
        Community.click(IdRes.passwordLoginButton);
        assertTop(PasswordLoginPage.class);
    }

    /**
     * Searches the view tree depth-first and clicks the first TextView whose text equals the given
     * text exactly, then idles. Returns false if nothing matched.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
            Community.idle();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String text(int id) {
        return ((TextView) Community.find(id)).getText().toString();
    }

    /**
     * Dismisses and shows the window again, idling after each step, so that pages are rebuilt from
     * the current session and passport.
     */
    private void reopen() {
        ElmeTia.dismiss();
        Community.idle();
        ElmeTia.show(cell);
        Community.idle();
    }

    /**
     * Sends both the down and the up event of the back key and then idles, so the whole key press
     * is delivered.
     */
    private void back() {
        cell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        cell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Community.idle();
    }

    /**
     * Compares the exact class, so a subclass of the expected page fails.
     */
    private static void assertTop(Class<? extends Page> page) {
        assertEquals(page, Community.top().getClass());
    }

    private static void awaitTop(final Class<? extends Page> page) throws Exception {
        Community.await(page.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                return Community.top().getClass() == page;
            }
        });
    }

    private static void awaitToast(final String text) throws Exception {
        Community.await("toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(Community.toast());
            }
        });
    }

    /** The login ends on the own profile in the profile tab, with the toast. */
    private void awaitLoggedIn(int toast) throws Exception {
        // Checks the end of a login in order: the own profile page on top, the session logged in,
        // then the toast text equal to the given string resource.
        awaitTop(UserProfilePage.class);
        assertTrue(LoginSession.isLoggedIn());
        assertEquals(cell.getString(toast), Community.toast());
    }

    /**
     * The country code is fixed to "1". The code is read once more after the poll because the
     * callable only reports whether a code exists.
     */
    private static String awaitSmsCode(final String phone) throws Exception {
        Community.await("sms code", new Callable<Boolean>() {
            public Boolean call() {
                return Community.server.smsCode("1", phone) != null;
            }
        });
        return Community.server.smsCode("1", phone);
    }

    /** A phone account on the stand-in, made through the API the sign-up page uses. */
    private static void phoneAccount(String phone, String password) throws Exception {
        // Asks the server for a code with 0 as the third argument, then registers with the code
        // the server recorded. The test fails here if registration does not succeed.
        Call sent = new Call();
        AccountApi.sendVerifyCode("1", phone, 0, sent);
        sent.await();
        Call made = new Call();
        AccountApi.registerByPhone("1", phone, password, Community.server.smsCode("1", phone), made);
        made.await();
        assertTrue(made.success);
    }
}
