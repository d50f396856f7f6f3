/*
 * Holds the logged-in community user as static state, read lazily from the preferences on first
 * use. Each login or register route calls an AccountApi method whose reply handler stores the user
 * through setUser, which saves it, and then answers the caller's listener. finishLogin posts the
 * login events and answers a listener left waiting by the UI-based login. Logout clears the user,
 * saves the empty state and posts the logout events. The user and the restored flag are written
 * under the class lock.
 */
package com.elmetia.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.kryptanium.event.EventBus;
import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.kryptanium.plugin.KTPluginError;
import com.kryptanium.plugin.KTPluginExecutor;
import com.kryptanium.plugin.sns.KTSNS;
import com.kryptanium.plugin.sns.KTSNSUser;
import com.kryptanium.util.PrefsUtil;
import com.elmetia.account.api.AccountApi;
import com.elmetia.core.AppContext;
import com.elmetia.model.CountryCode;
import com.elmetia.model.UserModel;
import com.elmetia.open.KTAccountManager;
import com.elmetia.open.KTError;
import com.elmetia.page.BaseItemView;

import org.json.JSONObject;

/**
 * The logged-in community user. Login and register calls set it from the server's reply (with
 * its token), it is kept in the preferences across starts, and logout clears it.
 */
public class LoginSession {
    /**
     * These keys hold the user as JSON, the last account typed, and the ISO code of the country
     * last used with a phone number.
     */
    private static final String KEY_USER = "login_session_user";
    private static final String KEY_ACCOUNT = "login_session_account";
    private static final String KEY_COUNTRY = "login_session_country";

    /**
     * restored turns true after the first read of the preferences, or once a user is set or
     * cleared, so the saved value is never read over newer state.
     */
    private static UserModel user;
    private static boolean restored;
    private static KTAccountManager.KTLoginListener pendingListener;

    public static synchronized UserModel currentUser() {
        // Without an application context nothing is read and the flag stays false, so a later call
        // tries again.
        if (!restored && AppContext.getContext() != null) {
            restored = true;
            String saved = PrefsUtil.getPreferences(AppContext.getContext()).getString(KEY_USER, null);
            if (saved != null) {
                try {
                    // If the saved JSON fails to parse, no user is set and the session reads as
                    // logged out. The flag is still set, so the JSON is not parsed again.
                    user = UserModel.parse(new JSONObject(saved));
                    user.loadNewStatus(AppContext.getContext());
                } catch (Exception e) {
                    user = null;
                }
            }
        }
        return user;
    }

    public static boolean isLoggedIn() {
        return currentUser() != null;
    }

    /** Logged in through the game's own account. */
    public static boolean isGuest() {
        UserModel u = currentUser();
        return u != null && !TextUtils.isEmpty(u.gameUserId);
    }

    public static boolean isGameLoginEnabled() {
        // GamePassport.get ignores its activity, so null is passed. The result is whatever
        // passport the game set.
        return GamePassport.get(null) != null;
    }

    public static void save(Context context) {
        UserModel u = currentUser();
        SharedPreferences.Editor editor = PrefsUtil.getEditor(context);
        // With no user the saved record is removed, so the next start restores nothing.
        if (u == null) {
            editor.remove(KEY_USER);
        } else {
            editor.putString(KEY_USER, u.toJSON().toString());
            u.saveNewStatus(context);
        }
        PrefsUtil.apply(editor);
    }

    public static void updateHeadUrl(String url) {
        UserModel u = currentUser();
        // Only the in-memory user changes here; the new URL is stored at the next save.
        if (u != null) {
            u.headUrl = url;
            u.clearAvatar();
            // loads the new picture; the pages showing it hear of it when it arrives
            u.getAvatar();
        }
    }

    public static void logout() {
        // restored is set as well, so a later currentUser does not read back the record that save
        // is about to remove.
        synchronized (LoginSession.class) {
            user = null;
            restored = true;
        }
        save(AppContext.getContext());
        // The user is already cleared when these events go out, so listeners calling isLoggedIn
        // see false.
        EventBus.post("elmetia.notification.account.loginstatuschanged");
        EventBus.post("elmetia.notification.account.logout");
    }

    public static String getSavedAccount() {
        return PrefsUtil.getPreferences(AppContext.getContext()).getString(KEY_ACCOUNT, null);
    }

    public static String getLastCountryIso() {
        return PrefsUtil.getPreferences(AppContext.getContext()).getString(KEY_COUNTRY, null);
    }

    /** Logs in with an account name and password. */
    public static int login(String account, String password, KTAccountManager.KTLoginListener listener) {
        // The account is stored before the request, so it is kept even if the login fails. A null
        // country leaves the saved one in place.
        remember(account, null);
        return AccountApi.loginByNickname(account, password, loginHandler(listener));
    }

    /**
     * Reports the logged-in user at once; otherwise the listener waits for the next login that
     * finishes.
     */
    public static void login(boolean showUi, int loginType, KTAccountManager.KTLoginListener listener) {
        // If no one is logged in, this listener replaces any listener already waiting. showUi and
        // loginType are not read.
        if (isLoggedIn()) {
            if (listener != null) {
                listener.onLoginResult(true, currentUser().toKTUser(), null);
            }
        } else {
            pendingListener = listener;
        }
    }

    public static int register(String account, String password, KTAccountManager.KTLoginListener listener) {
        remember(account, null);
        return AccountApi.registerByNickname(account, password, loginHandler(listener));
    }

    /** A phone number logs in by phone, anything else by account name. */
    public static int loginWithPassword(CountryCode countryCode, String account, String password, KTAccountManager.KTLoginListener listener) {
        // For example, with a country given, account 12345 logs in by phone and is saved with that
        // country's ISO. Account alice, or a null country, falls back to login by name. An empty
        // account counts as digits only.
        if (countryCode != null && TextUtils.isDigitsOnly(account)) {
            remember(account, countryCode.iso);
            return AccountApi.loginByPhone(countryCode.dialCode, account, password, loginHandler(listener));
        }
        return login(account, password, listener);
    }

    /** Registers (or logs in) the phone number with the SMS code and a password. */
    public static int loginWithPhone(CountryCode countryCode, String phone, String verifyCode, String password, KTAccountManager.KTLoginListener listener) {
        // countryCode must not be null here, unlike in loginWithPassword.
        remember(phone, countryCode.iso);
        return AccountApi.registerByPhone(countryCode.dialCode, phone, password, verifyCode, loginHandler(listener));
    }

    /** Signs in to the social network, then logs in (or registers) its account. */
    public static void loginWithSns(final String snsName, final KTAccountManager.KTLoginListener listener) {
        KTSNS.authorize(AppContext.getContext(), snsName, new KTPluginExecutor.Callback() {
            @Override
            public void onExecutionSuccess(Object result) {
                KTSNSUser snsUser = (KTSNSUser) result;
                // On success the SNS user id goes to the server through the same reply handler as
                // the other logins.
                AccountApi.loginRegisterBySns(snsName, snsUser.getUserId(), loginHandler(listener));
            }

            @Override
            public void onExecutionFailure(KTPluginError error) {
                // An authorization failure is reported as error 11001 with the plugin's message,
                // and the server is not called.
                listener.onLoginResult(false, null, new KTError(11001, error.message));
            }
        });
    }

    public static int loginWithGameUser(String gameUserId, final KTAccountManager.KTGameUserLoginListener listener) {
        return AccountApi.loginByGame(gameUserId, new KTNetRequestListener() {
            @Override
            public void onNetRequestComplete(KTNetRequest request, boolean success, Object result, Object error) {
                // Unlike loginHandler, this listener also receives the user token.
                if (success) {
                    UserModel u = setUser((UserModel) result);
                    listener.onLoginResult(true, u.userToken, u.toKTUser(), null);
                } else {
                    listener.onLoginResult(false, null, null, (KTError) error);
                }
            }
        });
    }

    /**
     * Ends a login or registration: keeps the user, leaves the page and tells the login pages
     * below, the pages that show the user, and a waiting listener.
     */
    public static void finishLogin(Context context, LoginSettings settings, BaseItemView page) {
        // The user is saved first, then the page leaves and the events go out. The waiting
        // listener is cleared before it is called, so it is answered at most once, and only if a
        // user is set.
        save(context);
        page.exitPage(context, null, null);
        EventBus.post("com.elmetia.notification.account.loginorregister.finish");
        EventBus.post("elmetia.notification.account.loginstatuschanged");
        EventBus.post("elmetia.notification.account.login");
        KTAccountManager.KTLoginListener listener = pendingListener;
        pendingListener = null;
        if (listener != null && isLoggedIn()) {
            listener.onLoginResult(true, currentUser().toKTUser(), null);
        }
    }

    private static UserModel setUser(UserModel u) {
        // loadNewStatus runs before the lock is taken; then the user is published and written to
        // the preferences.
        u.loadNewStatus(AppContext.getContext());
        synchronized (LoginSession.class) {
            user = u;
            restored = true;
        }
        save(AppContext.getContext());
        return u;
    }

    private static void remember(String account, String countryIso) {
        SharedPreferences.Editor editor = PrefsUtil.getEditor(AppContext.getContext());
        editor.putString(KEY_ACCOUNT, account);
        if (countryIso != null) {
            editor.putString(KEY_COUNTRY, countryIso);
        }
        PrefsUtil.apply(editor);
    }

    /**
     * A success result is cast to UserModel and a failure to KTError. The listener must not be
     * null.
     */
    private static KTNetRequestListener loginHandler(final KTAccountManager.KTLoginListener listener) {
        return new KTNetRequestListener() {
            @Override
            public void onNetRequestComplete(KTNetRequest request, boolean success, Object result, Object error) {
                if (success) {
                    UserModel u = setUser((UserModel) result);
                    listener.onLoginResult(true, u.toKTUser(), null);
                } else {
                    listener.onLoginResult(false, null, (KTError) error);
                }
            }
        };
    }
}
