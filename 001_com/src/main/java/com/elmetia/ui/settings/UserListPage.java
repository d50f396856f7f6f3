/*
 * Shows a paged list of another user's friends, fetched through ContactApi. The user comes from
 * the "model" entry of extraData, and the "is_myprofile" extra picks the header title.
 * onViewCreated shows the loader and requests the first page. Each response becomes a list of
 * UserCards that either replaces the adapter (first page) or is appended to it, and taps on the
 * cards come back through onItemAction.
 */
package com.elmetia.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.elmetia.cards.UserCard;
import com.elmetia.core.CardAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.core.tabbar.ActionListener;
import com.elmetia.core.tabbar.BaseListPage;
import com.elmetia.core.tabbar.CoreUtils;
import com.elmetia.core.tabbar.TabbarFactory;
import com.elmetia.friend.net.ContactApi;
import com.elmetia.model.ContactsResponse;
import com.elmetia.model.UserInfo;
import com.elmetia.model.UserModel;
import com.elmetia.res.ResourceIds;

import java.util.ArrayList;
import java.util.HashMap;

public class UserListPage extends BaseListPage implements ActionListener {

	private ArrayList<ListItem> items;
	private UserModel user;
	private ListView listView;
	private boolean isMyProfile;

	public UserListPage(Context context, Intent data, HashMap<String, Object> extraData) {
		super(context, data);
		// The cast requires extraData to hold a UserModel under "model"; any other type throws a
		// ClassCastException.
		this.user = (UserModel) extraData.get("model");
		isMyProfile = data.getBooleanExtra("is_myprofile", false);
	}

	@Override
	public int[] getClickViewIds() {
		return null;
	}

	@Override
	protected int getLayoutId() {
		return ResourceIds.LayoutRes.userListPage;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onDestroy(Context context) {
		user = null;
		// Stops loading before the references are released.
		stopLoading();
		items = null;
		super.onDestroy(context);
	};

	@Override
	protected void loadContent() {
		requestList();
	}

	@Override
	public int[] getAdapterViewIds() {
		return new int[] { ResourceIds.IdRes.userList };
	}

	@Override
	protected boolean hasMore() {
		return true;
	}

	@Override
	protected boolean canLoadMore() {
		return true;
	}

	@Override
	public void onPause(Context context) {
		super.onPause(context);
		// Stops the pull-to-refresh indicator when the page pauses, so it does not stay in its
		// refreshing state.
		getPullRefreshView().stopRefresh();
	}

	private void requestList() {
		// Captures the current item count, sent as the cursor, so the response can tell a first
		// page, which replaces the adapter, from a later page, which appends.
		final int page = getCurrentCount();
		int reqid = ContactApi.getFriendsBy(user.getId(), page, new KTNetRequestListener() {

			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean successful, Object object, Object error) {
				// The loader and refresh indicator are cleared before the result is examined, on
				// both success and failure.
				hideLoading();
				getPullRefreshView().stopRefresh();
				if (successful) {
					ContactsResponse response = (ContactsResponse) object;
					ArrayList<UserInfo> resList = response.getList();
					showItems(buildItems(resList), page);
					// The empty view is updated only for the first page: a total of zero or less
					// shows it, and a positive total hides it.
					if (isEmpty(page)) {
						if (response.getTotal() <= 0) {
							getContentView().findViewById(ResourceIds.IdRes.emptyView).setVisibility(View.VISIBLE);
						} else {
							getContentView().findViewById(ResourceIds.IdRes.emptyView).setVisibility(View.GONE);
						}
					}
				} else {
					CoreUtils.showError(error);
				}
			}
		});
		addRequestTag(reqid);
	}

	private ArrayList<ListItem> buildItems(ArrayList<UserInfo> resList) {
		// A null list counts as zero entries, so a first page still replaces the adapter, here
		// with an empty list.
		int n = resList == null ? 0 : resList.size();
		ArrayList<ListItem> newItems = new ArrayList<ListItem>();
		for (int i = 0; i < n; i++) {
			// The cast expects every UserInfo in the response to be a UserModel.
			UserModel friend = (UserModel) resList.get(i);
			// Each card gets this page as its ActionListener, so its taps reach onItemAction.
			ListItem item = new UserCard(this, friend);
			newItems.add(item);
		}
		return newItems;
	}

	private void showItems(ArrayList<ListItem> newItems, final int page) {
		// A first page builds a new adapter over the fresh list. A later page appends to the
		// adapter already on the list view, so it needs a first page to have been shown.
		if (isEmpty(page)) {
			items = newItems;
			CardAdapter adapter = new CardAdapter(getHostContext(), listView, items);
			listView.setAdapter(adapter);
		} else {
			CardAdapter adapter = (CardAdapter) listView.getAdapter();
			adapter.addItems(newItems);
			adapter.notifyDataSetChanged();
		}
		bindList(listView);
	}

	@Override
	protected View createHeaderView(Context context) {
		TabbarFactory.BarOptions option = new TabbarFactory.BarOptions();
		option.leftEnabled = true;
		if (isMyProfile) {
			option.title = context.getString(ResourceIds.StringRes.myUserListTitle);
		} else {
			option.title = context.getString(ResourceIds.StringRes.userListTitle);
		}
		return TabbarFactory.createActionBar(context, this, option);
	}

	@Override
	protected void onViewCreated(Context context, View rootView) {
		super.onViewCreated(context, rootView);
		// Assigned before loadContent, because showItems uses listView when the response arrives.
		listView = (ListView) rootView.findViewById(ResourceIds.IdRes.userList);
		showLoading();
		loadContent();
	}

	@Override
	public void onItemAction(ListItem sourceCard, int viewIndex, Object data) {
		// Only view index 1 is handled, by passing the data to CoreUtils.handleAction.
		switch (viewIndex) {
			case 1:
				CoreUtils.handleAction(this, data);
				break;
		}
	}
}
