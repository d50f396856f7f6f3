/*
 * Keeps the ordered TabItem list for the panel's tab bar. addTab links each item back to this bar
 * and places its view in the container, and selectTab or activateTab marks the given item
 * selected, clears every other one and activates it. layoutTabs divides the bar's length evenly
 * among the tabs. setContainer must run before addTab for the views to be added. Adding, selecting
 * and activating synchronize on the bar; findTab, layoutTabs and clearTabs do not.
 */
package com.elmetia.core.tabbar;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elmetia.res.R;

import java.util.ArrayList;

public class TabBar {
    private ViewGroup container;
    /**
     * Insertion order is both the display order and the order that layoutTabs and findTab walk.
     */
    private ArrayList<TabItem> tabs;

    public TabBar() {
        tabs = new ArrayList<TabItem>();
    }

    /**
     * Each item is released before the list is emptied; views already in the container are not
     * removed here.
     */
    public void clearTabs() {
        for (TabItem item : tabs) {
            item.release();
        }
        tabs.clear();
    }

    public void selectTab(int tabId) {
        synchronized (this) {
            TabItem item = findTab(tabId);
            if (item != null) {
                activateTab(item);
            }
        }
    }
    
    public void layoutTabs(Context context) {
        Context c = com.elmetia.core.AppContext.getContext();
        // Orientation comes from the application context, while the padding below comes from the
        // context passed in.
        boolean landscape = c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        if (container != null) {
            ViewGroup.LayoutParams params = container.getLayoutParams();
            // A landscape bar runs vertically, so its height is set; in portrait its width is set.
            if (landscape) {
                params.height = CoreUtils
                        .getContentHeight();
            } else {
                params.width = CoreUtils
                        .getContentWidth();
            }
            container.setLayoutParams(params);
        }


        Resources res = context.getResources();
        int limit = landscape ? CoreUtils.getContentHeight()
                : CoreUtils.getContentWidth();
        final int padding = res.getDimensionPixelSize(R.dimen.tab_bar_padding);
        int size = tabs.size();
        if (size > 0) {
            // Each tab gets an equal share after padding on both ends. For example, a limit of
            // 720, padding of 20 and 4 tabs give 170 each, and integer division drops any
            // remainder. Each tab view must carry LinearLayout params.
            int tabSize = (limit - (padding * 2)) / size;
            for (TabItem tabitem : tabs) {
                View tab = tabitem.getView();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tab
                        .getLayoutParams();
                if (landscape) {
                    params.height = tabSize;
                } else {
                    params.width = tabSize;
                }
                tab.setLayoutParams(params);
            }
        }
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void addTab(TabItem item) {
        synchronized (this) {
            // Null items and items already in the list (by equals) are ignored.
            if (item != null && !tabs.contains(item)) {
                item.tabBar = this;
                tabs.add(item);
                if (container != null) {
                    container.addView(item.getView());
                }
            }
        }
    }

    /**
     * Linear search that returns the first match, or null for an unknown id.
     */
    public TabItem findTab(int id) {
        if (tabs != null) {
            for (TabItem item : tabs) {
                if (item.getId() == id) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * item must not be null, because it is activated after the loop.
     */
    public void activateTab(TabItem item) {
        synchronized (this) {
            for (TabItem controlItem : tabs) {
                controlItem.setSelected(item == controlItem);
            }
            item.activate();
        }
    }

}
