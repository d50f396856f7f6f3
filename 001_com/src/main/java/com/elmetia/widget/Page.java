package com.elmetia.widget;

import android.content.Context;
import android.view.View;

/**
 * A page controller (not a View): builds its root view on first use and receives the lifecycle
 * calls of the PageView it is opened on. A page is suspended until shown, and again while
 * covered or hidden.
 */
public abstract class Page {
    private final Context context;
    private View rootView;
    private boolean creating;
    private PageView navigator;
    /**
     * True until the first onShow. PageView reads it to decide whether a page still needs onHide,
     * or needs showing again.
     */
    private boolean suspended = true;
    private boolean destroyed;

    public Page(Context context) {
        this.context = context;
    }

    public View getRootView() {
        if (rootView == null && !creating) {
            // Null while onCreateView runs (a tab strip selects its first tab from there);
            // assigned before onViewCreated, so lookups through getRootView work from there on.
            creating = true;
            rootView = onCreateView(context);
            creating = false;
            onViewCreated(context, rootView);
        }
        return rootView;
    }

    public PageView getNavigator() {
        return navigator;
    }

    /**
     * Set only by PageView when the page goes on its stack.
     */
    void attachTo(PageView navigator) {
        this.navigator = navigator;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public boolean isSuspended() {
        return suspended;
    }

    protected abstract View onCreateView(Context context);

    protected void onViewCreated(Context context, View rootView) {
    }

    /**
     * The page has come on top and shows.
     */
    public void onShow(Context context) {
        // Overrides of onShow, onHide, onPause and onDestroy must call super, or isSuspended goes
        // stale and PageView skips or repeats calls.
        suspended = false;
    }

    /**
     * The page no longer shows: covered by another page, or taken off its PageView.
     */
    public void onHide(Context context) {
        suspended = true;
    }

    /**
     * Another page is opened over this one.
     */
    public void onPause(Context context) {
        suspended = true;
    }

    /**
     * The page over this one was closed; onShow follows.
     */
    public void onResume(Context context) {
    }

    public void onDestroy(Context context) {
        suspended = true;
        // Stays set, so PageView never opens this page again.
        destroyed = true;
        onRecycle();
    }

    /**
     * Called last when the page is destroyed.
     */
    public void onRecycle() {
    }
}
