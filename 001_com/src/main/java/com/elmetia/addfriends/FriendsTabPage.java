/*
 * Builds a friends screen whose tab header swaps content into one shared PageView container. Tab 0
 * puts a UserGridPage there, and tab 1 runs RecommendRouterPage, which picks between the friend
 * list, recommendations and a login guide. Event bus notifications keep the screen current:
 * completed recommendations replace the container with a FriendListPage, login, logout and friend
 * deletion re-run the router while tab 1 is selected, and message-status changes toggle the
 * new-request tip. onDestroy drops the container and the router and detaches click listeners.
 */
package com.elmetia.addfriends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.kryptanium.event.Event;
import com.kryptanium.event.EventBus;
import com.kryptanium.util.KeyboardUtil;
import com.elmetia.analytics.Analytics;
import com.elmetia.core.AppContext;
import com.elmetia.core.CoreFeatures;
import com.elmetia.core.CoreSettings;
import com.elmetia.core.tabbar.ActionRouter;
import com.elmetia.core.tabbar.CoreUtils;
import com.elmetia.core.tabbar.TabbarFactory;
import com.elmetia.friend.RecommendState;
import com.elmetia.login.LoginSession;
import com.elmetia.model.AppConstants;
import com.elmetia.page.BaseItemView;
import com.elmetia.res.ResourceIds;
import com.elmetia.widget.PageView;
import com.elmetia.widget.PressTouchListener;
import com.elmetia.widget.PullRefreshView;

import java.util.HashMap;
import java.util.Hashtable;

public class FriendsTabPage extends BaseItemView implements
		TabbarFactory.TabListener {
	/**
	 * Index last passed to onTabSelected; notifications read it so the router is reloaded only
	 * while tab 1 is showing.
	 */
	private int selectedTab;
	private PageView listContainer;
	/**
	 * Router that loads its pages into listContainer; it is released and nulled in onDestroy.
	 */
	private RecommendRouterPage recommendPage;

	public FriendsTabPage(Context activity, Intent extra,
			HashMap<String, Object> envData) {
		super(activity, extra, envData);

		EventBus
				.register(this, "com.elmetia.notification.friend.recommend.complete");
		listContainer = new PageView(activity);
		addContainer(listContainer);
		// Built only after listContainer exists, because the router shows every page it chooses
		// inside that container.
		recommendPage = new RecommendRouterPage(ActionRouter.getRootView(),
				listContainer);

		EventBus.register(this,
				"com.elmetia.notification.account.loginorregister.finish");
		EventBus.register(this, "elmetia.notification.account.logout");
		EventBus.register(this, "com.elmetia.notification.friend.delete");
		EventBus.register(this, "com.elmetia.newmsgstatus.changed");
	}

	private UserGridPage createGridPage(Context activity) {
		return new UserGridPage(AppContext.getContext(), new Intent());
	}

	@Override
	protected View createHeaderView(final Context activity) {

		LayoutInflater inflater = ((Activity) activity).getLayoutInflater();
		TextView buttonRecommend = (TextView) inflater.inflate(
				ResourceIds.LayoutRes.tabButton, null);
		buttonRecommend.setText(ResourceIds.StringRes.recommendTab);

		View addButton = null;
		// The add-friend button and its new-request tip are inflated only when adding is enabled;
		// otherwise addButton stays null and only the recommend tab is created.
		if (CoreSettings.friendAddEnabled) {
			addButton = inflater.inflate(ResourceIds.LayoutRes.addFriendButton,
					null);
			View tipsNewReq = addButton.findViewById(ResourceIds.IdRes.newRequestTip);
			tipsNewReq
					.setVisibility(CoreFeatures
							.isEnabled(4) ? View.VISIBLE
							: View.GONE);
			View addFriendView = addButton.findViewById(ResourceIds.IdRes.addFriend);
			addFriendView.setOnTouchListener(new PressTouchListener());
			addFriendView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					KeyboardUtil.hideKeyboard(getContentView());
					// A logged-out user is sent to login instead of the add-friends page, and
					// nothing is tracked.
					if (!LoginSession.isLoggedIn()) {
						CoreUtils.showLogin(FriendsTabPage.this);
						return;
					}
					Context context = getHostContext();
					// 统计加好友
					Analytics.track(getHostContext(), "elmetia_community_friend_click_add",
							null);
					AddFriendsView page = new AddFriendsView(context,null);
					openPage(context, page);
				}
			});
		}

		int defaultTab = 0;
		boolean isOpenRecommend = RecommendState.needsInit();
		// The recommend tab opens first while the recommendations still need their first check.
		if (isOpenRecommend) {
			defaultTab = 1;
		}
		// Both branches use the same default tab; they differ only in whether the add button joins
		// the tab set.
		return CoreSettings.friendAddEnabled ? TabbarFactory.createTabs(activity,
				this, defaultTab, buttonRecommend, addButton) : TabbarFactory
				.createTabs(activity, this, defaultTab, buttonRecommend);
	}

	@Override
	public void onTabSelected(int index, View view) {
		// A tab callback can still arrive after onDestroy, when listContainer and recommendPage
		// are already null.
		if (isDestroyed()) {
			return;
		}
		selectedTab = index;
		Context context = getHostContext();
		switch (index) {
		case 0:
			listContainer.replacePage(context, createGridPage(context), null,
					null);
			break;
		case 1:
			recommendPage.load();
			break;
		}
	}

	@Override
	public void onTabDeselected(int index, View view) {

	}

	@Override
	public void onTabReselected(int index, View view) {

	}

	@Override
	public void onClick(View view) {

	}

	@Override
	protected int getLayoutId() {
		return 0;
	}

	@Override
	protected View createContentViewWithoutLayout(Context context) {
		return listContainer.getView();
	}

	@Override
	protected int[] getClickViewIds() {
		return null;
	}

	@Override
	protected void onViewCreated(Context context, View view) {
		super.onViewCreated(context, view);
	}

	@Override
	public void onDestroy(final Context activity) {
		// The container and router are dropped first; the tab and add-friend listeners are then
		// cleared from the content view before the base class finishes teardown.
		listContainer = null;
		if (recommendPage != null) {
			recommendPage.release();
			recommendPage = null;
		}

		TabbarFactory.clearTabClicks(getContentView());
		View header = getContentView().findViewById(ResourceIds.IdRes.addFriend);
		if (header != null) {
			header.setOnClickListener(null);
		}
		super.onDestroy(activity);
	}

	@Override
	public void onResume(Context activity) {
		super.onResume(activity);
	}

	@Override
	protected void onDataUpdated(Event notification) {
		super.onDataUpdated(notification);
		// Completed recommendations replace whatever the container holds with a fresh friend list,
		// whichever tab is selected.
		if (notification.matches("com.elmetia.notification.friend.recommend.complete")) {
			FriendListPage page = new FriendListPage(AppContext.getContext(),
					new Intent(), null);
			listContainer.replacePage(getHostContext(), page, null, null);
		} else if (notification
				.matches("com.elmetia.notification.account.loginorregister.finish")
				|| notification.matches("elmetia.notification.account.logout")
				|| notification.matches("com.elmetia.notification.friend.delete")) {
			// Account and friend changes re-run the router only while the recommend tab is
			// selected; the grid tab is left as it is.
			if (selectedTab == 1) {
				recommendPage.load();
			}
		} else if (notification.matches("com.elmetia.newmsgstatus.changed")) {
			int type = notification.type;
			// Type 4 is the same message type that drives the tip when the header is built. The
			// tip is absent when adding is disabled, hence the null check.
			View tip = getContentView().findViewById(ResourceIds.IdRes.newRequestTip);
			if (type == 4 && tip != null) {
				tip.setVisibility(notification.count > 0 ? View.VISIBLE : View.GONE);
			}
		}
	}

	@Override
	protected PullRefreshView getPullRefreshView() {
		return null;
	}

	@Override
	protected Hashtable<String, Object> getExtraParams() {
		// Extra analytics parameters are supplied only when analytics are enabled and
		// AppConstants.isEnabled(2) also holds; otherwise null is returned.
		if (CoreSettings.analyticsEnabled
				&& AppConstants
						.isEnabled(2)) {
			Hashtable<String, Object> extraParams = new Hashtable<String, Object>();
			extraParams.put("analytics", "friends");
			return extraParams;
		}
		return null;
	}

	@Override
	public void onShow(Context activity) {
		super.onShow(activity);
	}
}
