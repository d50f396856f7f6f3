package com.elmetia.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.kryptanium.event.Event;
import com.kryptanium.event.EventBus;
import com.kryptanium.util.KTLog;
import com.kryptanium.util.KeyboardUtil;
import com.elmetia.analytics.Analytics;
import com.elmetia.community.moregame.MoreGamePage;
import com.elmetia.core.CardAdapter;
import com.elmetia.core.CoreSettings;
import com.elmetia.core.tabbar.ActionRouter;
import com.elmetia.net.defaults.NetRequestFactory;
import com.elmetia.res.ResourceIds;
import com.elmetia.widget.PageView;
import com.elmetia.widget.Page;
import com.elmetia.widget.PressTouchListener;
import com.elmetia.widget.PullRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;

/**
 * Base for pages with an optional header. Events that arrive while the page is suspended are
 * queued and replayed in order by onShow; ids 1000, 2000 and 3000 mark the header, the outer root
 * and the MoreGame button.
 */
public abstract class BaseItemView extends Page implements Handler.Callback, View.OnClickListener, PullRefreshView.RefreshListener, Observer {
    private boolean paused;
    private Context context;
    private Intent intent;
    private Handler handler;
    protected ArrayList<Event> pendingUpdates;
    private ArrayList<Integer> requestTags;
    protected boolean reuseView;
    private PageView navigator;
    private ArrayList<PageView> containers;

    public BaseItemView(Context context) {
        super(context);
        this.context = context;
    }

    public BaseItemView(Context context, Intent intent) {
        this(context, intent, null);
    }

    public BaseItemView(Context context, boolean reuseView) {
        this(context);
        this.reuseView = reuseView;
    }

    public BaseItemView(Context context, Intent intent, HashMap<String, Object> data) {
        super(context);
        this.context = context;
        this.intent = intent;
    }

    protected int getStyle() {
        return 0;
    }

    protected abstract int getLayoutId();

    public void hideKeyboard() {
        KeyboardUtil.hideKeyboard(getRootView());
    }


    /**
     * Bind some views to OnClickListener so that we may capture the on triggered by those views.
     * All these views are defined as getClickViewIds()
     *
     * @param view The root view to search the target views. In most cases, this is the view that is loaded from the
     *             layout or generated from onCreateView()
     * @see #getClickViewIds()
     */
    private void bindClickListeners(View view) {
        int[] ids = getClickViewIds();
        if (ids != null) {
            for (int id : ids) {
                View v = view.findViewById(id);
                if (v != null) {
                    v.setOnClickListener(this);
                    v.setOnTouchListener(new PressTouchListener());
                }
            }
        }
    }

    private void clearCustomClickListeners() {
        View view = getContentView();
        if (view != null) {
            View v = view.findViewById(ResourceIds.IdRes.headerLeftButton);
            if (v != null) {
                v.setOnTouchListener(null);
                v.setOnClickListener(null);
            }

            v = view.findViewById(ResourceIds.IdRes.headerMiddleButton);
            if (v != null) {
                v.setOnTouchListener(null);
                v.setOnClickListener(null);
            }

            v = view.findViewById(ResourceIds.IdRes.headerRightButton);
            if (v != null) {
                v.setOnTouchListener(null);
                v.setOnClickListener(null);
            }
        }
    }

    protected void onDataUpdated(Event notice) {

    }

    protected int[] getClickViewIds() {
        return null;
    }

    /**
     * Get the identifies of all AdapterViews (e.g. GridView, ListView) that are backed by ElmeTia Adapter. This is
     * useful for release the cached memory used by the Adapter when the page is destroyed.
     *
     * @return the array of the resource identifies
     */
    public int[] getAdapterViewIds() {
        return null;
    }

    /**
     * Creates the content view by inflating the layout
     * returned from getLayoutId(). If that id is 0, the
     * view comes from createContentViewWithoutLayout() instead.
     *
     * @see #getLayoutId()
     */
    protected View createContentView(Context context) {
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            // The context must be an Activity, because its inflater is used; the view is inflated
            // without a parent.
            return ((Activity) context).getLayoutInflater().inflate(layoutId, null);
        }

        // With a layout id of 0, createContentViewWithoutLayout must be overridden, since
        // onCreateView sets an id on the result without checking for null.
        return createContentViewWithoutLayout(context);
    }

    protected View createContentViewWithoutLayout(Context context) {
        return null;
    }

    /**
     * If SDK is configured to display MoreGame button, addMoreGameButton is invoked by onViewCreated to add MoreGame
     * button
     *
     * @param view The root view
     */
    protected void addMoreGameButton(View view) {
        // This is the same condition under which onCreateView wraps the content in a FrameLayout,
        // so the button is added as a FrameLayout child over the content.
        if (!CoreSettings.moreGameEnabled || getExtraParams() == null) {
            return;
        }
        ViewGroup root = (ViewGroup) view;
        Context hostContext = getHostContext();
        View btn = ((Activity) hostContext).getLayoutInflater().inflate(ResourceIds.LayoutRes.moreGameButton, root, false);
        // 3000 is the id of the MoreGame button
        btn.setId(3000);
        // Added as the last child, so it is drawn above the content.
        root.addView(btn);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Context context = getHostContext();
                Analytics.track(context, "elmetia_community_more_game_click", null);
                MoreGamePage page = new MoreGamePage(context, null);
                // shouldPush drops this when the top page is already a MoreGamePage.
                pushPage(context, page);
            }
        });

        btn.setOnTouchListener(new PressTouchListener());
    }

    protected PullRefreshView getPullRefreshView() {
        View rootView = getRootView();
        return (PullRefreshView) rootView.findViewById(ResourceIds.IdRes.pullRefreshView);
    }

    /**
     * Returns the page's root (id 2000), so views of the header and of the content are found
     * through it.
     */
    protected View getContentView() {
        View rootView = getRootView();
        return rootView.findViewById(2000);
    }

    protected View createHeaderView(Context context) {
        return null;
    }

    /**
     * Result is either the content alone or a vertical LinearLayout of [header(1000), content],
     * optionally wrapped in a FrameLayout for the MoreGame button; whichever is outermost gets id
     * 2000.
     */
    @Override
    protected View onCreateView(Context context) {
        View contentView = null;
        View headerView = createHeaderView(context);
        if (headerView != null) {
            headerView.setId(1000);
            LinearLayout root = new LinearLayout(context);
            root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            root.setOrientation(LinearLayout.VERTICAL);
            root.addView(headerView);

            View content = createContentView(context);
            root.addView(content);
            contentView = root;
        } else {
            contentView = createContentView(context);
        }

        if (CoreSettings.moreGameEnabled) {
            Hashtable<String, Object> params = getExtraParams();
            if (params != null) {
                FrameLayout root = new FrameLayout(context);
                root.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                root.addView(contentView);
                contentView = root;
            }
        }
        contentView.setId(2000);
        return contentView;
    }

    /**
     * Rebuilds only the header, and only if one exists. If the new header is null, the old one is
     * just removed.
     */
    protected void replaceContentView() {
        View headerView = getRootView().findViewById(1000);
        if (headerView != null) {
            ViewGroup root = (ViewGroup) getRootView();
            // With the MoreGame wrapper, the header's parent is the FrameLayout's first child, the
            // LinearLayout.
            if (root instanceof FrameLayout) {
                root = (ViewGroup) root.getChildAt(0);
            }
            root.removeView(headerView);
            View newHeaderView = createHeaderView(getHostContext());
            if (newHeaderView != null) {
                newHeaderView.setId(1000);
                // Index 0 keeps the header above the content.
                root.addView(newHeaderView, 0);
            }
        }
    }

    protected Hashtable<String, Object> getExtraParams() {
        return null;
    }

    protected void onContentReady(Context context, View rootView, int style) {

    }

    /**
     * Listeners and the MoreGame button are set up before onContentReady, so subclasses see a
     * fully wired view.
     */
    @Override
    protected void onViewCreated(Context context, View rootView) {
        super.onViewCreated(context, rootView);
        hideKeyboard();
        PullRefreshView refreshView = getPullRefreshView();
        if (refreshView != null) {
            refreshView.setRefreshListener(this);
        }
        bindClickListeners(rootView);
        if (CoreSettings.moreGameEnabled) {
            addMoreGameButton(rootView);
        }
        onContentReady(context, rootView, getStyle());
    }

    @Override
    public void onDestroy(Context context) {
        // Unregistered first, so no new events arrive during teardown.
        EventBus.unregister(this);
        // Re-enables ActionRouter if this page disabled it; otherwise routing would stay off after
        // the page is gone.
        resume();
        this.hideKeyboard();

        PullRefreshView refreshView = getPullRefreshView();
        if (refreshView != null) {
            refreshView.setRefreshListener(null);
        }

        // unbind click listeners bind to the views
        int[] ids = getClickViewIds();
        if (ids != null) {
            int count = ids.length;
            for (int i = 0; i < count; i++) {
                View v = getRootView().findViewById(ids[i]);
                if (v != null) {
                    v.setOnClickListener(null);
                    v.setOnTouchListener(null);
                }
            }
        }
        clearCustomClickListeners();

        // Same condition as addMoreGameButton, so id 3000 is looked up only when the button was
        // added.
        if (CoreSettings.moreGameEnabled && getExtraParams() != null) {
            View moreGame = getRootView().findViewById(3000);
            if (moreGame != null) {
                moreGame.setOnClickListener(null);
            }
        }

        // Rlease the adapter hold by the AdapterViews
        int[] adapterViewIds = getAdapterViewIds();
        if (adapterViewIds != null) {
            int count = adapterViewIds.length;
            for (int i = 0; i < count; i++) {
                AdapterView adapterView = (AdapterView) getRootView().findViewById(
                        adapterViewIds[i]);
                if (adapterView != null) {
                    CardAdapter cardAdapter = CardAdapter.from(adapterView);
                    if (cardAdapter != null) {
                        cardAdapter.release();
                    }
                    adapterView.setAdapter(null);
                }
            }
        }

        // clear all the pending updates
        if (pendingUpdates != null) {
            // Locked on the list itself, like update and flushPendingUpdates.
            synchronized (pendingUpdates) {
                pendingUpdates.clear();
            }
            pendingUpdates = null;
        }
        // Cancel unfinished requests
        if (requestTags != null) {
            synchronized (requestTags) {
                for (Integer tag : requestTags) {
                    // Cancels every request registered through addRequestTag.
                    NetRequestFactory.cancel(tag);

                    if (KTLog.isLogOn()) {
                        String className = BaseItemView.this.getClass().getSimpleName();
                        KTLog.v(className,
                                "KTNet-CancelFromController(tag=" + tag + ",thread="
                                        + Thread.currentThread().getName() + ")");
                    }
                }
            }
        }
        if (containers != null) {
            for (PageView container : containers) {
                container.destroy(context);
            }
            containers = null;
        }
        super.onDestroy(context);
    }

    @Override
    public void onShow(Context context) {
        super.onShow(context);
        // Replays events queued while the page was suspended.
        flushPendingUpdates();
        if (containers != null) {
            for (PageView container : containers) {
                Page page = container.getCurrentPage();
                if (page != null && page.isSuspended()) {
                    page.onResume(context);
                    page.onShow(context);
                }
            }
        }
    }

    @Override
    public void onHide(Context context) {
        super.onHide(context);
        onLeave(context);
    }

    /**
     * Registers a PageView shown inside this page: its top page is paused and resumed with this
     * page, and all its pages are destroyed with it.
     */
    protected void addContainer(PageView container) {
        if (containers == null) {
            containers = new ArrayList<PageView>();
        }
        containers.add(container);
    }

    /**
     * The innermost page stack shown in this page that has a page open over its root, or null.
     */
    public PageView getOpenStack() {
        if (containers != null) {
            for (PageView container : containers) {
                Page page = container.getCurrentPage();
                PageView inner = page instanceof BaseItemView ? ((BaseItemView) page).getOpenStack() : null;
                if (inner != null) {
                    return inner;
                }
                if (container.getPageCount() > 1) {
                    return container;
                }
            }
        }
        return null;
    }

    /**
     * Options for the page from ActionRouter; no option changes a page yet.
     */
    protected void applyOptions(Object options) {
    }

    protected void showLoading() {
        ActionRouter.showLoading();
    }

    protected void hideLoading() {
        ActionRouter.hideLoading();
    }

    @Override
    public void onRefresh(Context context) {
    }

    /**
     * The action bar's left button: leaves the page.
     */
    public void onLeftButtonClick(Context context) {
        exitPage(context, null, null);
    }

    public void onRightButtonClick(Context context) {
    }

    /**
     * Push a page into navigation controller that hosts current controller
     *
     * @param c The context to start the navigation page
     * @param p The page to display in the navigation controller
     */
    public void pushPage(Context c, Page p) {
        if (shouldPush(p)) {
            currentNavigator().open(c, p, null, null);
        }
    }

    public void openPage(Context c, Page p) {
        if (shouldPush(p)) {
            currentNavigator().open(c, p, null, null);
        }
    }

    public void openPage(Page p) {
        if (shouldPush(p)) {
            currentNavigator().open(getHostContext(), p, null, null);
        }
    }

    /**
     * Pops when this page is on top of its navigator; otherwise pushes it. Without a navigator
     * nothing happens.
     */
    public void exitPage(Context c, Animation pushAnimation, Animation popAnimation) {
        PageView parent = getNavigator();
        if (parent != null) {
            if (parent.getCurrentPage() == this) {
                parent.pop(c, pushAnimation, popAnimation);
            } else {
                parent.push(c, this);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        return false;
    }

    protected void addRequestTag(int tag) {
        // Locking on this keeps two first calls from each creating a list.
        synchronized (this) {
            if (requestTags == null) {
                requestTags = new ArrayList<Integer>();
            }
            requestTags.add(tag);
        }
    }

    protected Context getHostContext() {
        return context;
    }

    public void pause() {
        paused = true;
        ActionRouter.disable();
    }

    public void resume() {
        // The flag makes resume a no-op unless pause ran, so ActionRouter is only enabled by the
        // page that disabled it.
        if (paused) {
            ActionRouter.enable();
            paused = false;
        }
    }

    public void onLeave(Context c) {
        exitPage(c, null, null);
    }

    public void onEnter(Context c) {
        exitPage(c, null, null);
    }

    protected Handler getHandler() {
        if (handler == null) {
            // Messages are handled on the main thread through handleMessage below; its false
            // return hands them to the Handler's own empty handleMessage.
            handler = new Handler(Looper.getMainLooper(), this);
        }
        return handler;
    }

    public void setNavigator(PageView parent) {
        this.navigator = parent;
    }

    private PageView currentNavigator() {
        // A navigator set through setNavigator takes precedence over getNavigator().
        return navigator != null ? navigator : getNavigator();
    }

    @Override
    public void onPause(Context context) {
        hideKeyboard();
        super.onPause(context);
        if (containers != null) {
            for (PageView container : containers) {
                Page page = container.getCurrentPage();
                if (page != null && !page.isSuspended()) {
                    page.onPause(context);
                }
            }
        }
    }

    @Override
    public void onRecycle() {

    }

    @Override
    public void update(Observable observable, Object data) {
        // Ignores events after destroy and any data that is not an Event.
        if (isDestroyed() || data == null || !(data instanceof Event)) {
            return;
        }
        Event n = (Event) data;
        // While suspended, events are queued instead of delivered, and are replayed by onShow.
        if (isSuspended()) {
            if (pendingUpdates == null) {
                pendingUpdates = new ArrayList<Event>();
            }
            synchronized (pendingUpdates) {
                pendingUpdates.add(n);
            }
        } else {
            onDataUpdated(n);
        }
    }

    private void flushPendingUpdates() {
        if (pendingUpdates != null) {
            synchronized (pendingUpdates) {
                // A copy, since a replayed event may hide the page again and queue new events.
                ArrayList<Event> replayed = new ArrayList<Event>(pendingUpdates);
                for (Event n : replayed) {
                    // onDataUpdated may destroy the page, so delivery stops at that point.
                    if (isDestroyed()) {
                        break;
                    }
                    onDataUpdated(n);
                }
                // The replayed events are dropped only after a full replay by a page that is still
                // alive.
                if (!isDestroyed()) {
                    pendingUpdates.removeAll(replayed);
                }
            }
        }
    }

    /**
     * Returns false for null, and false when the navigator's top page has the same class as the
     * one given, so a page type is never stacked twice in a row. It returns false when there is no
     * navigator.
     */
    private boolean shouldPush(Page controller) {
        if (controller != null) {
            PageView nav = currentNavigator();
            if (nav != null) {
                Page currentPage = nav.getCurrentPage();
                if (currentPage != null) {
                    if (currentPage.getClass() == controller.getClass()) {
                        return false;
                    }
                }
            }

            return nav != null;
        }

        return false;
    }
}
