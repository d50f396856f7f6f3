/*
 * Shows a paged list of friends' activity as feed cards and opens a user profile or topic details
 * when a card reports an action. Each load asks ContactApi for pageSize entries, starting at the
 * current count times pageSize. On the first page the reply sets a new adapter; otherwise it is
 * appended to topics. Either way it toggles the empty text and is reported to the base class
 * through onDataLoaded. The first load starts in onViewCreated once the list and empty view are
 * found, and isLoading tracks whether a request is still open.
 */
package com.elmetia.addfriends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.kryptanium.event.Event;
import com.kryptanium.event.EventBus;
import com.elmetia.analytics.Analytics;
import com.elmetia.cards.FeedItem;
import com.elmetia.core.AppContext;
import com.elmetia.core.CardAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.core.tabbar.ActionListener;
import com.elmetia.core.tabbar.ActionRouter;
import com.elmetia.core.tabbar.BaseListPage;
import com.elmetia.friend.net.ContactApi;
import com.elmetia.model.FeedModel;
import com.elmetia.model.TopicData;
import com.elmetia.model.UserInfo;
import com.elmetia.model.UserModel;
import com.elmetia.open.KTError;
import com.elmetia.protocol.response.FriendActionsResponse;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.AppUtils;
import com.elmetia.topic.TopicDetailsPage;
import com.elmetia.ui.settings.UserProfilePage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;

public class TopicListPage extends BaseListPage implements ActionListener {
	private ListView listView;
	private TextView emptyView;
	private ArrayList<ListItem> topics; // 展示出来的记录
	/**
	 * Entries per request, and also the multiplier for the offset; with a current count of 2 the
	 * request starts at entry 60.
	 */
	private final int pageSize = 30;
	/**
	 * True from sending a request until its reply arrives; onPause reads it to choose between
	 * reloading and only stopping the refresh.
	 */
	private boolean isLoading;

	public TopicListPage(Context context, Intent extra,
			HashMap<String, Object> envData) {
		super(context, extra, envData);
		EventBus.register(this, "elmetia.notification.account.loginstatuschanged");
		setNavigator(ActionRouter.getRootView());
	}

	private void requestTopics() {
		Activity activity = (Activity) getHostContext();
		// Captured once, so the reply merges its rows using the same count that produced the
		// request offset.
		final int currentCount = getCurrentCount();
		// A load that starts with rows already shown counts as loading more and is tracked.
		if (currentCount > 0 && topics != null && !topics.isEmpty()) {
			Analytics.track(activity, "elmetia_community_topic_more", null);
		}
		isLoading = true;
		int request = ContactApi.getFriendActions(currentCount
				* pageSize, pageSize, new KTNetRequestListener() {

			@Override
			public void onNetRequestComplete(KTNetRequest sender,
					boolean success, Object result, Object error) {
				// The refresh indicator is stopped, the load marked done and the page resumed before
				// parsing, on success and on failure alike.
				getPullRefreshView().stopRefresh();
				isLoading = false;
				resume();
				FriendActionsResponse friendsActivityResponse = null;
				if (success) {
					friendsActivityResponse = (FriendActionsResponse) result;
					if (friendsActivityResponse != null) {
						ArrayList<UserInfo> userInfoList = friendsActivityResponse
								.getList();
						showTopics(toTopicItems(userInfoList), currentCount);
					}
				} else {
					// The failure toast reads its text from the error, which is cast to KTError.
					AppUtils.showToast(((KTError) error).description);
				}
				// Reached on success and on failure alike; the response stays null on failure or
				// when the reply carries no result.
				onDataLoaded(friendsActivityResponse, !success, pageSize);
			}
		});
		addRequestTag(request);
	}

	private ArrayList<ListItem> toTopicItems(ArrayList<UserInfo> userInfoList) {
		// A null list counts as empty, so the empty text shows and no items are built.
		int topicSize = userInfoList == null ? 0 : userInfoList.size();
		if (topicSize > 0) {
			// 如果有话题，则不显示空白页面的提示
			emptyView.setVisibility(View.GONE);
		} else {
			// 没有获取话题时，显示空白页面的提示
			emptyView.setVisibility(View.VISIBLE);
		}
		ArrayList<ListItem> items = new ArrayList<ListItem>();
		for (int i = 0; i < topicSize; i++) {
			// Each entry is cast to TopicData and wrapped in a FeedItem that reports its actions
			// back to this page through onItemAction.
			TopicData topic = (TopicData) userInfoList.get(i);
			FeedItem item = new FeedItem(this, topic);
			items.add(item);
		}
		return items;
	}

	/** show the topic items at the list */
	private void showTopics(ArrayList<ListItem> topicItems, int currentCount) {
		// A reply that arrives before onViewCreated has found the list is dropped.
		if (listView != null) {
			if (isEmpty(currentCount)) {
				// the first page
				topics = topicItems;
				CardAdapter adapter = new CardAdapter(getHostContext(),
						listView, topics);
				listView.setAdapter(adapter);
			} else {
				// Later pages reuse the adapter already bound to the list, give each new item that
				// adapter, append the items to the shared topics list, then refresh once.
				CardAdapter adapter = CardAdapter.from(listView);
				int topicItemSize = topicItems == null ? 0 : topicItems.size();
				for (int i = 0; i < topicItemSize; i++) {
					ListItem item = topicItems.get(i);
					item.setAdapter(adapter);
					topics.add(item);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onViewCreated(Context context, View view) {
		super.onViewCreated(context, view);
		listView = (ListView) view.findViewById(ResourceIds.IdRes.list);
		emptyView = (TextView) view.findViewById(ResourceIds.IdRes.emptyText);
		// The views are found before the list is set up and bound, and the page is paused before
		// the first load; the reply then calls resume.
		initListView(view);
		bindList(listView);
		pause();
		loadContent();
	}

	/** init the listview */
	private void initListView(View view) {
		CardAdapter adapter = new CardAdapter((Activity) getHostContext(),
				listView, null);
		View headerView = new View(AppContext.getContext());
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
		listView.removeHeaderView(headerView);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	protected int getLayoutId() {
		return ResourceIds.LayoutRes.friendActionsPage;
	}

	@Override
	public int[] getAdapterViewIds() {
		return new int[] { ResourceIds.IdRes.list };
	}

	@Override
	public int[] getClickViewIds() {
		return null;

	}

	@Override
	public void onItemAction(ListItem listItem, int actionType, Object object) {
		// Action 0 carries a UserModel for the profile page, and action 1 carries a FeedModel for
		// topic details; other action types are ignored.
		switch (actionType) {
		case 0:
			UserModel user = (UserModel) object;
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("model", user);
			UserProfilePage page = new UserProfilePage(getHostContext(), null, map);
			openPage(getHostContext(), page);
			break;
		case 1:
			FeedModel feed = (FeedModel) object;
			if (feed != null) {
				map = new HashMap<String, Object>();
				map.put("model", feed);
				TopicDetailsPage topicPage = new TopicDetailsPage(AppContext.getContext(),
						null, map);
				openPage(getHostContext(), topicPage);
				Analytics.track(AppContext.getContext(),
						"elmetia_community_topic_detail_click", null);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy(final Context activity) {
		topics = null;
		super.onDestroy(activity);
	}

	@Override
	protected void loadContent() {
		// Every content load goes through requestTopics, which takes its offset from the current
		// count.
		requestTopics();
	}

	@Override
	public void onResume(Context activity) {
		super.onResume(activity);
	}

	@Override
	protected boolean hasMore() {
		listView.addFooterView(getHeaderView());
		return true;
	}

	@Override
	protected boolean canLoadMore() {
		listView.removeFooterView(getHeaderView());
		return true;
	}

	@Override
	public void onPause(Context context) {
		super.onPause(context);
		if (!isLoading) {
			reload();
		} else {
			getPullRefreshView().stopRefresh();
		}
	}

	/**
	 * KTNotification Delegate, if data is changed, it should be called
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (data != null && data instanceof Event) {
			Event notification = (Event) data;
			if ("elmetia.notification.account.loginstatuschanged"
					.equals(notification.name)) {
			}
		}
	}
}
