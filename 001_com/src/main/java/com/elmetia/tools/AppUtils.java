package com.elmetia.tools;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.elmetia.core.AppContext;
import com.elmetia.open.KTError;

/**
 * Toasts, links and small checks for the community pages; toasts go through the host context.
 */
public final class AppUtils {

    private AppUtils() {
    }

    public static void showToast(int resId) {
        Context context = AppContext.getContext();
        // Relies on the context AppContext keeps, which ElmeTia.init sets.
        showToast(context.getString(resId));
    }

    public static void showToast(String text) {
        Toast.makeText(AppContext.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the url in the browser, from the host context.
     */
    public static void openUrl(String url) {
        Context context = AppContext.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The host context may not be an activity, and starting an activity from a non-activity
        // context requires this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Large and extra-large screens count as tablets; small and normal do not.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * True for null, empty or whitespace only.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isEmpty(String text) {
        // Unlike isBlank, "  " is not empty here.
        return TextUtils.isEmpty(text);
    }

    /**
     * The error handed to listeners when the feature is switched off.
     */
    public static KTError getDefaultError() {
        // A new instance on each call, with the same code and text that NetRequestFactory.execute
        // uses.
        return new KTError(-1, "Feature is disabled");
    }
}
