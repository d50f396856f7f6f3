package com.elmetia.tools;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Patterns;

import com.kryptanium.util.PrefsUtil;
import com.elmetia.core.AppContext;
import com.elmetia.login.LoginSession;
import com.elmetia.model.UserModel;
import com.elmetia.res.R;
import com.elmetia.res.ResourceIds;

import java.text.NumberFormat;

/**
 * Input rules, counters kept in preferences, and formatting shared by the community pages.
 */
public final class Tools {

    /** The pending friend request count lives where FriendListPage reads it: per user, as a string. */
    private static final String REQUEST_PREFS = "rms_community_datacache_type";
    /**
     * Every read and write appends the user id, so each account keeps its own count.
     */
    private static final String REQUEST_COUNT_KEY = "rms_community_datacache_name_friendship_request_count";
    private static final String READ_REQUEST_KEY = "read_request_count";
    private static final String LAST_SNS_KEY = "last_sns_name";
    private static final long DOUBLE_CLICK_MS = 500;

    private static long lastClickTime;

    private Tools() {
    }

    /**
     * The SNS the player last logged in with (CoreManager.onSnsLoginSuccess stores it), or null.
     */
    public static String getLastSnsName() {
        return PrefsUtil.getPreferences(AppContext.getContext()).getString(LAST_SNS_KEY, null);
    }

    /**
     * Length with every character outside ASCII counted twice, e.g. "ab" is 2 and two CJK
     * characters are 4. Null counts as 0.
     */
    public static int getTextLength(String text) {
        if (text == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            // Each char below 128 counts 1 and any other counts 2, so a character outside the BMP,
            // being two chars, counts 4.
            length += text.charAt(i) < 128 ? 1 : 2;
        }
        return length;
    }

    /**
     * A verification code is digits only; otherwise a toast says so.
     */
    public static boolean isValidVerifyCode(Context context, String code) {
        if (!TextUtils.isEmpty(code) && TextUtils.isDigitsOnly(code)) {
            return true;
        }
        AppUtils.showToast(R.string.verify_code_invalid);
        return false;
    }

    /**
     * A password is 6 to 18 characters of letters, digits or underscore; otherwise a toast tells
     * which rule failed.
     */
    public static boolean isValidPassword(Context context, String password) {
        if (TextUtils.isEmpty(password)) {
            AppUtils.showToast(ResourceIds.StringRes.passwordEmpty);
            return false;
        }
        // Length is checked before the allowed characters, so ten CJK characters count 20 and get
        // the length message.
        int length = getTextLength(password);
        if (length < 6 || length > 18) {
            AppUtils.showToast(String.format(context.getString(ResourceIds.StringRes.passwordLengthFormat), 6, 18));
            return false;
        }
        if (!password.matches("^[a-zA-Z0-9_]+$")) {
            AppUtils.showToast(ResourceIds.StringRes.passwordInvalidChars);
            return false;
        }
        return true;
    }

    /**
     * True when called again within half a second of the last call that returned false.
     */
    public static boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // Zero means no click yet. The time is shared by every caller in the process, so a click
        // on one view can mute a quick click on another.
        if (lastClickTime != 0 && now - lastClickTime < DOUBLE_CLICK_MS) {
            return true;
        }
        // Only accepted clicks move the mark, so taps 400 ms apart are accepted every other time.
        lastClickTime = now;
        return false;
    }

    /**
     * How many friend requests the player has already seen, per user.
     */
    public static int getReadRequestCount(Context context) {
        return PrefsUtil.getPreferences(context).getInt(READ_REQUEST_KEY + userId(), 0);
    }

    public static void setReadRequestCount(Context context, int count) {
        SharedPreferences.Editor editor = PrefsUtil.getEditor(context);
        editor.putInt(READ_REQUEST_KEY + userId(), count);
        PrefsUtil.apply(editor);
    }

    /**
     * The saved count of pending friend requests, per user.
     */
    public static int getFriendRequestCount(Context context) {
        // The setter always stores a plain number; any other text under this key makes parseInt
        // throw.
        String value = PrefsUtil.getString(context, REQUEST_PREFS, REQUEST_COUNT_KEY + userId(), "0");
        return Integer.parseInt(value);
    }

    /**
     * Negative counts are stored as 0.
     */
    public static void setFriendRequestCount(Context context, int count) {
        // Writes the same file and key that getFriendRequestCount reads.
        context.getSharedPreferences(REQUEST_PREFS, Context.MODE_PRIVATE).edit()
                .putString(REQUEST_COUNT_KEY + userId(), String.valueOf(Math.max(0, count))).apply();
    }

    /**
     * "Just now", "5 minutes ago", "yesterday" or a date, in the device's language.
     */
    public static String formatTime(Context context, long timeMillis) {
        // Minutes are the smallest unit, and a future time reads as "in ...".
        return DateUtils.getRelativeTimeSpanString(timeMillis, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }

    /**
     * The count with the locale's digit grouping, e.g. 12345 as "12,345".
     */
    public static String formatCount(Context context, int count) {
        // Follows the context's configured locale rather than the default Locale.
        return NumberFormat.getIntegerInstance(context.getResources().getConfiguration().locale).format(count);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service counts as offline instead of throwing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The first e-mail account on the device, or null when there is none.
     */
    public static String getDeviceAccount() {
        Account[] accounts = AccountManager.get(AppContext.getContext()).getAccounts();
        for (Account account : accounts) {
            // Accounts are tried in the order AccountManager returns them; names that are not
            // e-mail addresses are skipped.
            if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                return account.name;
            }
        }
        return null;
    }

    private static String userId() {
        UserModel user = LoginSession.currentUser();
        // Logged out gives "", so all those reads and writes share the bare key.
        return user == null ? "" : user.userId;
    }
}
