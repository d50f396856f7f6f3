/*
 * Pages through the user's topics fifteen at a time from ForumApi and turns each returned entry
 * into a ThreadCell in a CardAdapter; the base list page drives further loads through loadContent
 * and onDataLoaded. On the owner's own list, the server time of each successful reply is stored
 * per user, and buildItems reads it back as the last-visit time that each cell compares against.
 * When the page closes, it clears feature flag 8 for the owner and then runs the callback.
 */
package com.elmetia.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;

import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.kryptanium.util.PrefsUtil;
import com.elmetia.callback.ActionCallback;
import com.elmetia.cards.ThreadCell;
import com.elmetia.core.CardAdapter;
import com.elmetia.core.CoreFeatures;
import com.elmetia.core.ListItem;
import com.elmetia.core.tabbar.ActionListener;
import com.elmetia.core.tabbar.BaseListPage;
import com.elmetia.core.tabbar.CoreUtils;
import com.elmetia.core.tabbar.TabbarFactory;
import com.elmetia.d.api.ForumApi;
import com.elmetia.model.ContactsResponse;
import com.elmetia.model.ThreadModel;
import com.elmetia.model.UserInfo;
import com.elmetia.model.UserModel;
import com.elmetia.res.R;
import com.elmetia.topic.TopicDetailsPage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The topics of a user, opened from the profile with the user under "model", "is_myprofile" in the
 * intent and an ActionCallback under "callback" that runs when the page closes. On one's own list
 * a topic with replies since the last visit shows a badge. A tap opens the topic.
 */
public class UserTopicsPage extends BaseListPage implements ActionListener {
	private static final int PAGE_SIZE = 15;
	private UserModel user;
	private boolean isMyProfile;
	private ActionCallback callback;
	private ListView listView;

	public UserTopicsPage(Context context, Intent intent, HashMap<String, Object> arguments) {
		super(context, intent, arguments);
		user = (UserModel) arguments.get("model");
		callback = (ActionCallback) arguments.get("callback");
		isMyProfile = intent.getBooleanExtra("is_myprofile", false);
	}

	@Override
	protected View createHeaderView(Context context) {
		TabbarFactory.BarOptions options = new TabbarFactory.BarOptions();
		options.leftEnabled = true;
		options.title = context.getString(isMyProfile ? R.string.user_topics_title_mine : R.string.user_topics_title_other);
		return TabbarFactory.createActionBar(context, this, options);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.user_topics_page;
	}

	@Override
	protected void onContentReady(Context context, View rootView, int style) {
		super.onContentReady(context, rootView, style);
		listView = (ListView) rootView.findViewById(R.id.topics_list);
		listView.setAdapter(new CardAdapter(getHostContext(), listView, null));
		bindList(listView);
		showLoading();
		loadContent();
	}

	@Override
	protected void loadContent() {
		// The offset is captured before the request, so the reply knows which page it answers;
		// showItems and the empty view both ask isEmpty(offset) whether this was the first page.
		final int offset = getCurrentCount();
		int request = ForumApi.getFollowedTopics(user.userId, offset, PAGE_SIZE, 0, 0, getLastTime(),
				new KTNetRequestListener() {
					@Override
					public void onNetRequestComplete(KTNetRequest request, boolean success, Object data, Object error) {
						// A reply that arrives after the page closed is ignored, including its
						// loading and paging state.
						if (isDestroyed()) {
							return;
						}
						hideLoading();
						// Stays null on failure; onDataLoaded then gets a null response flagged as
						// an error.
						ContactsResponse resp = null;
						if (success) {
							resp = (ContactsResponse) data;
							showItems(buildItems(resp.getList()), offset);
							// Stored after buildItems ran, so this reply's cells still compare
							// against the previous visit, and the new time affects only later
							// loads.
							if (isMyProfile) {
								SharedPreferences.Editor editor = PrefsUtil.getEditor(getHostContext());
								editor.putLong("kt_query_user_topics" + user.userId, resp.time);
								PrefsUtil.apply(editor);
							}
							// The empty view is decided only on the first page, so a later empty
							// page keeps the list shown.
							if (isEmpty(offset)) {
								getContentView().findViewById(R.id.topics_empty)
										.setVisibility(resp.getList().isEmpty() ? View.VISIBLE : View.GONE);
							}
						} else {
							CoreUtils.showError(error);
						}
						onDataLoaded(resp, !success, PAGE_SIZE);
					}
				});
		addRequestTag(request);
	}

	private ArrayList<ListItem> buildItems(ArrayList<UserInfo> threads) {
		long lastVisit = 0;
		if (isMyProfile) {
			lastVisit = PrefsUtil.getPreferences(getHostContext()).getLong("kt_query_user_topics" + user.userId, 0);
		}
		ArrayList<ListItem> items = new ArrayList<ListItem>();
		// A null list gives no items instead of failing.
		int count = threads == null ? 0 : threads.size();
		for (int i = 0; i < count; i++) {
			// Each entry is cast to ThreadModel, so the list must hold ThreadModels even though it
			// is typed as UserInfo.
			items.add(new ThreadCell((ThreadModel) threads.get(i), this, lastVisit, isMyProfile));
		}
		return items;
	}

	private void showItems(ArrayList<ListItem> items, int offset) {
		CardAdapter adapter = CardAdapter.from(listView);
		// A first page clears the earlier items, so a reload does not append duplicates.
		if (isEmpty(offset)) {
			adapter.clear();
		}
		adapter.addItems(items);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemAction(ListItem item, int action, Object data) {
		// Action 1 from a cell opens its topic; other actions are ignored here.
		if (action == 1) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("model", ((ThreadModel) item.getModel()).topic);
			openPage(getHostContext(), new TopicDetailsPage(getHostContext(), new Intent(), params));
		}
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
	protected int[] getClickViewIds() {
		return null;
	}

	@Override
	public int[] getAdapterViewIds() {
		return new int[] { R.id.topics_list };
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onDestroy(Context context) {
		// Flag 8 is cleared only when the owner leaves their own list.
		if (isMyProfile) {
			CoreFeatures.setFlag(8, false);
		}
		// The callback runs before the base class tears the page down.
		if (callback != null) {
			callback.onAction();
		}
		super.onDestroy(context);
	}
}
