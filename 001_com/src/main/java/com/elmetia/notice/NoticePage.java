/*
 * Builds the page for one notice and reports each user action to NoticeManager through
 * ActionListener. onContentReady fills in the text and icon, sends a read request and sets up the
 * action button for the notice type. fetchRewardList keeps collecting unique rewards into the
 * items field until it has enough or runs out of tries, then bindRewardList sizes the horizontal
 * list and sets a CardAdapter. To claim a reward a logged-out user must first log in through
 * LoginSession. A token-expired event from EventBus restarts that login. Each network call is
 * bracketed by pause() and resume(), and its tag is kept with addRequestTag.
 */
package com.elmetia.notice;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kryptanium.event.Event;
import com.kryptanium.event.EventBus;
import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.kryptanium.util.KTLog;
import com.kryptanium.util.SysUtils;
import com.kryptanium.util.bitmap.BitmapCallback;
import com.elmetia.cards.RewardCard;
import com.elmetia.core.AppContext;
import com.elmetia.core.CardAdapter;
import com.elmetia.core.CoreFeatures;
import com.elmetia.core.CoreManager;
import com.elmetia.core.ListItem;
import com.elmetia.core.api.GameApi;
import com.elmetia.core.tabbar.ActionRouter;
import com.elmetia.imageloader.ImageLoaderProvider;
import com.elmetia.login.LoginSession;
import com.elmetia.model.AppConstants;
import com.elmetia.model.ContactsResponse;
import com.elmetia.model.NoticeContent;
import com.elmetia.model.NotificationModel;
import com.elmetia.model.RewardItem;
import com.elmetia.model.UserInfo;
import com.elmetia.model.UserModel;
import com.elmetia.open.KTAccountManager;
import com.elmetia.open.KTError;
import com.elmetia.open.KTUser;
import com.elmetia.page.BaseItemView;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.AppUtils;
import com.elmetia.tools.Tools;
import com.elmetia.tracker.NoticeTracker;
import com.elmetia.widget.HorizontalListView;
import com.elmetia.widget.PressTouchListener;

import java.util.ArrayList;
import java.util.Observable;

/**
 * Shows one notification in the notice dialog. notice.type picks what the action button does:
 * "notification", "reward" or "deeplink". The horizontal list is filled from random-user requests,
 * made through fetchRewardList.
 */
public class NoticePage extends BaseItemView {
    /**
     * Rewards collected across fetchRewardList calls and handed to bindRewardList; the list only
     * grows, capped at maxItems.
     */
    private ArrayList<RewardItem> items      = new ArrayList<RewardItem>();

    public interface ActionListener {
        void onAction(boolean interrupt, NotificationModel notice);
    }

    private NotificationModel notice;
    private LoginRequest      host;
    private ActionListener    actionListener;

    /**
     * Cap on collected rewards: 8 in landscape, 6 in portrait, and 8 when the orientation is
     * neither.
     */
    private int               maxItems     = 8;
    /**
     * Counts fetchRewardList calls; it is raised before each request so the recursion in the
     * callback can stop.
     */
    private int               loadCount    = 0;
    /**
     * fetchRewardList sends at most this many requests in total. loadCount is never reset, so later
     * calls bind at once.
     */
    private int               maxLoadCount = 3;

    public NoticePage(Context context, NotificationModel notice, LoginRequest host, ActionListener actionListener) {
        super(context);
        // Subscribes this page so update() receives token-expired events.
        EventBus.register(this, "com.elmetia.notification.usertoken.expired");
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            maxItems = 8;
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            maxItems = 6;
        }
        this.notice = notice;
        this.host = host;
        this.actionListener = actionListener;
    }

    @Override
    public int[] getClickViewIds() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return ResourceIds.LayoutRes.bt;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onShow(Context context) {
        super.onShow(context);
    }

    @Override
    public void onHide(Context context) {

    }

    /**
     * Fills the page each time its content is ready: text, icon, read mark, then the button for
     * the notice type. An unknown type leaves the action button without a click handler, though
     * buttonTitle still sets its text.
     */
    @Override
    protected void onContentReady(Context context, View convertView, int style) {
        super.onContentReady(context, convertView, style);
        final ImageView iconView = (ImageView) convertView.findViewById(ResourceIds.IdRes.gr);
        TextView titleText = (TextView) convertView.findViewById(ResourceIds.IdRes.gs);
        titleText.setText(this.notice.title);

        TextView contentText = (TextView) convertView.findViewById(ResourceIds.IdRes.gd);
        contentText.setText(this.notice.content);

        final TextView actionText = (TextView) convertView.findViewById(ResourceIds.IdRes.go);
        final LinearLayout moreInfo = (LinearLayout) convertView.findViewById(ResourceIds.IdRes.gh);
        final TextView moreText = (TextView) convertView.findViewById(ResourceIds.IdRes.gi);
        final HorizontalListView horizontalListview = (HorizontalListView) convertView.findViewById(ResourceIds.IdRes.gg);
        final RelativeLayout claimLayout = (RelativeLayout) convertView.findViewById(ResourceIds.IdRes.gp);
        final RelativeLayout claimedLayout = (RelativeLayout) convertView.findViewById(ResourceIds.IdRes.gq);
        RelativeLayout titleLayout = (RelativeLayout) convertView.findViewById(ResourceIds.IdRes.gn);

        // On tablets the icon and the title area take widths and margins from dimension resources;
        // titleLayout may be absent from the layout, hence the null check.
        if (AppUtils.isTablet(AppContext.getContext())) {
            Resources r = AppContext.getContext().getResources();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iconView.getLayoutParams();
            params.width = r.getDimensionPixelSize(ResourceIds.DimenRes.fq);
            iconView.setLayoutParams(params);

            /**
             * for tablet
             * */
            if (titleLayout != null) {
                LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
                titleLayoutParams.width = r.getDimensionPixelSize(ResourceIds.DimenRes.fn);
                titleLayoutParams.setMargins(r.getDimensionPixelSize(ResourceIds.DimenRes.fk),
                        r.getDimensionPixelSize(ResourceIds.DimenRes.fm), r.getDimensionPixelSize(ResourceIds.DimenRes.fl), 0);
                titleLayout.setLayoutParams(titleLayoutParams);
            }
        }

        String iconUrl = notice.iconUrl;
        String type = notice.type;
        final String urlStr = notice.downloadUrl;

        actionText.setOnTouchListener(new PressTouchListener());
        // A read request goes out each time the content is ready.
        markRead(this.notice);
        moreText.setVisibility(View.VISIBLE);
        moreInfo.setVisibility(View.VISIBLE);
        moreText.setText(AppContext.getContext().getResources().getString(ResourceIds.StringRes.d));

        if (iconUrl != null && !"".equals(iconUrl)) {
            iconView.setVisibility(View.VISIBLE);
            ImageLoaderProvider.getInstance();
            // The icon loads asynchronously; a null bitmap leaves the image view as it was.
            ImageLoaderProvider.getLargeCache().load(iconUrl,
                    new BitmapCallback() {

                        @Override
                        public void onLoadFinish(Bitmap bitmap) {
                            if (bitmap != null) {
                                iconView.setImageBitmap(bitmap);
                            }
                        }
                    });

        } else {
            iconView.setVisibility(View.GONE);
        }

        // type must be non-null, and the comparisons are case-sensitive.
        if (type.equals("notification")) {
            // A notification with a download URL shows the reward list and a button that opens the
            // URL; without a URL the button only closes.
            if (!TextUtils.isEmpty(urlStr)) {
                fetchRewardList(getHostContext(), horizontalListview, iconUrl,moreInfo);

                actionText.setText(AppContext.getContext().getResources().getString(ResourceIds.StringRes.s));
                actionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no network available the click does nothing and the dialog stays
                        // open.
                        if (Tools.isNetworkAvailable(AppContext.getContext())) {
                            // Sends another read request, which reports failure by toast and log;
                            // the steps below run without waiting for it.
                            GameApi.readMessages(notice.msgId,
                                    new KTNetRequestListener() {

                                        @Override
                                        public void onNetRequestComplete(KTNetRequest request, boolean success, Object result, Object userData) {
                                            if (!success) {
                                                KTError error = (KTError) userData;
                                                String errorMsg = error.description;
                                                int errorCode = error.code;
                                                AppUtils.showToast(errorMsg);
                                                KTLog.e("KTNoticeController", "game/message/promotion failed, errorCode = " + errorCode);

                                            }
                                        }
                                    });
                            // The listener hears the action before the URL opens and the dialog
                            // closes.
                            NoticeTracker.getInstance().markHandled(notice);
                            actionListener.onAction(false, notice);
                            AppUtils.openUrl(urlStr);
                            NoticeManager.close();
                        }
                    }
                });
            } else {
                // update UI
                actionText.setText(AppContext.getContext().getResources().getString(ResourceIds.StringRes.x));
                actionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NoticeManager.close();
                        actionListener.onAction(false, notice);
                    }
                });
                // Landscape keeps the info row's space as INVISIBLE; portrait keeps it only when
                // an icon is shown, and otherwise uses GONE.
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    moreInfo.setVisibility(View.INVISIBLE);
                } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (iconUrl!= null && !"".equals(iconUrl)) {
                        moreInfo.setVisibility(View.INVISIBLE);
                    } else {
                        moreInfo.setVisibility(View.GONE);
                    }
                }
                moreText.setVisibility(View.INVISIBLE);
            }
        } else if (type.equals("reward")) {
            fetchRewardList(getHostContext(), horizontalListview, iconUrl, moreInfo);
            actionText.setText(AppContext.getContext().getResources().getString(ResourceIds.StringRes.F));
            actionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A logged-out user logs in first; the listener from createLoginListener
                    // claims the reward if login succeeds.
                    if (LoginSession.isLoggedIn() == false) {
                        LoginSession.login(true, 0, createLoginListener());
                    } else {
                        claimReward(notice);
                    }
                    // Cleared on every click, whichever branch ran.
                    NoticeManager.loginInProgress = false;
                }
            });
            // show the claimed state for an already claimed reward
            if (notice.status.equals("2")) {
                // status must be non-null for the check; "2" is the value claimReward writes on
                // success, so the page opens in the claimed state.
                claimLayout.setVisibility(View.GONE);
                claimedLayout.setVisibility(View.VISIBLE);
            }
        } else if (type.equals("deeplink")) {
            fetchRewardList(getHostContext(), horizontalListview, iconUrl, moreInfo);
            actionText.setText(AppContext.getContext().getResources().getString(ResourceIds.StringRes.p));
            actionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The deeplink request carries the message id and a device id. On success the
                    // returned deeplink opens and ActionRouter refreshes. On either outcome the
                    // host dialog is dismissed if it is still set.
                    int tag = GameApi.requestDeeplink(notice.msgId, SysUtils.generateDeviceId(AppContext.getContext()), new KTNetRequestListener() {
                        @Override
                        public void onNetRequestComplete(KTNetRequest request, boolean success, Object result, Object userData) {
                            if (success) {
                                NoticeContent c = (NoticeContent) result;
                                CoreManager.getInstance().openDeeplink(c.deeplink);
                                ActionRouter.refresh();
                            } else {
                                KTError error = (KTError) userData;
                                String errorMsg = error.description;
                                int errorCode = error.code;
                                AppUtils.showToast(errorMsg);
                                KTLog.e("KTNoticeController", "getRewards failed, errorCode = " + errorCode);
                            }
                            if (NoticePage.this.host.dialog != null) {
                                NoticePage.this.host.dialog.dismiss(AppContext.getContext());
                            }
                        }
                    });
                    addRequestTag(tag);
                    NoticeTracker.getInstance().markHandled(notice);
                    // The action is reported as soon as the request is sent, before its response
                    // arrives.
                    actionListener.onAction(false, notice);
                }
            });
        }

        // A server-supplied button title overrides the label for the type and is cut to 10
        // characters, e.g. "Collect your bonus" becomes "Collect yo".
        if (!TextUtils.isEmpty(notice.buttonTitle)) {
            String titleWord = notice.buttonTitle;
            if (titleWord.length() > 10) {
                actionText.setText(titleWord.substring(0, 10));
            } else {
                actionText.setText(titleWord);
            }
        }
    }

    @Override
    public void onRefresh(Context context) {
        super.onRefresh(context);
    }

    @Override
    protected View createHeaderView(Context context) {
        CoreFeatures.setFlag(32, false);
        return super.createHeaderView(context);

    }

    /**
     * Asks the server to grant the notice's reward. The page is paused until the response
     * arrives. "elmetia.notification.login.sns.result" is posted afterwards on success and on
     * failure.
     */
    private void claimReward(final NotificationModel rewardNotice) {
        String deviceId = SysUtils.generateDeviceId(AppContext.getContext());
        String loginDate = AppConstants.serverTime + "";
        UserModel user = LoginSession.currentUser();
        String userToken = "";
        if (user != null) {
            userToken = user.userToken;
        }

        // This pause() is matched by the resume() at the start of the callback, whatever the
        // outcome.
        pause();
        GameApi.requestReward(rewardNotice.msgId, new KTNetRequestListener() {
            @Override
            public void onNetRequestComplete(KTNetRequest request, boolean success, Object result, Object userData) {
                resume();
                if (success) {
                    // The same object is removed and added back with status "2", so a later page
                    // built from pendingNotices opens in the claimed state.
                    CoreManager.pendingNotices.remove(rewardNotice);
                    // update the value of status
                    rewardNotice.status = "2";
                    CoreManager.pendingNotices.add(rewardNotice);
                    // Swaps in the claimed layout the same way onContentReady does for status "2".
                    RelativeLayout claimLayout = (RelativeLayout) getRootView().findViewById(ResourceIds.IdRes.gp);
                    RelativeLayout claimedLayout = (RelativeLayout) getRootView().findViewById(ResourceIds.IdRes.gq);
                    claimLayout.setVisibility(View.GONE);
                    claimedLayout.setVisibility(View.VISIBLE);
                } else {
                    KTError error = (KTError) userData;
                    String errorMsg = error.description;
                    int errorCode = error.code;
                    AppUtils.showToast(errorMsg);
                    KTLog.e("KTNoticeController", "getRewards failed, errorCode = " + errorCode);
                }
                // Posted after both success and failure, as createLoginListener does after a
                // failed login.
                EventBus.post(new Event("elmetia.notification.login.sns.result"));

            }

        });
    }

    /**
     * Bind itemInfo to Adapter.
     *
     * @param rewardList
     * @param context
     * @param horizontalListview
     */
    private void bindRewardList(ArrayList<RewardItem> rewardList, Context context, HorizontalListView horizontalListview, String iconUrl, LinearLayout moreInfo) {
        int maxLength = 0;
        int itemWidth = 0;
        ArrayList<ListItem> items = new ArrayList<ListItem>();
        // A null list is treated as empty.
        if (rewardList == null) {
            maxLength = 0;
        } else {
            maxLength = rewardList.size();
        }
        for (int i = 0; i < maxLength; i++) {
            RewardCard item = new RewardCard(rewardList.get(i));
            items.add(item);
        }
        // Size the list to fit the rewards count.
        if (maxLength > 0) {
            // Width example: 3 rewards, item width 100 px and padding 10 px give 3*100 + 2*10 + 30
            // = 350 px. The 30 px extra and the 15 px left margin are raw pixels, not dimension
            // resources.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) horizontalListview.getLayoutParams();
            int itemPaddingPx = context.getResources().getDimensionPixelSize(ResourceIds.DimenRes.gv);
            int itemSpace = itemPaddingPx * (maxLength - 1);
            itemWidth = context.getResources().getDimensionPixelSize(ResourceIds.DimenRes.gu);
            itemWidth *= maxLength;
            params.width = itemWidth + itemSpace + 30;
            params.setMargins(15, 0, 0, 0);
            horizontalListview.setLayoutParams(params);
        } else {
            // With no rewards the info row is hidden. In portrait it is INVISIBLE when an icon is
            // shown and GONE otherwise; in landscape it is always GONE, unlike the INVISIBLE in
            // onContentReady. The context must be an Activity for this cast.
            if (((Activity) AppContext.getContext()).getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (iconUrl!= null && !"".equals(iconUrl)) {
                    moreInfo.setVisibility(View.INVISIBLE);
                } else {
                    moreInfo.setVisibility(View.GONE);
                }
            } else {
                moreInfo.setVisibility(View.GONE);
            }
        }

        // The adapter is set even for an empty list, replacing any earlier one, and the list
        // returns to the first card.
        CardAdapter adapter = new CardAdapter(context, horizontalListview, items);
        horizontalListview.setAdapter(adapter);
        horizontalListview.setSelection(0);
        adapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends the message request for the notice and tracks its tag.
     *
     * @param item
     */
    private void markRead(final NotificationModel item) {
        // msgId must be non-null, and an empty id sends no request. No listener is passed, so the
        // response is not handled here.
        if (!item.msgId.equals("")) {

            int tag = GameApi.readMessages(item.msgId, null);

            addRequestTag(tag);
        }
    }

    /**
     * Asks for up to 20 random users, adds unseen rewards to items, then fetches again or binds.
     * With maxItems 6: the first call finds 4 rewards (loadCount 1) and the second brings it to 5
     * (loadCount 2). The third call runs with loadCount 3, and 3 < 3 fails, so the list binds with
     * what it has. A failed request or a null response binds nothing.
     */
    protected void fetchRewardList(final Context context, final HorizontalListView horizontalListview, final String iconUrl, final LinearLayout moreInfo) {
        loadCount++;
        // Each request pauses the page; the callback resumes it first.
        pause();
        int requestTag = GameApi.getRandomUsers(20, new KTNetRequestListener() {

            @Override
            public void onNetRequestComplete(KTNetRequest request, boolean success, Object result, Object userData) {
                resume();
                if (success) {
                    ContactsResponse entity = (ContactsResponse) result;
                    if (entity != null) {
                        ArrayList<UserInfo> list = entity.getList();
                        for (int index = 0; index < list.size(); index++) {
                            if (items.size() >= maxItems) {
                                break;
                            } else {
                                // Every entry in the response list must be a RewardItem, or this
                                // cast throws.
                                RewardItem item = (RewardItem) list.get(index);
                                String itemId = item.getId();
                                String value = item.getValue();
                                if (value == null || value.equals("")) {
                                    continue;
                                } else {
                                    // The scan stops on a matching id and adds only on reaching
                                    // the last index without a match. With ids [a, b], c is
                                    // compared at j=0 and then j=1, the last index, so it is
                                    // added; a matches at j=0 and is dropped. itemId must be
                                    // non-null.
                                    if (items.size() > 0) {
                                        for (int j = 0; j < items.size(); j++) {
                                            String collectedId = items.get(j).getId();
                                            if (itemId.equals(collectedId)) {
                                                break;
                                            } else {
                                                if (j == items.size() - 1) {
                                                    items.add(item);
                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        items.add(item);
                                    }
                                }
                            }
                        }
                        // Fetches again while short of maxItems and under maxLoadCount; otherwise
                        // binds what was collected.
                        if (items.size() < maxItems && loadCount < maxLoadCount) {
                            fetchRewardList(context, horizontalListview, iconUrl, moreInfo);
                        } else {
                            bindRewardList(items, context, horizontalListview, iconUrl, moreInfo);
                        }
                    }
                }
            }
        });
        addRequestTag(requestTag);
    }

    /**
     * Shared by the reward button and the token-expired handler, and it sets loginInProgress to
     * true on any result. On success it shows a toast and claims this page's notice. On failure it
     * shows a toast and posts the same result event that claimReward posts.
     */
    private KTAccountManager.KTLoginListener createLoginListener() {
        return new KTAccountManager.KTLoginListener() {

            @Override
            public void onLoginResult(boolean result, KTUser user, KTError error) {
                NoticeManager.loginInProgress = true;
                if (result) {
                    Toast.makeText(AppContext.getContext(), AppContext.getContext().getResources().getString(ResourceIds.StringRes.eg), Toast.LENGTH_SHORT)
                            .show();
                    claimReward(notice);
                } else {
                    Toast.makeText(AppContext.getContext(), AppContext.getContext().getResources().getString(ResourceIds.StringRes.ef), Toast.LENGTH_SHORT)
                            .show();
                    EventBus.post(new Event("elmetia.notification.login.sns.result"));
                }
            }
        };
    }

    /**
     * Handles the token-expired event registered in the constructor: it shows a toast and starts a
     * new login, which claims the reward if it succeeds. super.update runs first for every event.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data != null && data instanceof Event) {
            Event event = (Event) data;
            String eventName = event.name;

            if ("com.elmetia.notification.usertoken.expired".equals(eventName)) {
                AppUtils.showToast(ResourceIds.StringRes.ib);
                LoginSession.login(true, 0, createLoginListener());
            }
        }
    }


}
