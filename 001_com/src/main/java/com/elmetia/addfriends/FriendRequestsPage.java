/*
 * Lists the logged-in player's pending friend requests as ProfileItem cards and lets them accept,
 * deny or clear all of them, or open a requester's profile. Loading starts in onViewCreated and
 * goes through refreshList and loadContent, which checks login, to loadRequests. Each reply is
 * turned into cards, which either go into a new CardAdapter or are appended to the current one.
 * Accept and deny each call the server, lower the stored pending-request count by one and remove
 * that card; clearing from the header sets the count to zero and exits. Card taps come back
 * through onItemAction, and onDestroy posts an event saying whether any request cards remain.
 */
package com.elmetia.addfriends;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.ListView;

import com.kryptanium.event.Event;
import com.kryptanium.event.EventBus;
import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.elmetia.analytics.Analytics;
import com.elmetia.cards.ProfileItem;
import com.elmetia.core.AppContext;
import com.elmetia.core.CardAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.core.SessionController;
import com.elmetia.core.CoreFeatures;
import com.elmetia.core.tabbar.ActionListener;
import com.elmetia.core.tabbar.BaseListPage;
import com.elmetia.core.tabbar.CoreUtils;
import com.elmetia.core.tabbar.TabbarFactory;
import com.elmetia.core.tabbar.TabbarFactory.BarOptions;
import com.elmetia.friend.net.ContactApi;
import com.elmetia.model.ContactsResponse;
import com.elmetia.model.RequestUser;
import com.elmetia.model.UserInfo;
import com.elmetia.open.KTError;
import com.elmetia.profile.PermissionDialog;
import com.elmetia.res.ResourceIds.DrawableRes;
import com.elmetia.res.ResourceIds.IdRes;
import com.elmetia.res.ResourceIds.LayoutRes;
import com.elmetia.res.ResourceIds.StringRes;
import com.elmetia.tools.AppUtils;
import com.elmetia.tools.Tools;
import com.elmetia.ui.settings.UserProfilePage;

import java.util.ArrayList;
import java.util.HashMap;

public class FriendRequestsPage extends BaseListPage implements ActionListener {

    private ListView listView;
    private long lastId;

    public FriendRequestsPage(Context context, Intent intent) {
        super(context, intent);
        CoreFeatures.setFlag(4, false);
    }

    private void findListView() {
        listView = (ListView) getContentView().findViewById(IdRes.requests_list);
    }

    @Override
    protected void loadContent() {
        if(CoreUtils.checkLogin(this)) {
            loadRequests();
        }
    }
    
    private void refreshList() {
        loadContent();
    }

    private void loadRequests() {
        // The count is captured before the request so the callback binds against the list size at
        // the time of the call. bindAdapter passes it to isEmpty to choose between a fresh adapter
        // and appending. The same 200 is passed as the page limit here and to onDataLoaded.
        final int currentCount = getCurrentCount();
        addRequestTag(ContactApi.getFriendRequests(currentCount, 200, lastId, new KTNetRequestListener() {

            @Override
            public void onNetRequestComplete(KTNetRequest request, boolean success, Object data, Object error) {
                // A reply can arrive after the page is destroyed, when onDestroy has already
                // nulled listView; returning here keeps bindAdapter and onDataLoaded from running
                // on a dead page.
                if (isDestroyed()) {
                    return;
                }

                // response stays null on failure, so onDataLoaded is called on both paths: with
                // the response and false on success, with null and true on failure.
                ContactsResponse response = null;
                if (success) {
                    response = (ContactsResponse) data;

                    ArrayList<UserInfo> items = response.getList();

                    bindAdapter(buildItems(items), currentCount);

                } else {
                    // The error object is expected to be a KTError here; only its description
                    // reaches the player, as a toast.
                    KTError err = (KTError) error;
                    AppUtils.showToast(err.description);
                }
                onDataLoaded(response, !success, 200);
            }
        }));
    }

    private ArrayList<ListItem> buildItems(ArrayList<UserInfo> items) {
        // A null list counts as zero items, so the result is an empty list rather than a
        // NullPointerException.
        int count = items == null ? 0 : items.size();
        ArrayList<ListItem> listItems = new ArrayList<ListItem>();
        for (int i = 0; i < count; i++) {
            // Each element must be a RequestUser or the cast throws. The page is passed as the
            // card's listener, so accept, deny and profile taps come back to onItemAction.
            listItems.add(new ProfileItem((RequestUser) items.get(i), this));
        }
        return listItems;
    }

    /**
     * When the list is still empty, a new adapter is created. Later pages are appended to the
     * existing adapter's items and the list redraws.
     */
    private void bindAdapter(ArrayList<ListItem> items, int currentNumber) {
        if (isEmpty(currentNumber)) {
            CardAdapter adapter = new CardAdapter(getHostContext(), listView, items);
            listView.setAdapter(adapter);
        } else {
            // Appending assumes an earlier load already installed a CardAdapter on listView.
            CardAdapter adapter = (CardAdapter) listView.getAdapter();
            adapter.addItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    private void denyRequest(final RequestUser user) {
        if (CoreUtils.checkLogin(this)) {
            // pause() is paired with the resume() that opens the callback, which runs on success
            // and failure alike.
            pause();
            addRequestTag(ContactApi.denyRequest(user.userId, new KTNetRequestListener() {

                @Override
                public void onNetRequestComplete(KTNetRequest request, boolean success, Object data, Object error) {
                    resume();
                    if (success) {
                        Context context = AppContext.getContext();
                        // The stored pending count drops by one per handled request, e.g. 3
                        // becomes 2, before the user's card is removed.
                        int pendingCount = Tools.getFriendRequestCount(context);
                        Tools.setFriendRequestCount(context, pendingCount - 1);
                        removeItem(user);
                    } else {
                        CoreUtils.showError(error);
                    }
                }
            }));
        }
    }

    private void acceptRequest(final RequestUser user) {
        if (CoreUtils.checkLogin(this)) {
            pause();
            addRequestTag(ContactApi.acceptRequest(user.userId, new KTNetRequestListener() {

                @Override
                public void onNetRequestComplete(KTNetRequest request, boolean success, Object data, Object error) {
                    resume();
                    if (success) {
                        Context context = getHostContext();
                        int pendingCount = Tools.getFriendRequestCount(context);
                        Tools.setFriendRequestCount(context, pendingCount - 1);
                        removeItem(user);
                        // Unlike deny, a successful accept also confirms itself with a toast.
                        AppUtils.showToast(StringRes.friend_request_accepted);
                    } else {
                        CoreUtils.showError(error);
                    }
                }
            }));
        }
    }

    @Override
    protected View createHeaderView(Context context) {
        // The bar shows a back control, the title and a clear icon whose tap asks for confirmation
        // before denying every request at once.
        BarOptions b = new BarOptions();
        b.leftEnabled = true;

        Resources resources = AppContext.getContext().getResources();
        b.title = resources.getString(StringRes.friend_requests_title);
        b.iconRes = DrawableRes.clear_icon;
        b.clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Context context = getHostContext();
                PermissionDialog.showAlertDialog(context, context.getString(StringRes.clear_requests_confirm),
                        StringRes.alert_ok, StringRes.alert_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (CoreUtils.checkLogin(FriendRequestsPage.this)) {
                                    pause();
                                    // One call denies all requests. Success sets the stored
                                    // pending count to zero and closes the page, since nothing is
                                    // left to show; failure shows the KTError description and
                                    // keeps the page open.
                                    int reqId = ContactApi.denyAllRequests(new KTNetRequestListener() {

                                        @Override
                                        public void onNetRequestComplete(KTNetRequest request, boolean success,
                                                Object data, Object error) {
                                            resume();
                                            if (success) {
                                                Context context = AppContext.getContext();
                                                Tools.setFriendRequestCount(context, 0);
                                                exitPage(context, null, null);
                                            } else {
                                                AppUtils.showToast(((KTError) error).description);
                                            }
                                        }
                                    });
                                    addRequestTag(reqId);
                                }
                            }

                        }, true);
            }
        };
        return TabbarFactory.createActionBar(context, this, b);
    }

    @Override
    protected void onViewCreated(Context context, View rootView) {
        super.onViewCreated(context, rootView);
        // The list view must be found before refreshList, because the load callback binds cards
        // into listView.
        findListView();

        refreshList();
    }

    @Override
    protected boolean hasMore() {
        // Both paging checks return true unconditionally, so whether another page is fetched is
        // left to BaseListPage and the data passed to onDataLoaded.
        return true;
    }

    @Override
    protected boolean canLoadMore() {
        return true;
    }

    @Override
    public int[] getClickViewIds() {
        // No plain click views are registered; actions arrive through the cards and the header
        // bar.
        return null;
    }

    @Override
    public int[] getAdapterViewIds() {
        return new int[]{IdRes.requests_list};
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.friend_requests_page;
    }

    @Override
    public void onClick(View clickedView) {

    }

    public void removeItem(RequestUser user) {
        ListView lv = listView;
        if (lv != null) {
            CardAdapter adapter = CardAdapter.from(lv);
            // The card is found by the requester's user id, so only that one request leaves the
            // adapter.
            adapter.removeAt(adapter.indexOf(user.getUserId()));
            adapter.notifyDataSetChanged();
            // Once the last card is removed, onEnter runs again for the host context.
            if (adapter.getCount() <= 0) {
                onEnter(getHostContext());
            }
        }
    }

    /**
     * Action 1 calls acceptRequest and action 2 calls denyRequest, both with the RequestUser in
     * data. Action 3 opens that user's profile with data stored under "model".
     */
    @Override
    public void onItemAction(ListItem item, int actionId, Object data) {
        switch (actionId) {
        case 1:
            acceptRequest((RequestUser) data);
            break;
        case 2:
            denyRequest((RequestUser) data);
            break;
        case 3:
            HashMap<String, Object> profileInfoModel = new HashMap<String, Object>();
            // Opening a profile logs an analytics event before the profile page is built.
            Analytics.track(AppContext.getContext(), "elmetia_cross_active_users_main", null);
            profileInfoModel.put("model", data);
            // UserProfilePage gets the tapped user in the map under the key "model" and no intent.
            UserProfilePage userProfilePage = new UserProfilePage(AppContext.getContext(), null, profileInfoModel);
            openPage(AppContext.getContext(), userProfilePage);
            break;

        default:
            break;
        }
    }

    @Override
    public void onDestroy(Context context) {
        // A null adapter is handled and counts the same as an empty list.
        CardAdapter adapter = CardAdapter.from(listView);
        boolean noNewRequest = adapter == null || adapter.getCount() == 0;
        Event event = new Event("com.elmetia.notification.friend.ui.clear.newrequests");
        // Value 1 tells listeners that no request cards remain, and 0 that some were still listed.
        event.value = noNewRequest ? 1 : 0;
        EventBus.post(event);
        // listView is cleared only after the adapter is read. Afterwards the load callback stops
        // on isDestroyed, and removeItem skips a null listView.
        listView = null;
        // Leaving the page clears the session's new-requests flag whatever the list held.
        SessionController.getInstance().setHasNewRequests(false);
        super.onDestroy(context);
    }
    
    @Override
    public void onPause(Context context) {
        super.onPause(context);
        // Pausing stops any pull-to-refresh animation so it is not left running while the page is
        // hidden.
        getPullRefreshView().stopRefresh();
    }

}
