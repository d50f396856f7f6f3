/*
 * Shows up to 20 recommended users as selectable cards from a single unpaged fetch and sends
 * friend requests to the ones the player ticks. onViewCreated pauses the page and starts the
 * request, and the reply replaces the list adapter and resumes the page. Card select and deselect
 * actions keep selectedIds in sync and toggle the send button, which joins the ids into one
 * request. A successful send and the header's skip button both post the same completion event and
 * leave the page.
 */
package com.elmetia.addfriends;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.kryptanium.event.Event;
import com.kryptanium.event.EventBus;
import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.elmetia.cards.FriendListItem;
import com.elmetia.core.CardAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.core.tabbar.ActionListener;
import com.elmetia.core.tabbar.BaseListPage;
import com.elmetia.core.tabbar.CoreUtils;
import com.elmetia.core.tabbar.TabbarFactory;
import com.elmetia.core.tabbar.TabbarFactory.BarOptions;
import com.elmetia.friend.net.ContactApi;
import com.elmetia.model.ContactsResponse;
import com.elmetia.model.UserInfo;
import com.elmetia.model.UserModel;
import com.elmetia.res.ResourceIds.IdRes;
import com.elmetia.res.ResourceIds.LayoutRes;
import com.elmetia.res.ResourceIds.StringRes;

import java.util.ArrayList;

public class RecommendFriendsPage extends BaseListPage implements ActionListener {

    private ListView listView;
    /**
     * Holds the user ids of ticked cards in selection order; select appends an id and deselect
     * removes its first matching entry.
     */
    private ArrayList<String> selectedIds = new ArrayList<String>();
    private final int pageSize = 20;

    public RecommendFriendsPage(Context context, Intent intent) {
        super(context, intent);
    }

    private void initPage() {
        findListView();
        loadRecommendations();
    }

    private void loadRecommendations() {
        requestRecommendations();
    }

    private void sendInvites() {
        if (CoreUtils.checkLogin(this)) {
            // Ids are joined with commas and the trailing comma is cut, e.g. 7 and 9 give "7,9,"
            // and then "7,9"; with no selection the string stays empty.
            String userIds = "";
            for(String s : selectedIds) {
                userIds += s + ",";
            }
            if (userIds.length() > 0) userIds = userIds.substring(0, userIds.length() - 1);
            // pause() is balanced by the resume() at the start of the callback on both outcomes.
            pause();
            int reqId = ContactApi.requestFriendship(userIds, new KTNetRequestListener() {

                @Override
                public void onNetRequestComplete(KTNetRequest request, boolean success, Object data, Object error) {
                    resume();
                    if (success) {
                        // On success the selection is cleared, the completion event is posted and
                        // the page leaves. On failure the selection is kept and the error is
                        // shown, so the player can send again.
                        selectedIds.clear();
                        EventBus.post(new Event("com.elmetia.notification.friend.recommend.complete"));
                        onLeave(getHostContext());
                    } else {
                        CoreUtils.showError(error);
                    }
                }
            });
            addRequestTag(reqId);
        }
    }

    private ArrayList<ListItem> buildItems(ArrayList<UserInfo> items) {
        int count = items == null ? 0 : items.size();
        ArrayList<ListItem> listItems = new ArrayList<ListItem>();
        for (int i = 0; i < count; i++) {
            // Each element must be a UserModel. The page is the card's listener, so select and
            // deselect come back through onItemAction.
            listItems.add(new FriendListItem(this, (UserModel) items.get(i), true));
        }
        return listItems;
    }

    /**
     * A single unpaged request feeds this page, so each result replaces the adapter outright
     * instead of appending.
     */
    private void bindAdapter(ArrayList<ListItem> items, int currentNumber) {
        CardAdapter adapter = new CardAdapter(getHostContext(), listView, items);
        listView.setAdapter(adapter);
    }

    public void findListView() {
        listView = (ListView) getContentView().findViewById(IdRes.recommend_list);
    }

    @Override
    protected void loadContent() {

    }

    protected void requestRecommendations() {
        addRequestTag(ContactApi.getRecommendedUsers(pageSize, new KTNetRequestListener() {

            @Override
            public void onNetRequestComplete(KTNetRequest request, boolean success, Object data, Object error) {
                // After destroy the callback returns before resume(), so neither the list nor the
                // page state is touched.
                if (isDestroyed()) {
                    return;
                }
                // resume() balances the pause() made in onViewCreated before the request started.
                resume();
                if (success) {
                    ContactsResponse response = (ContactsResponse) data;
                    // A null response leaves the list unbound and shows no message.
                    if (response != null) {
                        ArrayList<UserInfo> items = response.getList();
                        bindAdapter(buildItems(items), 0);
                    }
                } else {
                    CoreUtils.showError(error);
                }
            }
        }));
    }

    @Override
    protected View createHeaderView(Context context) {
        BarOptions b = new BarOptions();
        b.title = context.getResources().getString(StringRes.recommend_friends_title);
        b.text = context.getString(StringRes.recommend_friends_skip);
        b.clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Skipping posts the same completion event as a successful send, then leaves
                // without sending anything.
                EventBus.post(new Event("com.elmetia.notification.friend.recommend.complete"));
                onLeave(getHostContext());
            }
        };
        return TabbarFactory.createActionBar(context, this, b);
    }

    @Override
    protected void onViewCreated(Context context, View rootView) {
        super.onViewCreated(context, rootView);
        pause();
        initPage();
    }

    @Override
    protected boolean hasMore() {
        // Paging is switched off in both checks because the recommendations come in one fetch of
        // pageSize users.
        return false;
    }

    @Override
    protected boolean canLoadMore() {
        return false;
    }
    
    @Override
    public int[] getClickViewIds() {
        return new int[] {IdRes.send_requests_button};
    }

    @Override
    public int[] getAdapterViewIds() {
        return new int[]{IdRes.recommend_list};
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.recommend_friends_page;
    }

    @Override
    public void onClick(View clickedView) {
        if (clickedView.getId() == IdRes.send_requests_button) {
            sendInvites();
        }
    }

    @Override
    public void onItemAction(ListItem item, int actionId, Object data) {
        switch (actionId) {
        case 0:
            // For actions 0 and 1 the data is the FriendListItem itself; its user's id is added to
            // or removed from the selection.
            FriendListItem contactItem = (FriendListItem) data;
            onItemSelected(contactItem);
            break;

        case 1:
            FriendListItem contactItem2 = (FriendListItem) data;
            onItemDeselected(contactItem2);
            break;
        
        case 2:
            CoreUtils.handleAction(this, data);
            break;
        }
    }

    public void onItemSelected(FriendListItem item) {
        selectedIds.add(item.user.userId);
        // The send button stays enabled only while at least one id is selected.
        getContentView().findViewById(IdRes.send_requests_button).setEnabled(!selectedIds.isEmpty());
    }

    public void onItemDeselected(FriendListItem item) {
        selectedIds.remove(item.user.userId);
        getContentView().findViewById(IdRes.send_requests_button).setEnabled(!selectedIds.isEmpty());
    }

    @Override
    public void onDestroy(Context context) {
        super.onDestroy(context);
    }
}
