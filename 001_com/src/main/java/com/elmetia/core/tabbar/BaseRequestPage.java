package com.elmetia.core.tabbar;

import android.view.animation.Animation;

import com.elmetia.core.AppContext;
import com.elmetia.net.defaults.NetRequestFactory;
import com.elmetia.widget.PageView;
import com.elmetia.widget.Page;

import java.util.ArrayList;

/**
 * Not a page itself: loads what decides which page a container shows, then shows it there or
 * pushes it on the root PageView. Requests still running are cancelled by release.
 */
public abstract class BaseRequestPage {
    private PageView rootView;
    private PageView container;
    private final ArrayList<Integer> requestTags = new ArrayList<Integer>();

    public BaseRequestPage(PageView rootView, PageView container) {
        this.rootView = rootView;
        this.container = container;
    }

    protected abstract void loadContent();

    public void load() {
        loadContent();
    }

    /**
     * Mode 1 puts the page in place of the container's top page; any other mode opens it over it.
     */
    protected void showPage(Page page, Animation in, Animation out, int mode) {
        // After release both views are null, so a reply that arrives late shows nothing.
        if (container == null) {
            return;
        }
        // Any mode but 1 opens the page over the container's top page.
        if (mode == 1) {
            container.replacePage(AppContext.getContext(), page, in, out);
        } else {
            container.open(AppContext.getContext(), page, in, out);
        }
    }

    protected void pushPage(Page page, Animation in, Animation out) {
        if (rootView != null) {
            rootView.open(AppContext.getContext(), page, in, out);
        }
    }

    /**
     * Every tag added is cancelled on release, finished requests included.
     */
    protected void addRequest(int tag) {
        requestTags.add(tag);
    }

    public void release() {
        for (Integer tag : requestTags) {
            NetRequestFactory.cancel(tag);
        }
        // Cleared, so a second release cancels nothing.
        requestTags.clear();
        rootView = null;
        container = null;
    }
}
