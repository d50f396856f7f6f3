/*
 * Lets the content be pulled down to reveal a spinner header and trigger a refresh. The header
 * sits at child index 0 with height 0, and the content child is at index 1. onInterceptTouchEvent
 * watches moves and takes over the gesture once isPullStart holds. onTouchEvent then sets the
 * header to half the finger travel, capped at twice refreshHeight. On release, a header at least
 * refreshHeight tall calls startRefresh, and a shorter one collapses. The refreshing and dragging
 * flags are shared by both touch handlers and by startRefresh and stopRefresh.
 */
package com.elmetia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A vertical layout whose content (its child from the layout file) can be pulled down while it is
 * scrolled to the top. A pull past the header's height, or startRefresh, shows a spinner above the
 * content and calls the RefreshListener; stopRefresh hides it again.
 */
public class PullRefreshView extends LinearLayout {

    public interface RefreshListener {
        void onRefresh(Context context);
    }

    /**
     * Header size in dp; converted to pixels as refreshHeight, which is both the pull threshold
     * and the height the header keeps while refreshing.
     */
    private static final int HEADER_DP = 48;

    private final FrameLayout header;
    private final int refreshHeight;
    private final int touchSlop;
    private RefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private float startY;

    public PullRefreshView(Context context) {
        this(context, null);
    }

    public PullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // For example, at density 2.0 this gives 96 px, and the spinner below is then 72 px
        // square.
        refreshHeight = (int) (HEADER_DP * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new FrameLayout(context);
        ProgressBar spinner = new ProgressBar(context);
        header.addView(spinner, new FrameLayout.LayoutParams(refreshHeight * 3 / 4, refreshHeight * 3 / 4, Gravity.CENTER));
        // Index 0 keeps the header above the child inflated from the layout, which contentAtTop
        // expects at index 1; height 0 keeps it hidden until a pull.
        addView(header, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the spinner and asks the listener to refresh, unless a refresh is already running.
     */
    public void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        setHeaderHeight(refreshHeight);
        if (listener != null) {
            // The listener runs before startRefresh returns; after a release it runs on the thread
            // delivering touch events.
            listener.onRefresh(getContext());
        }
    }

    public void stopRefresh() {
        // Also fine to call when no refresh is running; it just collapses the header and ends any
        // drag.
        refreshing = false;
        dragging = false;
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        LayoutParams lp = (LayoutParams) header.getLayoutParams();
        // Skipping unchanged heights avoids a new layout pass on move events that leave the height
        // the same, such as every move past the cap.
        if (lp.height != height) {
            lp.height = height;
            header.setLayoutParams(lp);
        }
    }

    /**
     * True when the content cannot scroll further up, so a downward drag is a pull.
     */
    private boolean contentAtTop() {
        // With no content child, any downward drag counts as starting at the top.
        View content = getChildCount() > 1 ? getChildAt(1) : null;
        return content == null || !content.canScrollVertically(-1);
    }

    private boolean isPullStart(MotionEvent ev) {
        // Only a downward travel of more than touchSlop from startY qualifies, so taps, upward
        // drags and small jitters pass to the content, and no pull starts while refreshing.
        return !refreshing && ev.getY() - startY > touchSlop && contentAtTop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Recorded here because, once a child takes the DOWN, onTouchEvent does not see
                // it.
                startY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && isPullStart(ev)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the child, which receives
        // ACTION_CANCEL, and later events go to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                // Claiming DOWN keeps the following events coming here when no child took the
                // touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && isPullStart(ev)) {
                    dragging = true;
                }
                if (dragging) {
                    // Half the travel, so the header grows slower than the finger. With
                    // refreshHeight 96, a 250 px drag gives 125, under the 192 cap; a 150 px drag
                    // gives 75.
                    int pulled = (int) Math.max(0, (ev.getY() - startY) / 2);
                    setHeaderHeight(Math.min(pulled, refreshHeight * 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Continuing the example, a header of 125 is at least 96 and starts a refresh,
                    // while 75 falls short and collapses to 0.
                    if (header.getLayoutParams().height >= refreshHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
