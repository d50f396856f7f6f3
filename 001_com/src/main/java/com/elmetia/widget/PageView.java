package com.elmetia.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * A stack of pages shown in one FrameLayout; only the top page's view is visible.
 * <p>
 * Pages may call back into the stack while being covered, popped or destroyed (BaseItemView's
 * onHide leads to exitPage, which pushes a page that is not on top). The stack is therefore
 * changed before any page is told, opening a page that is already stacked does nothing, and a
 * page being taken off cannot be opened or popped again, nor a destroyed page opened.
 */
public class PageView {
    private final FrameLayout view;
    private final ArrayList<Page> pages = new ArrayList<Page>();
    /**
     * Pages taken off the stack whose close is still running; open and replacePage refuse them, so
     * no callback can put them back.
     */
    private final ArrayList<Page> leaving = new ArrayList<Page>();

    public PageView(Context context) {
        view = new FrameLayout(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getView() {
        return view;
    }

    public Page getCurrentPage() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    public int getPageCount() {
        return pages.size();
    }

    /**
     * Opens the page on top; the page below is paused and hidden. The in animation runs on the
     * page that comes in.
     */
    public void open(Context context, Page page, Animation in, Animation out) {
        if (page == null || page.isDestroyed() || pages.contains(page) || leaving.contains(page)) {
            return;
        }
        Page covered = getCurrentPage();
        // Added before the covered page is told, so a callback from that page sees this one on top
        // and in the stack.
        pages.add(page);
        page.attachTo(this);
        if (covered != null) {
            covered.getRootView().setVisibility(View.GONE);
            covered.onPause(context);
            covered.onHide(context);
        }
        // A page told above may have changed the stack already.
        if (getCurrentPage() == page) {
            show(context, page, in);
        }
    }

    public void push(Context context, Page page) {
        open(context, page, null, null);
    }

    /**
     * Puts the page in the place of the top page, which is hidden and destroyed.
     */
    public void replacePage(Context context, Page page, Animation in, Animation out) {
        if (page == null || page.isDestroyed() || pages.contains(page) || leaving.contains(page)) {
            return;
        }
        Page old = getCurrentPage();
        if (old != null) {
            // Off the stack and marked as leaving before close, so callbacks from its onHide or
            // onDestroy cannot pop or reopen it.
            pages.remove(old);
            leaving.add(old);
        }
        pages.add(page);
        page.attachTo(this);
        if (old != null) {
            close(context, old);
        }
        if (getCurrentPage() == page) {
            show(context, page, in);
        }
    }

    /**
     * Takes the top page off and destroys it; the page below resumes and shows.
     */
    public void pop(Context context, Animation in, Animation out) {
        Page top = getCurrentPage();
        if (top == null) {
            return;
        }
        // Off the stack before close runs, for the same reason as in replacePage.
        pages.remove(top);
        leaving.add(top);
        close(context, top);
        Page next = getCurrentPage();
        // onResume may change the stack; show the page only if it is still on top.
        if (next != null && next != top) {
            next.onResume(context);
            if (getCurrentPage() == next) {
                show(context, next, in);
            }
        }
    }

    /**
     * Destroys every page, the top first.
     */
    public void destroy(Context context) {
        while (!pages.isEmpty()) {
            // Top first; each page is off the stack before it is closed.
            Page page = pages.remove(pages.size() - 1);
            leaving.add(page);
            close(context, page);
        }
        view.removeAllViews();
    }

    /**
     * Makes the page the root and only page, as a tab bar does: the pages over the root are
     * destroyed, the old root is hidden but kept, so its tab can show it again.
     */
    public void showRoot(Context context, Page page) {
        // Pages above the root are destroyed; the root itself is not.
        while (pages.size() > 1) {
            Page top = pages.remove(pages.size() - 1);
            leaving.add(top);
            close(context, top);
        }
        Page root = getCurrentPage();
        if (root == page) {
            // Already the root: shown again only if a tab switch had hidden it.
            if (page.isSuspended()) {
                show(context, page, null);
            }
            return;
        }
        pages.add(page);
        page.attachTo(this);
        if (root != null) {
            // Hidden while the new page is on top, so its exitPage finds it stacked and stays.
            root.getRootView().setVisibility(View.GONE);
            root.onPause(context);
            root.onHide(context);
            // Off the stack but left in the FrameLayout, GONE, with its state; showing it later
            // makes it visible without adding it again.
            pages.remove(root);
        }
        show(context, page, null);
    }

    private void show(Context context, Page page, Animation in) {
        View v = page.getRootView();
        // A view still in the FrameLayout, such as a kept root, is only made visible.
        if (v.getParent() == null) {
            view.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
        v.setVisibility(View.VISIBLE);
        if (in != null) {
            v.startAnimation(in);
        }
        page.onShow(context);
    }

    private void close(Context context, Page page) {
        // onHide only for a page still showing, so a covered page is not hidden twice.
        if (!page.isSuspended()) {
            page.onHide(context);
        }
        page.onDestroy(context);
        view.removeView(page.getRootView());
        // Leaves the leaving list last; by now it is destroyed, so open still refuses it.
        leaving.remove(page);
    }
}
