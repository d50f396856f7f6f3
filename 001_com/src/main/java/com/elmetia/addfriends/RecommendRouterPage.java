/*
 * Decides what the recommend tab shows inside its container. A logged-out user gets a login guide.
 * A logged-in user gets the friend list directly unless the shared recommendation init flag is
 * set. In that case the flag is cleared and a friend-count request runs, and its reply chooses
 * between FriendListPage and a pushed RecommendFriendsPage.
 */
package com.elmetia.addfriends;

import android.content.Intent;

import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.elmetia.core.AppContext;
import com.elmetia.core.CoreFeatures;
import com.elmetia.core.tabbar.ActionRouter;
import com.elmetia.core.tabbar.BaseRequestPage;
import com.elmetia.friend.RecommendState;
import com.elmetia.friend.net.ContactApi;
import com.elmetia.login.LoginSession;
import com.elmetia.model.ContactsResponse;
import com.elmetia.tools.Tools;
import com.elmetia.widget.PageView;

import java.util.HashMap;

public class RecommendRouterPage extends BaseRequestPage {

	public RecommendRouterPage(PageView rootView, PageView container) {
		super(rootView, container);
	}

	@Override
	protected void loadContent() {

		if (LoginSession.isLoggedIn()) {
			// 需要加载推荐
			if (RecommendState.needsInit()) {
				// it needs to init recommend page
				// send request about the number of friends
				RecommendState.setNeedsInit(false);
				// The flag is cleared before the request is sent, so any later load takes the
				// direct friend-list path, even if this request fails.
				ActionRouter.showLoading();
				int request = ContactApi
						.getFriends(new KTNetRequestListener() {

							@Override
							public void onNetRequestComplete(KTNetRequest request,
									final boolean success, final Object result,
									Object error) {
								ActionRouter.hideLoading();
								FriendListPage page = null;
								if (success) {
									ContactsResponse friendResponse = (ContactsResponse) result;
									boolean isShowList = friendResponse
											.getTotal() > 0 ? true : false;
									// An empty friend total still shows the list when there are
									// pending friend requests or CoreFeatures flag 4 is on; for
									// example, a total of 0 with 2 requests shows FriendListPage.
									if (!isShowList) {
										int addFriendCount = Tools
												.getFriendRequestCount(AppContext.getContext());
										isShowList = addFriendCount > 0 ? true
												: isShowList;
									}
									if (!isShowList) {
										isShowList = CoreFeatures
												.isEnabled(4);
									}
									if (isShowList) {
										// 可以显示好友列表
										HashMap<String, Object> map = new HashMap<String, Object>();
										// The friend-count reply is handed to the list page under
										// "pagination", so the list starts from that response.
										map.put("pagination", friendResponse);
										page = new FriendListPage(
												AppContext.getContext(),
												new Intent(), map);
										showPage(page, null, null, 1);
									} else {
										RecommendFriendsPage recommendPage = new RecommendFriendsPage(
												AppContext.getContext(), null);
										pushPage(recommendPage, null,
												null);
									}
								} else {
									// A failed request falls back to the friend list, without
									// pagination data.
									page = new FriendListPage(
											AppContext.getContext(), new Intent(),
											null);
									showPage(page, null, null, 1);
								}
							}
						});
				addRequest(request);

			} else {
				FriendListPage page = new FriendListPage(AppContext.getContext(),
						new Intent(), null);
				showPage(page, null, null, 1);
			}
		} else {
			Intent intent = new Intent();
			// This page passes style 0, while FriendActivityView passes 1 to the same guide page.
			intent.putExtra("style", 0);
			showPage(new LoginGuidePage(AppContext.getContext(), intent), null, null, 1);
		}
	}
}
