/*
 * Shows the games the store request returns as a list, built in code, under an action bar with a
 * back button. When the content is ready, the page requests the store content. On success it wraps
 * each entry in a GameItem and sets a new adapter; on failure it only shows the error. A tap on a
 * row opens that game's URL, when it has one.
 */
package com.elmetia.community.moregame;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.elmetia.cards.GameItem;
import com.elmetia.core.CardAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.core.api.GameApi;
import com.elmetia.core.tabbar.CoreUtils;
import com.elmetia.core.tabbar.TabbarFactory;
import com.elmetia.model.ContactsResponse;
import com.elmetia.model.GameInfo;
import com.elmetia.model.UserInfo;
import com.elmetia.page.BaseItemView;
import com.elmetia.res.R;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.AppUtils;

import java.util.ArrayList;

/**
 * The games the server lists for cross promotion; tapping one opens its URL.
 */
public class MoreGamePage extends BaseItemView implements AdapterView.OnItemClickListener {

	public MoreGamePage(Context context, Intent intent) {
		super(context, intent);
	}

	@Override
	protected View createHeaderView(Context context) {
		// The left button is on and the title is the hot games string.
		TabbarFactory.BarOptions options = new TabbarFactory.BarOptions();
		options.leftEnabled = true;
		options.title = context.getString(ResourceIds.StringRes.hot_games_title);
		return TabbarFactory.createActionBar(context, this, options);
	}

	@Override
	protected int getLayoutId() {
		return 0;
	}

	@Override
	protected View createContentViewWithoutLayout(Context context) {
		ListView list = new ListView(context);
		// The id lets getAdapterViewIds name this list and onContentReady find it again.
		list.setId(R.id.more_game_list);
		list.setOnItemClickListener(this);
		return list;
	}

	@Override
	protected int[] getClickViewIds() {
		return null;
	}

	@Override
	public int[] getAdapterViewIds() {
		return new int[] { R.id.more_game_list };
	}

	@Override
	protected void onContentReady(Context context, View rootView, int style) {
		final ListView list = (ListView) rootView.findViewById(R.id.more_game_list);
		addRequestTag(GameApi.getStoreContent(new KTNetRequestListener() {
			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean success, Object result, Object error) {
				// On failure the error is shown and the list keeps no adapter.
				if (!success) {
					CoreUtils.showError(error);
					return;
				}
				ArrayList<ListItem> items = new ArrayList<ListItem>();
				// The result must be a ContactsResponse whose entries are all GameInfo, or these
				// casts throw.
				for (UserInfo game : ((ContactsResponse) result).getList()) {
					items.add(new GameItem((GameInfo) game));
				}
				// Each successful response sets a fresh adapter holding only the new items.
				list.setAdapter(new CardAdapter(getHostContext(), list, items));
			}
		}));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each row's item is a ListItem whose model is a GameInfo; a released item's null model or
		// a missing URL is ignored.
		GameInfo game = (GameInfo) ((ListItem) parent.getItemAtPosition(position)).getModel();
		if (game != null && game.getUrl() != null) {
			AppUtils.openUrl(game.getUrl());
		}
	}

	/**
	 * Empty because only list rows react to taps, and getClickViewIds names no views.
	 */
	@Override
	public void onClick(View v) {
	}
}
