/*
 * Holds two view helpers: one hides the soft keyboard for a view's window, and one converts dp to
 * whole pixels using the screen's display metrics.
 */
package com.kryptanium.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtil {
    private KeyboardUtil() {
    }

    /**
     * Hides the soft keyboard of the window the view is in; a null view does nothing.
     */
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        // The view's context supplies the input method service, so no separate Context is needed.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static int dipToPx(Context context, float dip) {
        // applyDimension multiplies dp by the density, and the cast drops the fraction: 10 dp at
        // 1.5 gives 15 px, and 10.5 dp gives 15.75, which becomes 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }
}
