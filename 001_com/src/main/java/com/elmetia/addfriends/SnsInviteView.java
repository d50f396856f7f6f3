/*
 * Finds which of the player's friends on a social network, named by the intent's sns-type extra,
 * also have accounts here, and lists them so the player can send each a friend request. Loading is
 * a chain. The network plugin returns friends, their ids go to the server in one comma-joined
 * query, and the server's users are matched back to the plugin's by account id to build UserItem
 * cards. A plugin or server failure, or an empty friend list from either, shows an empty-state
 * message with a centred share button instead. The share button posts an invite on the same
 * network through ShareHelper.
 */
package com.elmetia.addfriends;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kryptanium.event.Event;
import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.kryptanium.plugin.KTPluginError;
import com.kryptanium.plugin.KTPluginExecutor;
import com.kryptanium.plugin.sns.KTSNS;
import com.kryptanium.plugin.sns.KTSNSUser;
import com.kryptanium.util.KeyboardUtil;
import com.elmetia.cards.UserItem;
import com.elmetia.core.AppContext;
import com.elmetia.core.CardAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.core.tabbar.ActionListener;
import com.elmetia.core.tabbar.CoreUtils;
import com.elmetia.core.tabbar.TabbarFactory;
import com.elmetia.core.tabbar.TabbarFactory.BarOptions;
import com.elmetia.friend.net.ContactApi;
import com.elmetia.model.ContactsResponse;
import com.elmetia.model.UserInfo;
import com.elmetia.model.UserModel;
import com.elmetia.page.BaseItemView;
import com.elmetia.res.ResourceIds.IdRes;
import com.elmetia.res.ResourceIds.LayoutRes;
import com.elmetia.res.ResourceIds.StringRes;
import com.elmetia.tools.AppUtils;
import com.elmetia.share.ShareHelper;
import com.elmetia.share.ShareParams;
import com.elmetia.model.AppConstants;
import com.elmetia.login.LoginSession;

import java.util.ArrayList;

public class SnsInviteView extends BaseItemView implements ActionListener {

    private ListView listView;
    /**
     * Friends returned by the network plugin. This is set before the server query and read by
     * buildItems to pair each server user with its network profile.
     */
    private ArrayList<KTSNSUser> snsUsers;
    private String snsType;
    private ArrayList<UserInfo> friendList;
    private final int pageSize = 20;
    /**
     * Kept so a friend-request result can redraw the list; only bindAdapter sets it.
     */
    private CardAdapter adapter = null;

    public SnsInviteView(Context context, Intent intent) {
        super(context, intent);
        if (intent != null) {
            // snsType stays null when the intent or its sns-type extra is missing, and the plugin,
            // server, title and share calls all use it.
            snsType = intent.getStringExtra("sns-type");
        }
    }

    private void showFriendsList(ArrayList<UserInfo> userInfos) {
        friendList = userInfos;
        // A null or empty server reply shows the empty state instead of the list.
        if (friendList == null || friendList.isEmpty()) {
            showEmptyState();
        } else {
            Context context = getHostContext();
            String hintText = context.getString(StringRes.sns_friends_header);
            View headerView = CoreUtils.createHeader(context, hintText, null);
            // A header is added on each call, so this runs once per load of the list.
            listView.addHeaderView(headerView);
            listView.setVisibility(View.VISIBLE);
            getContentView().findViewById(IdRes.share_button).setVisibility(View.VISIBLE);
            bindAdapter(buildItems(friendList), 0);
        }
    }

    private void bindAdapter(ArrayList<ListItem> items, int currentNumber) {
        adapter = new CardAdapter(getHostContext(), this.listView, items);
        this.listView.setAdapter(adapter);
    }

    private ArrayList<ListItem> buildItems(ArrayList<UserInfo> items) {
        int count = items == null ? 0 : items.size();
        ArrayList<ListItem> listItems = new ArrayList<ListItem>();
        for(int i = 0; i < count; i ++) {
            UserModel userModel = (UserModel) items.get(i);
            // Users with no account on this network are skipped, as are those whose account
            // matches none of the plugin's friends. For example, an account "abc" is kept only if
            // some KTSNSUser has the user id "abc".
            String snsAccount = userModel.getSnsAccount(snsType);
            if (snsAccount != null) {
                KTSNSUser snsUser = null;
                for(KTSNSUser u : snsUsers) {
                    if (snsAccount.equals(u.getUserId())) {
                        snsUser = u;
                        break;
                    }
                }
                if (snsUser != null) {
                    listItems.add(new UserItem(this, userModel, snsUser));
                }
            }
        }
        return listItems;
    }

    private void setup() {
        findListView();
        currentNavigator();
        loadSnsFriends();
    }

    /**
     * Loading runs in two steps. The network plugin returns the player's friends, then the server
     * is asked which of those ids have accounts here. pause() is balanced by resume() on plugin
     * failure, when the plugin finds no friends and when the server request completes.
     */
    private void requestSnsFriends() {
        pause();
        KTSNS.requestFriends(getHostContext(), snsType, new KTPluginExecutor.Callback() {
            @Override
            public void onExecutionFailure(KTPluginError error) {
                resume();
                showEmptyState();
            }

            @Override
            public void onExecutionSuccess(Object o) {
                // The plugin result is cast unchecked to a list of KTSNSUser.
                ArrayList<KTSNSUser> users = (ArrayList<KTSNSUser>) o;
                if (users == null || users.isEmpty()) {
                    resume();
                    showEmptyState();
                } else {
                    snsUsers = users;

                    // The ids are joined with commas and no trailing comma, e.g. 11, 12 and 13
                    // give "11,12,13", so one server query covers every friend.
                    StringBuffer stringBuffer = new StringBuffer();
                    int size = snsUsers.size();
                    int i = 0;
                    for(KTSNSUser u : snsUsers) {
                        stringBuffer.append(u.getUserId());
                        if (i != size - 1) {
                            stringBuffer.append(",");
                        }
                        i ++;
                    }
                    int tag = ContactApi.getSnsFriends(snsType, stringBuffer.toString(), new KTNetRequestListener() {
                        @Override
                        public void onNetRequestComplete(KTNetRequest request, boolean success, Object data, Object error) {
                            // resume() runs first on both outcomes to balance the pause() made
                            // before the plugin call.
                            resume();
                            if (success) {
                                ContactsResponse response = (ContactsResponse)data;
                                showFriendsList(response.getList());
                            } else {
                                showEmptyState();
                            }
                        }
                    });
                    addRequestTag(tag);
                }
            }
        });
    }

    private void showEmptyState() {
        Context context = getHostContext();
        // The empty message is built from a format string filled with the network's localized
        // name.
        String emptyFriendsMessageFormat = context.getString(StringRes.sns_no_friends_format);
        String snsName = KTSNS.localizedName(context, snsType, null);
        String emptyFriendsMessage = String.format(emptyFriendsMessageFormat, snsName);
        RelativeLayout emptyView = (RelativeLayout) getContentView().findViewById(IdRes.empty_layout);
        TextView emptyLabel = (TextView) getContentView().findViewById(IdRes.empty_text);
        emptyLabel.setVisibility(View.VISIBLE);
        emptyLabel.setText(emptyFriendsMessage);
        // The share button is looked up inside the empty layout and centred there, so inviting
        // stays possible when no friends are listed.
        TextView shareButton = (TextView) emptyView.findViewById(IdRes.share_button);
        shareButton.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) shareButton.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        shareButton.setLayoutParams(layoutParams);
    }

    @Override
    protected View createHeaderView(Context context) {
        BarOptions b = new BarOptions();
        b.leftEnabled = true;
        // The bar title is the network's localized name, the same name used in the empty message.
        b.title = KTSNS.localizedName(context, snsType, null);
        return TabbarFactory.createActionBar(context,this, b);
    }


    @Override
    protected void onViewCreated(Context context, View rootView) {
        super.onViewCreated(context, rootView);
        setup();
    }

    @Override
    public void onDataUpdated(Event event) {
        super.onDataUpdated(event);
    }

    @Override
    public int[] getClickViewIds() {
        return new int[]{IdRes.share_button};
    }

    @Override
    public int[] getAdapterViewIds() {
        return new int[] {
            IdRes.friends_adapter_list, 
        };
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.sns_friends_page;
    }

    @Override
    public void onPause(Context context) {
        super.onPause(context);
    }

    @Override
    public void onResume(Context context) {
        super.onResume(context);
    }
    
    public void findListView() {
        listView = (ListView)getContentView().findViewById(IdRes.friends_list);
    }

    @Override
    public void onClick(View clickedView) {
        if (clickedView.getId() == IdRes.share_button) {
            ShareParams params = new ShareParams();
            // The invite text is filled with the app name and the current user's nickname. The two
            // event names tag the share click and a successful share.
            String appName = AppConstants.appName;
            params.text = String.format(AppContext.getContext().getString(StringRes.share_invite_format), appName,
                    LoginSession.currentUser().nickname);
            params.clickEvent = "elmetia_sns_share_click";
            params.successEvent = "elmetia_sns_share_from_addfriends_success";
            ShareHelper.share(snsType, snsType, null, params);
        }
    }
    
    @Override
    public void onShow(Context context) {
        // The keyboard is hidden whenever the view is shown.
        KeyboardUtil.hideKeyboard(getContentView());
        super.onShow(context);
    }

    @Override
    public void onItemAction(final ListItem item, int actionId, Object data) {
        switch (actionId) {
        case 1:
            // Action 1 sends a friend request to the card's user. On success the card's state is
            // updated and the stored adapter redraws it; on failure the error is shown.
            final UserModel userModel = (UserModel) data;
            pause();
            addRequestTag(ContactApi.requestFriendship(userModel.getId(), new KTNetRequestListener() {

                @Override
                public void onNetRequestComplete(KTNetRequest request, boolean success, Object data, Object error) {
                    resume();
                    if (success) {
                        AppUtils.showToast(StringRes.friend_request_sent);
                        item.updateState(1, 0, null);
                        adapter.notifyDataSetChanged();
                    } else {
                        CoreUtils.showError(error);
                    }
                }
            }));
            break;
            
        case 2:
            // Other card actions are handed to CoreUtils.handleAction with this view.
            CoreUtils.handleAction(this, data);
            break;
        }
    }
    
    public void loadSnsFriends() {
        requestSnsFriends();
    }

    public void currentNavigator() {

    }
}
