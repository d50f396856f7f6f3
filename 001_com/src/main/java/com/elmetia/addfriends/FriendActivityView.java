/*
 * Picks the page that fills its container for a friends entry. A logged-out user gets a login
 * guide. A logged-in user triggers a friend-count request, and its reply decides between a topic
 * list and an add-friend page. The loading indicator shown before the request is hidden as soon as
 * the reply arrives, whatever its outcome.
 */
package com.elmetia.addfriends;

import android.content.Intent;

import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.elmetia.core.AppContext;
import com.elmetia.core.tabbar.ActionRouter;
import com.elmetia.core.tabbar.BaseRequestPage;
import com.elmetia.friend.RecommendState;
import com.elmetia.friend.net.ContactApi;
import com.elmetia.login.LoginSession;
import com.elmetia.model.ContactsResponse;
import com.elmetia.widget.PageView;

public class FriendActivityView extends BaseRequestPage {

	public FriendActivityView(PageView rootView, PageView container) {
		super(rootView, container);
	}

	@Override
	protected void loadContent() {

		if (LoginSession.isLoggedIn()) {
			// Clears the shared recommendation init flag before the request, so
			// RecommendRouterPage later skips its own friend-count check and shows the friend list
			// directly.
			RecommendState.setNeedsInit(false);
			ActionRouter.showLoading();
			int request = ContactApi
					.getFriends(new KTNetRequestListener() {

						@Override
						public void onNetRequestComplete(KTNetRequest request,
								final boolean success, final Object result,
								Object error) {
							ActionRouter.hideLoading();

							if (success) {
								ContactsResponse friendResponse = (ContactsResponse) result;
								// Any positive total shows the topic list; a total of zero sends
								// the user to AddFriendPage.
								boolean isShowList = friendResponse.getTotal() > 0 ? true
										: false;
								if (isShowList) {
									// 可以显示好友列表
									TopicListPage page = new TopicListPage(
											AppContext.getContext(), null, null);
									showPage(page, null, null, 1);
								} else {
									// 加好友
									AddFriendPage page = new AddFriendPage(
											AppContext.getContext(), null);
									showPage(page, null, null, 1);
								}
							} else {
								TopicListPage page = new TopicListPage(
										AppContext.getContext(), null, null);
								showPage(page, null, null, 1);
							}
						}
					});
			addRequest(request);

		} else {
			Intent intent = new Intent();
			intent.putExtra("style", 1);
			showPage(new LoginGuidePage(AppContext.getContext(), intent), null, null, 1);
		}
	}
}
