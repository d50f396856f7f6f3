/*
 * Builds and runs the community panel. The constructor creates a PageView navigator and registers
 * for account, token and message-status events on EventBus. It then inflates a layout sized to the
 * orientation and fills a TabBar with one tab per enabled section. Events arrive in update, which
 * refreshes the profile avatar, swaps the profile tab's page on login changes and refreshes
 * badges. Avatar bitmaps are rounded on a worker thread and applied on the main thread through
 * handleMessage. close notifies the attached PanelCallback and calls release, which unregisters
 * events, destroys the navigator and sets destroyed, leaving the views and navigator null.
 */
package com.elmetia.core.tabbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

import com.kryptanium.event.Event;
import com.kryptanium.event.EventBus;
import com.kryptanium.plugin.KTPluginError;
import com.kryptanium.util.bitmap.BitmapUtil;
import com.elmetia.analytics.Analytics;
import com.elmetia.page.BaseItemView;
import com.elmetia.core.AppContext;
import com.elmetia.core.CommunityWindow;
import com.elmetia.core.CoreFeatures;
import com.elmetia.core.CoreSettings;
import com.elmetia.friends.FriendsManager;
import com.elmetia.addfriends.FriendsTabPage;
import com.elmetia.addfriends.LoginGuidePage;
import com.elmetia.hotpage.HotPage;
import com.elmetia.login.LoginSession;
import com.elmetia.messagebox.page.MessageBoxPage;
import com.elmetia.model.AppConstants;
import com.elmetia.model.UserModel;
import com.elmetia.open.KryptaniumFeatureManager;
import com.elmetia.res.R;
import com.elmetia.tools.AppUtils;
import com.elmetia.topic.TopicMainPage;
import com.elmetia.ui.settings.UserProfilePage;
import com.elmetia.widget.PageView;
import com.elmetia.widget.Page;
import com.elmetia.widget.PressTouchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;

public class CommunityPanel implements Callback, Observer {

    private FrameLayout contentView;
    private TabBar tabs;
    /**
     * The page navigator that ActionRouter, the tabs and onBackPressed all work on. It is null
     * after release.
     */
    private PageView widget;
    /**
     * Bound to the main looper with this object as callback, so messages sent from the avatar
     * thread run handleMessage on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), this);
    /**
     * Set by release. handleMessage then drops any message still queued, such as an avatar that
     * finishes rounding after close.
     */
    private boolean destroyed;
    private PanelCallback callback;
    /**
     * Time of the last back press at the root page. It starts at 0, so the first such press only
     * shows the exit hint.
     */
    private long lastBackPressTime;

    CommunityPanel(Context context) {
        widget = new PageView(context);
        // The tab pages find the navigator through ActionRouter, so it is set before they are built.
        ActionRouter.init(widget, ((Activity) context).getIntent());
        tabs = new TabBar();
        EventBus.register(this, "elmetia.notification.account.useravatarchanged");
        EventBus.register(this, "com.elmetia.notification.usertoken.expired");
        EventBus.register(this, "elmetia.notification.account.loginstatuschanged");
        EventBus.register(this,
                "com.elmetia.notification.newmsgtip.switch.changed");
        // Registered only in community mode. The other four events are always registered, and
        // release drops them all at once.
        if (CoreSettings.communityEnabled) {
            EventBus.register(this,
                    "com.elmetia.newmsgstatus.changed");
        }
        initView(context);

    }

    /**
     * Does nothing without community mode or with a null bitmap. The bitmap is made round with a
     * white border of width 2 on a worker thread, then sent as message 2 with arg1 left at 0,
     * which makes styleAvatarView use the bitmap.
     */
    private void updateAvatar(final Bitmap bitmap) {
        if (CoreSettings.communityEnabled) {
            if (bitmap != null) {
                new Thread() {
                    @Override
                    public void run() {
                        Bitmap b = BitmapUtil
                                .createCircleBitmapWithBorder(
                                        bitmap,
                                        2,
                                        Color.WHITE);
                        handler.obtainMessage(2, b).sendToTarget();
                    }
                }.start();
            }
        }
    }

    /**
     * Uses one image source: a non-zero mipmap id wins, otherwise the bitmap. The icon is 80% of
     * the smaller maximum dimension, so a max width of 50 and a max height of 40 give a 32 by 32
     * icon. Existing layout params are reused and otherwise created as FrameLayout params.
     */
    private void styleAvatarView(ImageView avatarImageView, Bitmap bitmap,
            int mipmap) {
        if (CoreSettings.communityEnabled) {
            Resources res = AppContext.getContext().getResources();
            final int maxWidth = res
                    .getDimensionPixelSize(R.dimen.tab_avatar_max_width);
            final int maxHeight = res
                    .getDimensionPixelSize(R.dimen.tab_avatar_max_height);

            int iconSize = (int) (Math.min(maxWidth, maxHeight) * 0.8f);
            LayoutParams params = (LayoutParams) avatarImageView.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(iconSize, iconSize);

            } else {
                params.width = iconSize;
                params.height = iconSize;
            }

            avatarImageView.setLayoutParams(params);

            avatarImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (mipmap != 0) {
                avatarImageView.setImageResource(mipmap);
            } else {
                avatarImageView.setImageBitmap(bitmap);
            }

        }
    }

    private void initView(final Context context) {
        Resources res = context.getResources();
        // The root returns CommunityWindow.consumeTouchEvents from onTouchEvent, so that flag
        // decides whether touches left unhandled by the panel's children stop here or pass to the
        // parent.
        contentView = new FrameLayout(context) {
            public boolean onTouchEvent(MotionEvent event) {
                super.onTouchEvent(event);

                return CommunityWindow.consumeTouchEvents;
            };
        };
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        
        int width = res.getDimensionPixelSize(R.dimen.panel_width);
        int height = res.getDimensionPixelOffset(R.dimen.panel_height);
        int shadow = res.getDimensionPixelSize(R.dimen.panel_shadow);

        // The shadow is added along the axis the panel extends on, and without community mode the
        // tab bar's size is taken off that same axis. For example, a portrait height of 600, a
        // shadow of 10 and a tab bar of 80 give 530.
        boolean usePortrait = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (usePortrait) {
            height += shadow;
        } else {
            width += shadow;
        }
        if (!CoreSettings.communityEnabled) {
            if (usePortrait) {
                height -= res
                        .getDimensionPixelSize(R.dimen.tab_bar_height);
            } else {
                width -= res
                        .getDimensionPixelSize(R.dimen.tab_bar_width);

            }
        }
        View parent = ((Activity) context).getLayoutInflater().inflate(
                R.layout.community_panel, null);
        if (!CoreSettings.communityEnabled) {
            View tabArea = parent.findViewById(R.id.tab_area);
            tabArea.setVisibility(View.GONE);
        }
        // Centered inside the full-size root frame.
        parent.setLayoutParams(new LayoutParams(width, height, Gravity.CENTER));
        contentView.addView(parent);

        ViewGroup pageContainer = (ViewGroup) contentView.findViewById(R.id.page_container);
        pageContainer.addView(widget.getView());
        // On tablets the page area is fixed to CoreUtils' content size rather than the size the
        // layout gives it.
        if (AppUtils.isTablet(context)) {
            ViewGroup.LayoutParams wParams = pageContainer.getLayoutParams();
            wParams.width = CoreUtils
                    .getContentWidth();
            wParams.height = CoreUtils
                    .getContentHeight();
            pageContainer.setLayoutParams(wParams);
        }
        addTabs(context);
        updateErrorButton(context);
        refreshVisibility();
        View closeView = contentView.findViewById(R.id.close);
        closeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                close(context);
            }
        });

    }

    /**
     * Badges ask isEnabled with 1, 2 and 4. The second and third badges show only while logged
     * in and are cleared otherwise.
     */
    private void refreshTabBadges() {
        if (CoreSettings.communityEnabled) {
            // Home and message box are alternatives, so the first badge goes on whichever of tab
            // 1000 or 1004 was created.
            if (CoreSettings.homepageEnabled) {
                TabItem tabItem = tabs
                        .findTab(1000);
                tabItem.setBadgeVisible(CoreFeatures.isEnabled(1));
            } else {
                TabItem tabItem = tabs
                        .findTab(1004);
                tabItem.setBadgeVisible(CoreFeatures.isEnabled(1));
            }
            if (CoreSettings.topicEnabled) {
                TabItem tabItem = tabs
                        .findTab(1001);
                if (LoginSession.isLoggedIn()) {
                    tabItem.setBadgeVisible(CoreFeatures
                            .isEnabled(2));
                } else {
                    tabItem.setBadgeVisible(false);
                }
            }
            // Only friendsEnabled is checked here, so when only topicEnabled is set the friends
            // tab exists but its badge is left as it was.
            if (CoreSettings.friendsEnabled) {
                TabItem tabItem = tabs
                        .findTab(1002);
                if (LoginSession.isLoggedIn()) {
                    tabItem.setBadgeVisible(CoreFeatures
                            .isEnabled(4));
                } else {
                    tabItem.setBadgeVisible(false);
                }
            }

        }
    }

    /**
     * Tabs appear in the order addTab is called: home or message box, then topic, friends and
     * profile. Each gets a fixed id that findTab, switchTab, the badges and handleMessage look up.
     * The avatar and badges are set before layoutTabs sizes the tabs.
     */
    private void addTabs(final Context context) {
        if (CoreSettings.communityEnabled) {
            ViewGroup tabContainer = (ViewGroup) contentView.findViewById(R.id.tab_bar);
            tabs.setContainer(tabContainer);
            if (CoreSettings.homepageEnabled) {

                HotPage homePage = new HotPage(context);
                TabItem tabItem = new TabItem(
                        R.mipmap.kt_quickbar_home_normal, homePage) {
                    @Override
                    public void onSelected() {
                        Analytics
                                .track(AppContext.getContext(),
                                        "elmetia_community_switchingtab_home", null);
                    }

                };

                tabItem.setId(1000);
                tabs.addTab(tabItem);
            } else {
                MessageBoxPage messagePage = new MessageBoxPage(context, null);
                TabItem tabItem = new TabItem(
                        R.mipmap.kt_quickbar_notice_normal, messagePage) {
                    @Override
                    public void onSelected() {
                        Analytics
                                .track(AppContext.getContext(),
                                        "elmetia_community_switchingtab_home", null);
                    }

                };

                tabItem.setId(1004);
                tabs.addTab(tabItem);
            }

            if (CoreSettings.topicEnabled) {
                TopicMainPage topicView = new TopicMainPage(context, null, null);
                TabItem tabItem = new TabItem(
                        R.mipmap.kt_quickbar_topic_normal, topicView) {
                    @Override
                    public void onSelected() {
                        Analytics
                                .track(AppContext.getContext(),
                                        "elmetia_community_switchingtab_topic", null);
                    }

                };

                tabItem.setId(1001);
                tabs.addTab(tabItem);
            }

            // The friends tab is created when either friends or topics are enabled.
            if (CoreSettings.friendsEnabled
                    || CoreSettings.topicEnabled) {

                FriendsTabPage friendsView = new FriendsTabPage(context, null, null);
                TabItem tabItem = new TabItem(
                        R.mipmap.kt_quickbar_friend_normal, friendsView) {
                    @Override
                    public void onSelected() {
                        Analytics
                                .track(AppContext.getContext(),
                                        "elmetia_community_switchingtab_friend", null);
                    }
                };
                tabItem.setId(1002);
                tabs.addTab(tabItem);

            }

            // In community mode the profile tab is always added, and its page depends on the login
            // state when the panel is built.
            Page profileView = createProfilePage(context);
            TabItem tabItem = new TabItem(
                    R.mipmap.kt_quickbar_profile_normal, profileView) {
                @Override
                public void onSelected() {
                    Analytics
                            .track(AppContext.getContext(),
                                    "elmetia_community_switchingtab_profile", null);
                }

            };

            tabItem.setId(1003);
            tabs.addTab(tabItem);

            refreshAvatar();
            refreshTabBadges();
            tabs.layoutTabs(context);
        }
    }

    /**
     * The own profile needs a user; while none is logged in, the profile tab offers the login.
     */
    private Page createProfilePage(Context context) {
        return LoginSession.isLoggedIn() ? new UserProfilePage(context,
                new Intent().putExtra("is_myprofile", true), new HashMap<String, Object>())
                : new LoginGuidePage(context, new Intent());
    }

    /**
     * When logged in, uses the user's avatar bitmap, or the bundled default only when headUrl is
     * empty; with a headUrl but no bitmap nothing is changed here. When logged out, sends message
     * 2 with the normal profile mipmap in arg1 and no bitmap.
     */
    private void refreshAvatar() {
        if (CoreSettings.communityEnabled) {
            if (LoginSession.isLoggedIn()) {
                UserModel user = LoginSession
                        .currentUser();
                Bitmap image = user.getAvatar();
                if (image != null) {
                    updateAvatar(image);
                } else {
                    if (TextUtils.isEmpty(user.headUrl)) {
                        image = ((BitmapDrawable) AppContext.getContext()
                                .getResources()
                                .getDrawable(
                                        R.mipmap.kt_ic_profile_avatar_default))
                                .getBitmap();
                        updateAvatar(image);
                    }
                }
            } else {
                handler.obtainMessage(2, R.mipmap.kt_quickbar_profile_normal, 0)
                        .sendToTarget();
            }
        }
    }

    /**
     * The error button is shown only when at least one plugin error is recorded and the feature
     * flag checked here is present. A click opens the error report on the page currently on top of
     * the navigator.
     */
    private void updateErrorButton(final Context context) {
        Hashtable<String, ArrayList<KTPluginError>> logs = AppContext.getPluginErrors();
        View errorButton = contentView.findViewById(R.id.error_button);

        if (!logs.isEmpty() && KryptaniumFeatureManager.hasFeature(16384L)) {
            errorButton.setVisibility(View.VISIBLE);
            errorButton.setOnTouchListener(new PressTouchListener());
            errorButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NoticeView page = new NoticeView(context, AppContext.getErrorReport(context), null);
                    // Requires the navigator's current page to be a BaseItemView.
                    BaseItemView container = (BaseItemView) widget.getCurrentPage();
                    container.openPage(context, page);
                }
            });
        } else {
            errorButton.setVisibility(View.GONE);
        }
    }

    /**
     * destroyed is set first so handler messages that arrive during teardown are ignored, and
     * unregistering stops further calls to update. The fields are cleared last.
     */
    private void release(Context context) {
        destroyed = true;
        EventBus.unregister(this);
        callback = null;
        if (widget != null) {
            widget.destroy(context);
        }
        widget = null;
        if (tabs != null) {
            tabs.clearTabs();
        }
        tabs = null;
        contentView = null;

    }

    public void refreshVisibility() {
        // The debug mark is visible only when debugMode is exactly 1.
        contentView.findViewById(R.id.debug_mark).setVisibility(
                AppConstants.debugMode == 1 ? View.VISIBLE
                        : View.GONE);
    }

    /**
     * Without community mode there is no tab bar, so every call opens a new message box page on
     * the navigator, whatever the id.
     */
    public void switchTab(int id) {
        if (CoreSettings.communityEnabled) {
            if (tabs != null)
                tabs.selectTab(id);
        } else {
            Context context = AppContext.getContext();
            MessageBoxPage page = new MessageBoxPage(context, null);
            widget.open(context, page, null, null);
        }
    }

    /**
     * An attached callback is told first and the window is marked as not showing. The friends
     * refresh flag and release run whether or not a callback is set.
     */
    public void close(Context context) {
        if (callback != null) {
            callback.onClose(context);
            CommunityWindow.current().setShowing(false);
        }
        if (CoreSettings.friendsEnabled) {
            FriendsManager.setNeedsRefresh(true);
        }
        release(context);
    }

    /**
     * The callback receives the content view through onAttach before it is stored, and close later
     * calls its onClose.
     */
    public void setCallback(PanelCallback callback) {
        if (callback != null) {
            callback.onAttach(getView());
        }
        this.callback = callback;
    }

    public View getView() {
        return contentView;
    }

    public void onBackPressed(Context context) {
        // Inner pages are popped first, the innermost first: one opened in a stack the top page
        // shows (a tab's own), then one on the panel's. The double-press rule applies only at the
        // root page.
        Page top = widget.getCurrentPage();
        PageView inner = top instanceof BaseItemView ? ((BaseItemView) top).getOpenStack() : null;
        if (inner != null) {
            inner.pop(context, null, null);
        } else if (widget.getPageCount() > 1) {
            widget.pop(context, null, null);
        } else {
            // a second back press within 3 seconds closes the panel
            if (System.currentTimeMillis() - lastBackPressTime < 3000) {
                close(context);
            } else {
                AppUtils.showToast(R.string.exit_hint);
            }
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    PageView getWidget() {
        return widget;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false lets Handler's own handleMessage run as well, which does nothing for a
        // plain Handler.
        if (destroyed)
            return false;
        switch (msg.what) {
            // Message 2 carries either a rounded bitmap in obj with arg1 0, or a mipmap id in arg1
            // with no obj.
            case 2: {
                if (CoreSettings.communityEnabled) {
                    TabItem tabItem = tabs
                            .findTab(1003);
                    if (tabItem != null) {
                        styleAvatarView(tabItem.getIconView(),
                                (Bitmap) msg.obj, msg.arg1);
                    }
                }
            }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg != null && arg instanceof Event) {
            Event evt = (Event) arg;
            if (evt.matches("elmetia.notification.account.useravatarchanged")) {
                refreshAvatar();
            } else if (evt.matches("elmetia.notification.account.loginstatuschanged")) {
                refreshAvatar();
                TabItem profileTab = tabs.findTab(1003);
                // Swaps the page when it no longer matches the session. This happens when logged
                // in while showing LoginGuidePage (true == true), or logged out while showing any
                // other page (false == false).
                if (profileTab != null && LoginSession.isLoggedIn() == profileTab.getPage() instanceof LoginGuidePage) {
                    profileTab.setPage(createProfilePage(AppContext.getContext()));
                }
            } else if (evt.matches("com.elmetia.notification.usertoken.expired")) {
                AppUtils.showToast(R.string.token_expired);
                // Token expiry jumps to the profile tab, id 1003.
                switchTab(1003);
            }
            // Both message events refresh all badges, checked apart from the account events above.
            if (CoreSettings.communityEnabled) {
                if (evt.matches("com.elmetia.newmsgstatus.changed")
                        || evt.matches("com.elmetia.notification.newmsgtip.switch.changed")) {
                    refreshTabBadges();
                }
            }
        }

    }
}
