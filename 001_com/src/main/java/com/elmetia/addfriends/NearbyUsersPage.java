/*
 * Shows the users near the device's current location and lets the player pick some of them and
 * send friend requests in one call. onViewCreated runs initPage, which calls beginSearch;
 * confirmLocationAndSearch checks login and may show a confirmation dialog before requestLocation
 * starts both the platform listener and a LocationHelper. The first non-null fix stops both,
 * uploads the position and asks for 20 nearby users, which buildItems turns into UserCard items
 * and showList binds to the ListView. selectedUsers holds the cards chosen through onItemAction,
 * enables the send button and feeds sendFriendRequests. A resume event reloads through
 * loadContent, which skips the login and confirmation checks.
 */
package com.elmetia.addfriends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.kryptanium.event.Event;
import com.kryptanium.event.EventBus;
import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.kryptanium.util.KTLog;
import com.kryptanium.util.KeyboardUtil;
import com.kryptanium.util.LocationHelper;
import com.kryptanium.util.PrefsUtil;
import com.elmetia.cards.UserCard;
import com.elmetia.core.CardAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.core.LocationUtils;
import com.elmetia.core.tabbar.ActionListener;
import com.elmetia.core.tabbar.BaseListPage;
import com.elmetia.core.tabbar.CoreUtils;
import com.elmetia.core.tabbar.TabbarFactory;
import com.elmetia.friend.net.ContactApi;
import com.elmetia.login.LoginSession;
import com.elmetia.model.ContactsResponse;
import com.elmetia.model.NearbyUser;
import com.elmetia.model.UserInfo;
import com.elmetia.profile.PermissionDialog;
import com.elmetia.res.ResourceIds.IdRes;
import com.elmetia.res.ResourceIds.LayoutRes;
import com.elmetia.res.ResourceIds.StringRes;
import com.elmetia.tools.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Each UserCard is built with this page, so card actions come back through onItemAction, and
 * LocationHelper reports its timeout through onLocationTimeout.
 */
public class NearbyUsersPage extends BaseListPage implements LocationHelper.LocationCallback, ActionListener {

    private ListView listView;

    private View headerView;

    ArrayList<ListItem> items;

    /**
     * Sent as the count for getNearbyUsers; 20 - 5 = 15 is passed to onDataLoaded as its third
     * argument.
     */
    private final int pageSize = 20;

    /**
     * Starts empty and is replaced by buildItems with the server list, which may be null.
     */
    private ArrayList<UserInfo> nearbyUsers = null;
    private CardAdapter adapter = null;

    public NearbyUsersPage(Context context, Intent args) {
        super(context, args);

        this.nearbyUsers = new ArrayList<UserInfo>();
        // Both event names are handled in onDataUpdated; the invitation-sent one currently returns
        // without action.
        EventBus.register(this, "elmetia.notification.core.activity.resume");
        EventBus.register(this, "com.elmetia.notification.friend.invitation.sent");
    }
    
    @Override
    protected View createHeaderView(Context context) {
        TabbarFactory.BarOptions options = new TabbarFactory.BarOptions();
        options.leftEnabled = true;
        options.title = getHostContext().getResources().getString(StringRes.pageTitle);
        return TabbarFactory.createActionBar(context, this, options);
    }

    @Override
    protected void onViewCreated(Context context, View view) {
        super.onViewCreated(context, view);
        initPage();
    }
    
    @Override
    public void onItemAction(ListItem item, int action, Object actionObj) {

        // For select and deselect, actionObj must be a UserCard, or the cast throws. Other actions
        // are ignored.
        switch (action) {
        case 0:
            selectUser((UserCard) actionObj);
            break;
        case 1:
            deselectUser((UserCard) actionObj);
            break;
        case 2:
            CoreUtils.handleAction(this, actionObj);
            break;
        default:
            break;
        }
    }

    /**
     * initViews must run before a search result arrives, because showList uses the listView field
     * that it sets.
     */
    private void initPage() {
        initViews();

        initData();

        beginSearch();
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.nearbyPage;
    }
    
    @Override
    public int[] getAdapterViewIds() {
        return new int[] { IdRes.userList };
    }

    @Override
    protected void bindList(AdapterView listView) {
        super.bindList(listView);
    }

    public void initViews() {

        LayoutInflater li = ((Activity) getHostContext()).getLayoutInflater();

        listView = (ListView) getContentView().findViewById(IdRes.userList);

        headerView = (ViewGroup) li.inflate(LayoutRes.listHeader, null);

        // Starts each page with no selection, so the send button state matches an empty list.
        selectedUsers.clear();
    }

    /**
     * Later resume() calls come from a failed login check, a missing provider, a location timeout
     * or the completion of the nearby request.
     */
    public void beginSearch() {

        pause();
        stopLoading();

        confirmLocationAndSearch();
    }

    public void initData() {
    }

    /**
     * Three outcomes: location services off opens the settings dialog; on but with no provider
     * resumes and shows a toast; otherwise the last fix is reset, platform updates are requested
     * and the helper is started.
     */
    public void requestLocation() {
        if (LocationUtils.isLocationEnabled()) {
            String provider = LocationUtils.getProvider();
            if (!TextUtils.isEmpty(provider)) {
                // A fix from an earlier search does not count for this one.
                mLastLocation = null;
                LocationUtils.requestLocation(provider, locationListener);
                if (mLocationHelper == null) {
                    // Created once with this page as callback; later searches restart the same
                    // instance.
                    mLocationHelper = new LocationHelper(20, 1);
                    mLocationHelper.setCallback(this);
                }

                // A helper left running by an earlier search is stopped first, so start() is not
                // called on a running helper.
                if (mLocationHelper.isRunning())
                    mLocationHelper.stop();

                mLocationHelper.start();
            } else {
                resume();
                AppUtils.showToast(StringRes.noLocationProvider);
            }
        } else {
            KTLog.w("KTFriendAddFromNearByController", "Location is not opened");
            PermissionDialog.showLocationSettingsDialog((Activity) getHostContext(), this, LayoutRes.dialog,
                    StringRes.locationSettingsMessage, StringRes.dialogCancel, StringRes.settingsConfirm);
        }
    }

    private LocationHelper mLocationHelper = null;
    private Location mLastLocation = null;

    /**
     * Only onLocationChanged does work; the three provider callbacks are empty.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location lastLocation) {
            // A null fix is ignored, so the search keeps waiting until a real fix or the helper's
            // timeout.
            if (lastLocation != null) {
                // Storing the fix makes onLocationTimeout skip its toast and stop for this search.
                mLastLocation = lastLocation;
                if (mLocationHelper != null && mLocationHelper.isRunning())
                    mLocationHelper.stop();
                LocationUtils.stopLocation(locationListener);
                pause();
                // The player's own position is shared so that nearby players find this player too.
                ContactApi.uploadLocation(lastLocation.getLongitude(), lastLocation.getLatitude(), null);
                int requestId = ContactApi.getNearbyUsers(lastLocation.getLongitude(), lastLocation.getLatitude(),
                        pageSize, new KTNetRequestListener() {
                            @Override
                            public void onNetRequestComplete(KTNetRequest request, boolean success, Object responseObj,
                                    Object errorInfo) {
                                // The reply can arrive after the page is destroyed; returning here
                                // keeps it from touching views.
                                if (isDestroyed()) {
                                    return;
                                }
                                resume();
                                ContactsResponse response = null;
                                if (success) {
                                    response = (ContactsResponse) responseObj;
                                    // A successful reply with a null body leaves the list
                                    // unchanged, yet onDataLoaded still runs with a null response.
                                    if (response != null) {
                                        ArrayList<UserInfo> users = response.getList();
                                        showList(buildItems(users), 0);
                                    }
                                } else {
                                    CoreUtils.showError(errorInfo);
                                }
                                onDataLoaded(response, !success, pageSize - 5);
                            }
                        });
                addRequestTag(requestId);
            }
        }

        @Override
        public void onProviderDisabled(String arg0) {

        }

        @Override
        public void onProviderEnabled(String arg0) {

        }

        @Override
        public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

        }
    };

    /**
     * Cards in the order they were selected; select adds and deselect removes one matching entry.
     * Set to null in onDestroy.
     */
    private ArrayList<UserCard> selectedUsers = new ArrayList<UserCard>();

    private void confirmLocationAndSearch() {
        if (!CoreUtils.checkLogin(this)) {
            resume();
            return;
        }
        selectedUsers.clear();
        // The selection was just cleared, so nothing can be sent until a card is selected again.
        getContentView().findViewById(IdRes.sendButton).setEnabled(false);
        // the user may have chosen to skip the location confirmation before
        boolean locationConfimed = PrefsUtil.getPreferences(getHostContext()).getBoolean(
                "kt_comfirm_lbs_skip" + LoginSession.currentUser().userId, false);
        if (!locationConfimed) {
            PermissionDialog.showLocationConfirmDialog((Activity) getHostContext(), this, LayoutRes.dialog,
                    StringRes.locationConfirmMessage, StringRes.dialogCancel, StringRes.dialogConfirm);
        } else {
            requestLocation();
        }
    }

    /**
     * Returns early when not logged in or nothing is selected; otherwise sends every selected user
     * id in one request.
     */
    private void sendFriendRequests() {
        if (!CoreUtils.checkLogin(this) || selectedUsers.isEmpty())
            return;

        Iterator<UserCard> itr = selectedUsers.iterator();

        String ids = "";

        while (itr.hasNext()) {
            UserCard card = itr.next();
            ids += card.user.userId;
            ids += ",";
        }
        // Drops the trailing comma: ids "12" and "34" build "12,34," and become "12,34".
        if (ids.length() > 0) {
            ids = ids.substring(0, ids.length() - 1);
        }

        pause();
        int requestId = ContactApi.requestFriendship(ids, new KTNetRequestListener() {

            @Override
            public void onNetRequestComplete(KTNetRequest request, boolean success, Object responseObj,
                    Object errorInfo) {
                resume();

                // On failure the selection is kept, so the same users can be sent again.
                if (success) {
                    getContentView().findViewById(IdRes.sendButton).setEnabled(false);
                    AppUtils.showToast(StringRes.requestSent);

                    Iterator<UserCard> itr = selectedUsers.iterator();

                    while (itr.hasNext()) {
                        UserCard card = itr.next();
                        // Each sent card is updated in place before the selection is cleared.
                        card.updateState(1, 0, null);
                    }

                    selectedUsers.clear();
                    // adapter was set by showList, which ran before any card could be selected.
                    adapter.notifyDataSetChanged();

                } else {
                    CoreUtils.showError(errorInfo);
                }
            }
        });
        addRequestTag(requestId);
    }

    /**
     * A null list gives an empty result. Each entry is cast to NearbyUser, which holds because
     * getNearbyUsers parses its entries as that class.
     */
    private ArrayList<ListItem> buildItems(ArrayList<UserInfo> users) {
        this.nearbyUsers = users;

        int nUsers = users == null ? 0 : users.size();

        ArrayList<ListItem> list = new ArrayList<ListItem>();
        UserInfo userInfo;
        for (int i = 0; i < nUsers; i++) {

            userInfo = users.get(i);
            UserCard card = new UserCard(this, (NearbyUser) userInfo, false);
            list.add(card);
        }

        return list;
    }

    /**
     * This class always passes page index 0; isEmpty decides between a new adapter and the one
     * already attached to the list. lv and listView look up the same userList view.
     */
    private void showList(ArrayList<ListItem> users, final int pageIndex) {
        this.items = users;

        // build listview
        ListView lv = (ListView) getContentView().findViewById(IdRes.userList);

        if (isEmpty(pageIndex)) {

            // init list adapter
            adapter = new CardAdapter(getHostContext(), listView, users);
            listView.setAdapter(adapter);
        } else {
            adapter = CardAdapter.from(lv);
            adapter.setItems(users);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void loadContent() {
        requestLocation();
    }

    @Override
    public void onDataUpdated(Event event) {
        super.onDataUpdated(event);
        // Coming back to the activity repeats the location lookup and the nearby query.
        if (event.matches("elmetia.notification.core.activity.resume")) {
            loadContent();
            return;
        }

        if (event.matches("com.elmetia.notification.friend.invitation.sent")) {
            return;
        }
    }

    @Override
    public void onShow(Context activity) {
        super.onShow(activity);

        hidden = false;
    }

    @Override
    public void onHide(Context activity) {
        // The keyboard is hidden while the content view is still there, before the base class
        // hides the page.
        KeyboardUtil.hideKeyboard(getContentView());
        super.onHide(activity);

        hidden = true;

    }

    /**
     * Only the timeout callback acts; errors and start notices are ignored.
     */
    @Override
    public void onLocationError(LocationHelper locationHelper, int errorCode) {
    }

    @Override
    public void onLocationStart(LocationHelper locationHelper) {
    }

    @Override
    public void onLocationTimeout(LocationHelper locationHelper) {
        // The toast and the stop are skipped once a fix for this search has arrived.
        if (mLastLocation == null) {
            resume();
            LocationUtils.stopLocation(locationListener);
            AppUtils.showToast(StringRes.locationTimeout);
        }
    }

    @Override
    public void onDestroy(Context activity) {
        // The selection is dropped before the location cleanup and before the base class tears
        // down the page.
        selectedUsers.clear();
        selectedUsers = null;
        // The platform listener and the helper's callback are released so a late fix or timeout
        // cannot reach this destroyed page.
        LocationUtils.stopLocation(locationListener);
        if (mLocationHelper != null) {
            if (mLocationHelper.isRunning())
                mLocationHelper.stop();
            mLocationHelper.setCallback(null);
            mLocationHelper = null;
        }

        super.onDestroy(activity);
    }

    /**
     * The send button is enabled whenever at least one card is selected.
     */
    public void selectUser(UserCard view) {
        selectedUsers.add(view);

        getContentView().findViewById(IdRes.sendButton).setEnabled(!selectedUsers.isEmpty());
    }

    public void deselectUser(UserCard view) {
        selectedUsers.remove(view);
        getContentView().findViewById(IdRes.sendButton).setEnabled(!selectedUsers.isEmpty());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the send button is registered in getClickViewIds, so no other id reaches here.
        if (id == IdRes.sendButton) {
            sendFriendRequests();
        }
    }
    
    @Override
    public int[] getClickViewIds() {
        return new int[] { IdRes.sendButton };
    }

    private boolean hidden = false;
    
    /**
     * No paging: the whole list comes from a single request for 20 users.
     */
    @Override
    protected boolean hasMore() {
        return false;
    }

    @Override
    protected boolean canLoadMore() {
        return false;
    }
}
