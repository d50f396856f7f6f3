/*
 * Builds a popup of share icons. create makes a horizontal row, wraps it in a focusable popup, and
 * adds one square icon for each plugin that KTSNS reports as supporting "postStatus" in the
 * player's region. Each icon dims while pressed. A click dismisses the popup and then passes the
 * plugin name and the given params to ShareHelper.share.
 */
package com.elmetia.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.kryptanium.plugin.KTPlugin;
import com.kryptanium.plugin.sns.KTSNS;
import com.elmetia.core.RegionHelper;
import com.elmetia.share.ShareParams;
import com.elmetia.share.ShareHelper;

import java.util.ArrayList;

/**
 * A row of SNS icons, one per plugin that can post a status in the player's region. Tapping one
 * shares the params through that network and closes the popup.
 */
public class SharePopup extends PopupWindow {
    private static final int BACKGROUND = 0xEE333333;

    private SharePopup(View content, int width, int height) {
        // The last argument makes the popup focusable, so it takes key and touch input while
        // shown.
        super(content, width, height, true);
        // A background drawable is set together with outside-touchable so that a touch outside the
        // popup dismisses it.
        setBackgroundDrawable(new ColorDrawable(BACKGROUND));
        setOutsideTouchable(true);
    }

    public static SharePopup create(Context context, int width, int height, final ShareParams params) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        final SharePopup popup = new SharePopup(row, width, height);
        // Region 0 maps to "China" and every other value to "International", the two region
        // strings that plugins check.
        String region = RegionHelper.getRegion() == 0 ? "China" : "International";
        ArrayList<KTPlugin> plugins = KTSNS.pluginsWithActionSupported(context, "postStatus", region);
        // A null or empty plugin list leaves the row empty, but the popup is still returned.
        if (plugins != null) {
            for (KTPlugin plugin : plugins) {
                final String sns = plugin.getName(context);
                ImageView icon = new ImageView(context);
                icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Padding is one eighth of the cell on each side; with height 80 that is 10 px,
                // leaving a 60 px area for the icon.
                icon.setPadding(height / 8, height / 8, height / 8, height / 8);
                icon.setImageDrawable(KTSNS.localizedIcon(context, sns, "medium", null));
                icon.setContentDescription(KTSNS.localizedName(context, sns, null));
                icon.setOnTouchListener(new PressTouchListener());
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissed before sharing, so the popup is closed whatever the share call
                        // does.
                        popup.dismiss();
                        ShareHelper.share(sns, sns, null, params);
                    }
                });
                // Each cell is height by height; the row's width is whatever the caller passed and
                // is not adjusted to the icon count.
                row.addView(icon, new LinearLayout.LayoutParams(height, height));
            }
        }
        return popup;
    }
}
