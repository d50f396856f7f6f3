/*
 * Hosts the community tab bar: a topic tab that fills a PageView with a TopicListPage for the
 * chosen category, and an optional friend activity tab handled by a FriendActivityView built on
 * the same PageView. TabbarFactory callbacks drive the flow. Selecting the topic tab installs a
 * new list page, while reselecting it opens a CategoryPicker whose choice is stored in
 * selectedCategoryId and forwarded to the current list page. Account and friend events reload
 * friend activity only while that tab is active. Every tab callback returns early once the page is
 * destroyed.
 */
package com.elmetia.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kryptanium.event.Event;
import com.kryptanium.event.EventBus;
import com.kryptanium.util.KTLog;
import com.kryptanium.util.KeyboardUtil;
import com.elmetia.analytics.Analytics;
import com.elmetia.core.CoreSettings;
import com.elmetia.core.tabbar.ActionRouter;
import com.elmetia.core.tabbar.TabbarFactory;
import com.elmetia.addfriends.FriendActivityView;
import com.elmetia.model.AppConstants;
import com.elmetia.page.BaseItemView;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.CategoryPicker;
import com.elmetia.widget.PageView;
import com.elmetia.widget.PullRefreshView;

import java.util.HashMap;
import java.util.Hashtable;

public class TopicMainPage extends BaseItemView implements TabbarFactory.TabListener {

    private static final int TAB_TOPIC_LIST = 0;
    private static final int TAB_FRIEND = 1;
    /**
     * Last selected tab index, read by onDataUpdated to decide whether friend activity needs
     * reloading.
     */
    private int tabIndex;
    /**
     * Starts at 0. It is passed into each new TopicListPage and used as the picker's initial
     * selection.
     */
    private int selectedCategoryId;
    private FriendActivityView friendActivityHelper;
    private PageView contentView;

    /**
     * The PageView is created first because the friend activity helper is built on it; the page
     * registers for the three events that onDataUpdated checks.
     */
    public TopicMainPage(Context context, Intent intent, HashMap<String, Object> params) {
        super(context, intent, params);

        contentView = new PageView(context);
        friendActivityHelper = new FriendActivityView(ActionRouter.getRootView(), contentView);
        addContainer(contentView);

        EventBus.register(this, "com.elmetia.notification.account.loginorregister.finish");
        EventBus.register(this, "elmetia.notification.account.logout");
        EventBus.register(this, "com.elmetia.notification.friend.delete");
    }

    /**
     * The "category_id" extra is what TopicListPage's constructor reads into its shared category
     * field.
     */
    private TopicListPage createTopicListPage(Context context) {
        Intent intent = new Intent();
        intent.putExtra("category_id", selectedCategoryId);
        return new TopicListPage(context, intent, null);
    }

    @Override
    protected View createHeaderView(Context context) {
        Activity activity = (Activity) context;
        View view = activity.getLayoutInflater().inflate(ResourceIds.LayoutRes.topicTab, null);
        View tabs = null;
        if (CoreSettings.friendTabEnabled) {
            TextView friendTab = (TextView) activity.getLayoutInflater().inflate(ResourceIds.LayoutRes.friendTab, null);
            friendTab.setText(ResourceIds.StringRes.friendActivityTab);
            tabs = TabbarFactory.createTabs(context, this, 0, view, friendTab);
        } else {
            tabs = TabbarFactory.createTabs(context, this, 0, view);
        }
        return tabs;
    }

    @Override
    protected PullRefreshView getPullRefreshView() {
        return null;
    }

    @Override
    protected View createContentViewWithoutLayout(Context context) {
        return contentView.getView();
    }

    @Override
    protected void onViewCreated(Context context, View convertView) {
        super.onViewCreated(context, convertView);
    }

    @Override
    protected int[] getClickViewIds() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void onDataUpdated(Event event) {
        super.onDataUpdated(event);
        if (event.matches("com.elmetia.notification.account.loginorregister.finish")
                || event.matches("com.elmetia.notification.friend.delete")
                || event.matches("elmetia.notification.account.logout")) {
            if (tabIndex == TAB_FRIEND) {
                friendActivityHelper.load();
            }
        }
    }

    @Override
    public void onShow(Context context) {
        super.onShow(context);
    }

    @Override
    public void onHide(Context context) {
        super.onHide(context);
    }

    @Override
    public void onDestroy(Context context) {
        // Fields are cleared before super.onDestroy; tab callbacks after this stop early through
        // isDestroyed.
        contentView = null;
        if (friendActivityHelper != null) {
            friendActivityHelper.release();
            friendActivityHelper = null;
        }
        TabbarFactory.clearTabClicks(getRootView());
        super.onDestroy(context);
    }

    @Override
    public void onClick(View v) {

    }

    // ///////////////////////////////////////////////////
    // implements tabs
    // ///////////////////////////////////////////////////
    @Override
    public void onTabSelected(int index, View tabView) {
        // Hides the keyboard and records the index. The topic tab marks its arrow selected and
        // replaces the PageView's page with a new TopicListPage, so each selection rebuilds the
        // list with the current category; the friend tab tracks analytics and loads friend
        // activity.
        if (isDestroyed())
            return;

        ImageView ivArrow;
        KeyboardUtil.hideKeyboard(getRootView());
        tabIndex = index;
        KTLog.v("KTTopicMainController", "onTabSelected,index=" + index);
        Context context = getHostContext();
        switch (index) {
            case TAB_TOPIC_LIST: {
                ivArrow = (ImageView) tabView.findViewById(ResourceIds.IdRes.tabArrow);
                ivArrow.setImageResource(ResourceIds.DrawableIds.tabArrowSelected);
                contentView.replacePage(context, createTopicListPage(context), null, null);
            }
                break;

            case TAB_FRIEND: {
                Analytics.track(getHostContext(), "elmetia_community_topic_click_friend_active_detail", null);
                friendActivityHelper.load();
            }
                break;
        }
    }

    @Override
    public void onTabReselected(int index, final View tabView) {
        if (isDestroyed())
            return;

        ImageView ivArrow;
        KTLog.v("KTTopicMainController", "onTabClick,index=" + index);
        switch (index) {
            case TAB_TOPIC_LIST: {
                ivArrow = (ImageView) tabView.findViewById(ResourceIds.IdRes.tabArrow);
                ivArrow.setImageResource(ResourceIds.DrawableIds.tabArrowOpened);
                Activity activity = (Activity) getHostContext();

                CategoryPicker.show(activity, (View)(tabView.getParent()), false, true, selectedCategoryId,
                        new CategoryPicker.Listener() {

                            @Override
                            public void onSelected(int categoryId, String name) {
                                selectedCategoryId = categoryId;
                                // The cast relies on the PageView's current page being the
                                // TopicListPage installed by onTabSelected.
                                TopicListPage listPage = (TopicListPage) contentView.getCurrentPage();
                                listPage.onCategorySelected(categoryId, name);
                                TextView tv = (TextView) tabView.findViewById(ResourceIds.IdRes.tabTitle);
                                tv.setText(name);
                            }
                        });
            }
                break;
        }
    }

    @Override
    public void onTabDeselected(int index, View tabView) {
        if (isDestroyed())
            return;

        switch (index) {
            case TAB_TOPIC_LIST: {
                ImageView ivArrow = (ImageView) tabView.findViewById(ResourceIds.IdRes.tabArrow);
                ivArrow.setImageResource(ResourceIds.DrawableIds.tabArrowNormal);
                ivArrow.setVisibility(View.VISIBLE);
            }
                break;
        }
    }

    @Override
    protected Hashtable<String, Object> getExtraParams() {
        if (CoreSettings.discussionEnabled && AppConstants.isEnabled(1)) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("analytics", "discussion");
            return params;
        }
        return null;
    }
}
