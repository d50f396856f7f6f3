/*
 * Shows a user's profile page, either the signed-in user's own or another user's, chosen once by
 * the "is_myprofile" intent flag. The constructor registers for bus events. When content is ready,
 * onContentReady pauses the page and refreshViews binds the header views, sets the titles and
 * calls loadUserInfo. Its profile response resumes the page, fills the header and friend button,
 * and then calls loadContent, which fetches the user's games into the horizontal list. Friend
 * actions go through ContactApi and store the result in relationStatus, which onClick reads to
 * choose between adding and deleting a friend.
 */
package com.elmetia.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.kryptanium.event.Event;
import com.kryptanium.event.EventBus;
import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.kryptanium.util.bitmap.BitmapCallback;
import com.elmetia.account.api.AccountApi;
import com.elmetia.analytics.Analytics;
import com.elmetia.callback.ActionCallback;
import com.elmetia.cards.GameItem;
import com.elmetia.core.AppContext;
import com.elmetia.core.CardAdapter;
import com.elmetia.core.CoreFeatures;
import com.elmetia.core.CoreSettings;
import com.elmetia.core.ListItem;
import com.elmetia.core.tabbar.BaseListPage;
import com.elmetia.core.tabbar.CoreUtils;
import com.elmetia.core.tabbar.TabbarFactory;
import com.elmetia.friend.net.ContactApi;
import com.elmetia.imageloader.ImageLoaderProvider;
import com.elmetia.login.LoginSession;
import com.elmetia.model.AppConstants;
import com.elmetia.model.ContactsResponse;
import com.elmetia.model.FriendStatusResponse;
import com.elmetia.model.GameInfo;
import com.elmetia.model.UserInfo;
import com.elmetia.model.UserModel;
import com.elmetia.profile.PermissionDialog;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.AppUtils;
import com.elmetia.tools.ImageLoader;
import com.elmetia.widget.HorizontalListView;
import com.elmetia.widget.PressTouchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Observer;

/**
 * Implementing Observer lets the page be passed to EventBus.register; the events it registers for
 * are handled in onDataUpdated.
 */
public class UserProfilePage extends BaseListPage implements Observer {
	/**
	 * Static, so one value is shared by every instance; inside this class it is only ever set to
	 * false, when the own profile opens the relation list.
	 */
	public static boolean needsRefresh = false;
	private ImageView avatarView;
	private TextView nameView;
	private TextView summaryView;

	private TextView fansCountView;
	private TextView photoCountView;
	private TextView followCountView;
	// “主题”按钮
	private View topicButton;
	// "喜欢按钮"
	private View likeButton;
	// 好友按钮
	private TextView friendButton;
	/**
	 * Bound in bindViews and looked up again in showGameList; the item click listener reads its
	 * adapter.
	 */
	private HorizontalListView horizontalList;
	// 性别背景
	private ImageView backgroundView;
	private TextView remarkText;
	private TextView actionTextView;
	private TextView actionSubTextView;
	private View remarkView;
	/**
	 * Fixed in the constructor; it picks the layout, where getUserModel reads from, which events
	 * are registered and which header views exist.
	 */
	private boolean isMyProfile = false;
	private AdapterView.OnItemClickListener itemClickListener;
	/**
	 * For another user's profile this starts as the "model" argument and is replaced by each
	 * fetched profile; getUserModel ignores it on the own profile.
	 */
	private UserModel userModel;
	/**
	 * 0 means not friends, 1 friends, 2 invitation sent; updateFriendButton hides the button for
	 * any other value, such as the 3 used when viewing oneself.
	 */
	private int relationStatus = 0;

	public UserProfilePage(Context context, Intent intent, HashMap<String, Object> arguments) {
		super(context, intent);
		// The arguments map must not be null; on the own profile the "model" entry may be absent
		// because getUserModel uses the session user instead.
		userModel = (UserModel) arguments.get("model");
		// A null intent is treated as another user's profile.
		isMyProfile = intent != null && intent.getBooleanExtra("is_myprofile", false);
		// 注册观察员
		EventBus.register(this, "elmetia.notification.account.loginstatuschanged");
		// The bind events are only registered while the matching contact field is still empty;
		// onDataUpdated answers either one by replacing the content view.
		if (isMyProfile) {
			// 邮箱绑定/手机账号
			if (TextUtils.isEmpty(getUserModel().email))
				EventBus.register(this, "elmetia.notification.account.email.bind");
			if (TextUtils.isEmpty(getUserModel().phoneNumber))
				EventBus.register(this, "elmetia.notification.account.phone.bind");
			// 提醒点
			EventBus.register(this, "com.elmetia.newmsgstatus.changed");
			EventBus.register(this, "com.elmetia.notification.account.nickname.changed");
			EventBus.register(this, "com.elmetia.notification.account.gender.changed");
			EventBus.register(this, "elmetia.notification.account.useravatarchanged");
			// The deleted-topic event is only wanted when the social features exist, since it
			// reloads topic-related counts.
			if (CoreSettings.socialEnabled) {
				EventBus.register(this, "elmetia.notification.community.deletedtopic");
			}
		} else {
			// Viewing someone else's profile is recorded once, at construction.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("from", "others");
			Analytics.track(getHostContext(), "elmetia_community_view_userprofile", params);
		}
	}

	/**
	 * Requires bindViews to have run, because it writes to the bound views; both branches end in
	 * loadUserInfo(false), so each call also starts a profile and game fetch.
	 */
	private void updateTitles() {
		Activity activity = (Activity) getHostContext();
		if (isMyProfile) {
			if (CoreSettings.socialEnabled) {
				likeButton.setVisibility(View.VISIBLE);
				actionTextView.setText(activity.getString(ResourceIds.StringRes.KT_LIKED_TOPICS));
				actionSubTextView.setText(activity.getString(ResourceIds.StringRes.KT_LIKE_ARTICLES));
			}
			String profileTemplate = activity.getString(ResourceIds.StringRes.KT_PROFILE_PAGE_TITLE);
			summaryView.setText(String.format(profileTemplate, activity.getString(ResourceIds.StringRes.KT_MY_PROFILE_TITLE)));
			loadUserInfo(false);
		} else {
			if (CoreSettings.socialEnabled) {
				likeButton.setVisibility(View.VISIBLE);
				actionTextView.setText(activity.getString(ResourceIds.StringRes.KT_OTHERS_LIKED_TOPICS));
				actionSubTextView.setText(activity.getString(ResourceIds.StringRes.KT_OTHERS_LIKE_ARTICLES));
			}
			String profileTemplate = activity.getString(ResourceIds.StringRes.KT_PROFILE_PAGE_TITLE);
			summaryView.setText(String.format(profileTemplate, activity.getString(ResourceIds.StringRes.KT_NO_ACHIEVEMNT_OTHERS_TITLE)));
			loadUserInfo(false);
		}

		// Gender 1 selects the male background and 2 the female one; any other value leaves the
		// current background unchanged.
		if (getUserModel().gender == 1)
			backgroundView.setBackgroundResource(ResourceIds.DrawableIds.BG_MALE);
		else if (getUserModel().gender == 2)
			backgroundView.setBackgroundResource(ResourceIds.DrawableIds.BG_FEMALE);
	}

	/**
	 * bindViews must come first, as the other two steps use the fields it sets.
	 */
	private void refreshViews() {
		bindViews();
		updateTitles();
		updateNewMsgBadges();
	}

	/**
	 * When a feature is disabled its views are hidden and their fields stay null; later uses of
	 * those fields are guarded by the same CoreSettings flags.
	 */
	private void bindViews() {
		View headerView = getContentView();
		avatarView = (ImageView) headerView.findViewById(ResourceIds.IdRes.PROFILE_ICON_ID);
		nameView = (TextView) headerView.findViewById(ResourceIds.IdRes.IDENTIFY_TEXT_ID);
		// The friend views exist only on the other-user layout and are bound only when friends are
		// enabled, so updateFriendButton relies on the same two conditions.
		if (!isMyProfile) {
			if (CoreSettings.friendsEnabled) {
				photoCountView = (TextView) headerView.findViewById(ResourceIds.IdRes.PHOTO_COUNT_TEXT_ID);
				friendButton = (TextView) headerView.findViewById(ResourceIds.IdRes.ADD_FRIEND_BTN);
			} else {
				headerView.findViewById(ResourceIds.IdRes.ADD_FRIEND_BTN).setVisibility(View.GONE);
			}
		}
		if (CoreSettings.socialEnabled) {
			// 主题
			topicButton = headerView.findViewById(ResourceIds.IdRes.TOPIC_LAYOUT_ID);
			// 喜欢
			likeButton = headerView.findViewById(ResourceIds.IdRes.LIKE_LAYOUT_ID);
			// 其他
			followCountView = (TextView) headerView.findViewById(ResourceIds.IdRes.FOLLOWED_COUNT_ID);
			fansCountView = (TextView) headerView.findViewById(ResourceIds.IdRes.FANS_COUNT_ID);
			actionTextView = (TextView) headerView.findViewById(ResourceIds.IdRes.ACTION_NAME_TEXT);
			actionSubTextView = (TextView) headerView.findViewById(ResourceIds.IdRes.ACTION_NAME_SUB_TEXT);
			topicButton.setOnTouchListener(new PressTouchListener());
			likeButton.setOnTouchListener(new PressTouchListener());
		} else {
			headerView.findViewById(ResourceIds.IdRes.TOPIC_LAYOUT_ID).setVisibility(View.GONE);
			headerView.findViewById(ResourceIds.IdRes.LIKE_LAYOUT_ID).setVisibility(View.GONE);
		}
		horizontalList = (HorizontalListView) headerView.findViewById(ResourceIds.IdRes.TOPIC_LIST_ID);
		summaryView = (TextView) headerView.findViewById(ResourceIds.IdRes.SUMMARY_TEXT);
		backgroundView = (ImageView) headerView.findViewById(ResourceIds.IdRes.PROFILE_BG);
		remarkView = headerView.findViewById(ResourceIds.IdRes.REMARK_LAYOUT_ID);
		remarkText = (TextView) headerView.findViewById(ResourceIds.IdRes.REMARK_TEXT);
	}

	private void loadFriendStatus() {
		// Sends the signed-in user's id, so callers must only run this while logged in;
		// refreshInfo and onDataUpdated check that first.
		int reqId = ContactApi.showFriendship(LoginSession.currentUser().userId, getUserModel().userId, new KTNetRequestListener() {

			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean successful, Object data, Object error) {
				// A failed request is left silent here; only a successful call with no data shows
				// the error.
				if (successful) {
					FriendStatusResponse friendResponse = (FriendStatusResponse) data;
					if (friendResponse != null) {
						relationStatus = friendResponse.status;
						// The relation layout is shown only for status 1, mutual friends, and
						// hidden for every other status.
						getContentView().findViewById(ResourceIds.IdRes.RELATION_LAYOUT_ID).setVisibility(relationStatus == 1 ? View.VISIBLE : View.GONE);
						updateFriendButton(relationStatus);
					} else {
						CoreUtils.showError(error);
					}
				}
			}
		});
		// Handing the id to the base page ties the request to this page.
		addRequestTag(reqId);
	}

	private void bindItemClickListener() {
		// Built once and reused, because showGameList calls this after every game load.
		if (itemClickListener == null) {
			itemClickListener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The adapter holds the GameItem objects built in showGameList, so the
					// position indexes straight into them.
					GameItem gameItem = (GameItem) horizontalList.getAdapter().getItem(position);
					if (gameItem != null) {
						GameInfo game = (GameInfo) gameItem.getModel();
						if (game != null) {
							String url = game.getUrl();
							if (url != null) {
								HashMap<String, String> params = new HashMap<String, String>();
								if (isMyProfile) {
									params.put("from", "self");
								} else {
									params.put("from", "others");
								}
								// The source is tagged "self" or "others" here, while the topic
								// and like clicks use "myself" or "others".
								Analytics.track(AppContext.getContext(), "elmetia_cross_promotion_profile", params);
								AppUtils.openUrl(url);
							}
						}
					}
				}
			};
			horizontalList.setOnItemClickListener(itemClickListener);
		}
	}

	private void addFriend() {
		// The click is tracked before the login check, so it is counted even when the user is sent
		// to log in.
		Analytics.track(getHostContext(), "elmetia_community_profile_click_add_friend", null);

		if (!CoreUtils.checkLogin(this))
			return;
		// The page stays paused until the callback resumes it, on success or failure alike.
		pause();
		int requestId = ContactApi.requestFriendship(getUserModel().userId, new KTNetRequestListener() {

			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean successful, Object data, Object error) {
				resume();
				if (successful) {
					// 向好友发送邀请通知。
					Event event = new Event("com.elmetia.notification.friend.invitation.sent");
					event.data = getUserModel();
					EventBus.post(event);
					// 改变按钮状态，显示状态为已经发送
					updateFriendButton(2);
					AppUtils.showToast(ResourceIds.StringRes.KT_INVATATION_ALREADY_SENT);
				} else {
					CoreUtils.showError(error);
				}
			}
		});
		addRequestTag(requestId);
	}

	/**
	 * Does nothing when friends are disabled; otherwise it asks first and only removes the friend
	 * after the dialog is confirmed.
	 */
	private void confirmDeleteFriend() {
		if (!CoreSettings.friendsEnabled)
			return;
		Activity activity = (Activity) getHostContext();
		String deleteContent = activity.getString(ResourceIds.StringRes.KT_REALLY_WANT_DELETE_FRIEND, getUserModel().nickname);
		PermissionDialog.show(activity, deleteContent, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Login is checked again on confirmation, since the session may have ended while
				// the dialog was open.
				if (!CoreUtils.checkLogin(UserProfilePage.this)) {
					return;
				}
				pause();
				int requestId = ContactApi.removeFriend(getUserModel().userId, new KTNetRequestListener() {

					@Override
					public void onNetRequestComplete(KTNetRequest request, boolean successful, Object data, Object error) {
						resume();
						if (successful) {
							// Status 0 turns the button back into an add-friend button.
							updateFriendButton(0);
							AppUtils.showToast(ResourceIds.StringRes.KT_REMOVE_FROM_FRIENDLIST);
							// 发送消息通知，好友已删除
							EventBus.post("com.elmetia.notification.friend.delete");
						} else {
							CoreUtils.showError(error);
						}
					}
				});
				addRequestTag(requestId);
			}
		}, true);
	}

	/**
	 * The null check lets this run from a gender event that arrives before bindViews has bound the
	 * background view.
	 */
	private void updateBackground() {
		if (backgroundView != null) {
			if (getUserModel().gender == 1)
				backgroundView.setBackgroundResource(ResourceIds.DrawableIds.BG_MALE);
			else if (getUserModel().gender == 2)
				backgroundView.setBackgroundResource(ResourceIds.DrawableIds.BG_FEMALE);
		}
	}

	/**
	 * For the own profile the session user is read on each call, so changes to that user show up
	 * without copying.
	 */
	private UserModel getUserModel() {
		if (isMyProfile) {
			// Logged out, the own profile shows a blank user until the next login.
			UserModel user = LoginSession.currentUser();
			return user != null ? user : new UserModel();
		}
		return userModel;
	}

	/**
	 * With no head URL the default avatar is shown and tapping does nothing; with one, tapping
	 * opens the full image.
	 */
	private void updateAvatar() {
		// 更新头像
		if (!TextUtils.isEmpty(getUserModel().headUrl)) {
			avatarView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CoreUtils.openImage(null, null, getUserModel().headUrl);
				}
			});
			if (isMyProfile) {
				UserModel user = LoginSession.currentUser();
				// The own avatar comes from the session user's stored bitmap, not from the
				// network.
				avatarView.setImageBitmap(user.getAvatar());
			} else {
				// Other users' avatars load at 120 by 120 from the small cache; a null bitmap or a
				// destroyed page leaves the view as it was.
				ImageLoaderProvider.getSmallCache().load(ImageLoader.resizeUrl(getUserModel().headUrl, 120, 120), new BitmapCallback() {

					@Override
					public void onLoadFinish(Bitmap bitmap) {
						if (bitmap != null && isDestroyed() == false) {
							avatarView.setImageBitmap(bitmap);
						}
					}

				});
			}
		} else {
			avatarView.setImageResource(ResourceIds.DrawableIds.KT_BEN_TOUXIANG);
			avatarView.setOnClickListener(null);
		}
	}

	/**
	 * Badges only exist on the own profile; each of the two feature checks, with its fixed
	 * argument, shows or hides one badge.
	 */
	private void updateNewMsgBadges() {
		if (!isMyProfile)
			return;
		if (CoreSettings.socialEnabled) {
			if (topicButton != null) {
				topicButton.findViewById(ResourceIds.IdRes.REFRESH_VIEW_ID).setVisibility(CoreFeatures.isEnabled(8) ? View.VISIBLE : View.GONE);
			}
			if (likeButton != null) {
				likeButton.findViewById(ResourceIds.IdRes.REFRESH_VIEW_ID_2).setVisibility(CoreFeatures.isEnabled(16) ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * Each list element is cast to GameInfo and wrapped in a GameItem; a null list gives zero
	 * items.
	 */
	private void showGameList(ArrayList<UserInfo> games, int currentCount) {
		Activity activity = (Activity) getHostContext();
		ArrayList<ListItem> items = new ArrayList<ListItem>();
		HorizontalListView listView = horizontalList = (HorizontalListView) getContentView().findViewById(ResourceIds.IdRes.TOPIC_LIST_ID);
		items.clear();
		int count = games == null ? 0 : games.size();
		for (int i = 0; i < count; i++) {
			items.add(new GameItem((GameInfo) games.get(i)));
		}
		// currentCount is captured when the request starts; when the base page counts it as empty,
		// a new adapter is made, otherwise the existing adapter is cleared and refilled.
		if (isEmpty(currentCount)) {
			CardAdapter cardAdapter = new CardAdapter(activity, listView, items);
			listView.setAdapter(cardAdapter);
		} else {
			CardAdapter cardAdapter = (CardAdapter) listView.getAdapter();
			cardAdapter.clear();
			cardAdapter.setItems(items);
		}
		bindItemClickListener();
	}

	/**
	 * With friends disabled it returns without touching relationStatus; otherwise friendButton
	 * must already be bound.
	 */
	private void updateFriendButton(int status) {
		if (!CoreSettings.friendsEnabled)
			return;
		relationStatus = status;
		friendButton.setVisibility(View.VISIBLE);
		switch (relationStatus) {
		case 0:// 增加好友
			friendButton.setBackgroundResource(ResourceIds.DrawableIds.KT_BUTTON_ADDFRIEND);
			friendButton.setText(ResourceIds.StringRes.KT_ADD_FRIENDS);
			break;
		case 1:// 删除好友
			friendButton.setBackgroundResource(ResourceIds.DrawableIds.KT_BUTTON_DELETEFRIEND);
			friendButton.setText(ResourceIds.StringRes.KT_REMOVE_FRIENDS);
			// Only the delete state installs the press listener, and it is not removed when the
			// state changes later.
			friendButton.setOnTouchListener(new PressTouchListener());
			break;
		case 2:// 已发送
			friendButton.setBackgroundResource(ResourceIds.DrawableIds.KT_BUTTON_ALREADYSENT);
			friendButton.setText(ResourceIds.StringRes.KT_ALREADY_SENT);
			break;
		default:/* 隐藏好友按钮 */
			friendButton.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Counts are shown in brackets, for example 12 followers as "(12)".
	 */
	private void refreshInfo(boolean loadCached) {
		updateAvatar();
		// 姓名
		nameView.setText(getUserModel().nickname);
		if (CoreSettings.socialEnabled) {
			int followCount = getUserModel().topicFollowCount;
			followCountView.setText("(" + followCount + ")");
			fansCountView.setText("(" + getUserModel().beLikedCount + ")");
		}
		if (CoreSettings.friendsEnabled && !isMyProfile) {
			photoCountView.setText("(" + getUserModel().friendCount + ")");
		}
		// 好友按钮状态
		if (CoreSettings.friendsEnabled && !isMyProfile) {
			// A logged-out viewer sees the add button; a viewer looking at their own profile gets
			// status 3, which hides the button; any other viewer fetches the real relation.
			if (!LoginSession.isLoggedIn()) {
				updateFriendButton(0);
			} else if (getUserModel().isCurrentUser()) {
				updateFriendButton(3);
			} else {
				loadFriendStatus();
			}
		}
		// With loadCached false, which is the only value passed here, the game list is fetched
		// again after each profile load.
		if (!loadCached)
			loadContent();
	}

	@Override
	protected View createHeaderView(final Context context) {
		TabbarFactory.BarOptions barOptions = new TabbarFactory.BarOptions();
		if (isMyProfile) {
			barOptions.iconRes = ResourceIds.DrawableIds.KT_SETTING;
			barOptions.clickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Analytics.track(getHostContext(), "elmetia_community_profile_click_setting", null);
					AccountSettingsPage settingsPage = new AccountSettingsPage(context, null);
					openPage(context, settingsPage);
				}
			};
			// Reads fields of the session user directly, so the own profile expects someone to be
			// logged in here.
			UserModel user = LoginSession.currentUser();
			if (TextUtils.isEmpty(user.email) && TextUtils.isEmpty(user.phoneNumber)) {
				barOptions.footerText = context.getString(ResourceIds.StringRes.KT_FIREND_LEATHER_TIPS);
			} else {
				barOptions.title = context.getString(ResourceIds.StringRes.KT_MY_PROFILE_TITLE);
			}
		} else {
			barOptions.leftEnabled = true;
			barOptions.title = context.getString(ResourceIds.StringRes.KT_PROFILE_PAGE_TITLE_OTHERS);
		}
		return TabbarFactory.createActionBar(getHostContext(), this, barOptions);
	}

	@Override
	protected void onContentReady(Context context, View rootView, int style) {
		super.onContentReady(context, rootView, style);
		if (rootView != null) {
			pause();
			refreshViews();
		}
	}

	@Override
	public void onDataUpdated(Event event) {
		super.onDataUpdated(event);
		// This branch returns early; the remaining events are matched by name one after another.
		if ("elmetia.notification.account.loginstatuschanged".equals(event.name)) {
			if (isMyProfile) {
				// 改变帐户显示状态
				getHandler().sendEmptyMessage(1);
			} else {
				if (LoginSession.isLoggedIn()) {
					if (userModel.isCurrentUser()) {
						updateFriendButton(3);
					} else {
						loadFriendStatus();
					}
				} else {
					updateFriendButton(0);
				}
			}
			return;
		} else if ("elmetia.notification.account.email.bind".equals(event.name) || "elmetia.notification.account.phone.bind".equals(event.name)) {
			// Binding an email or phone changes what the header shows, so the whole content view
			// is replaced.
			replaceContentView();
		} else if (event.matches("com.elmetia.newmsgstatus.changed")) {
			updateNewMsgBadges();
		} else if (event.matches("com.elmetia.notification.account.nickname.changed")) {
			if (isMyProfile) {
				nameView.setText(LoginSession.currentUser().nickname);
			}
		} else if (event.matches("com.elmetia.notification.account.gender.changed")) {
			if (isMyProfile)
				updateBackground();
		} else if (event.matches("elmetia.notification.account.useravatarchanged")) {
			if (isMyProfile)
				updateAvatar();
		} else if (event.matches("elmetia.notification.community.deletedtopic")) {
			// Reloading the profile also refreshes the counts and, through refreshInfo, the game
			// list.
			loadUserInfo(false);
		}
	}

	/**
	 * The null check only matters for another user's profile with no "model" argument, because the
	 * own profile always gets a UserModel.
	 */
	protected void loadUserInfo(final boolean loadCached) {
		// 从服务端加载用户主页信息。
		if (getUserModel() != null) {
			int requestId = AccountApi.getProfile(getUserModel().userId, new KTNetRequestListener() {

				@Override
				public void onNetRequestComplete(KTNetRequest request, boolean successful, Object data, Object error) {
					// A page destroyed while the request was pending is left alone, and its pause
					// is never lifted.
					if (isDestroyed()) {
						return;
					}
					// Resumes before checking success, so a failed load still clears the pause set
					// in onContentReady.
					resume();
					if (successful) {
						UserModel user = (UserModel) data;
						if (user != null) {
							// 保留本地的token
							user.userToken = getUserModel().userToken;
							// 更新用户信息
							userModel = user;
							if (isMyProfile) {
								// On the own profile the fetched data is merged into the session
								// user, so getUserModel returns the updated values.
								getUserModel().merge(user);
								// merge keeps a count the server gives as 0, so the counts this page
								// shows are taken as fetched.
								getUserModel().topicFollowCount = user.topicFollowCount;
								getUserModel().beLikedCount = user.beLikedCount;
								// Persists the merged session user.
								LoginSession.save(getHostContext());
							}
							refreshInfo(loadCached);
							updateBackground();
							// 更新备注
							if (isMyProfile && !TextUtils.isEmpty(getUserModel().username)) {
								remarkView.setVisibility(View.VISIBLE);
								remarkText.setText(getUserModel().username);
							}
						}
					} else {
						CoreUtils.showError(error);
					}
				}
			});
			addRequestTag(requestId);
		}
	}

	@Override
	public int[] getClickViewIds() {
		return new int[] { ResourceIds.IdRes.TOPIC_LAYOUT_ID, ResourceIds.IdRes.RELATION_LAYOUT_ID, ResourceIds.IdRes.LIKE_LAYOUT_ID, ResourceIds.IdRes.ADD_FRIEND_BTN };
	}

	@Override
	protected int getLayoutId() {
		// The own profile and other profiles use different layouts, so the views found by
		// bindViews differ between them.
		return isMyProfile ? ResourceIds.LayoutRes.KT_USERPROFILE_CONTENT : ResourceIds.LayoutRes.KT_USERPROFILE_CONTENT_FORKING;
	}

	@Override
	public void onDestroy(Context context) {
		horizontalList = null;
		userModel = null;
		avatarView = null;
		nameView = null;
		summaryView = null;
		fansCountView = null;
		photoCountView = null;
		followCountView = null;
		topicButton = null;
		likeButton = null;
		actionTextView = null;
		actionSubTextView = null;
		itemClickListener = null;
		super.onDestroy(context);
	}

	@Override
	protected void loadContent() {
		// Taken before the request, so showGameList can tell a first load from a reload.
		final int currentCount = getCurrentCount();
		int requestId = ContactApi.getUserGames(getUserModel().userId, new KTNetRequestListener() {

			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean successful, Object data, Object error) {
				if (isDestroyed()) {
					return;
				}
				if (successful) {
					ContactsResponse contactsResponse = (ContactsResponse) data;
					if (contactsResponse != null) {
						ArrayList<UserInfo> games = contactsResponse.getList();
						showGameList(games, currentCount);
					} else {
						CoreUtils.showError(error);
					}
				}
			}
		});
		addRequestTag(requestId);
	}

	@Override
	public void onResume(Context context) {
		super.onResume(context);
	}

	@Override
	protected boolean hasMore() {
		return false;
	}

	@Override
	protected Hashtable<String, Object> getExtraParams() {
		// Stays null unless analytics is on, this is the own profile and the fixed constant check
		// passes; only then is the "analytics" entry added.
		Hashtable<String, Object> params = null;
		if (CoreSettings.analyticsEnabled && isMyProfile && AppConstants.isEnabled(3)) {
			params = new Hashtable<String, Object>();
			params.put("analytics", "profile");
		}
		return params;
	}

	@Override
	protected boolean canLoadMore() {
		return false;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (isMyProfile) {
				boolean isLoggedIn = LoginSession.isLoggedIn();
				if (isLoggedIn) {
					createHeaderView(AppContext.getContext());
				} else {
					if (topicButton != null && topicButton.findViewById(ResourceIds.IdRes.REFRESH_VIEW_ID) != null) {
						topicButton.findViewById(ResourceIds.IdRes.REFRESH_VIEW_ID).setVisibility(View.GONE);
					}
					if (likeButton != null && likeButton.findViewById(ResourceIds.IdRes.REFRESH_VIEW_ID_2) != null) {
						likeButton.findViewById(ResourceIds.IdRes.REFRESH_VIEW_ID_2).setVisibility(View.GONE);
					}
				}
				onContentReady(AppContext.getContext(), getContentView(), getStyle());
			}
			break;
		default:
			break;
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == ResourceIds.IdRes.TOPIC_LAYOUT_ID) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("from", isMyProfile ? "myself" : "others");
			Analytics.track(getHostContext(), "elmetia_community_profile_click_topic", params);

			// 跳转到主题页面
			Intent intent = new Intent();
			intent.putExtra("is_myprofile", isMyProfile);
			HashMap<String, Object> arguments = new HashMap<String, Object>();
			arguments.put("model", getUserModel());
			// The callback lets the topic page ask this page to run onContentReady again when it
			// returns.
			arguments.put("callback", new ActionCallback() {

				@Override
				public void onAction() {
					// Returning from the topic page refreshes this profile through onContentReady.
					onContentReady(AppContext.getContext(), getContentView(), getStyle());
				}
			});
			UserTopicsPage page = new UserTopicsPage(AppContext.getContext(), intent, arguments);
			openPage(AppContext.getContext(), page);
		} else if (id == ResourceIds.IdRes.RELATION_LAYOUT_ID) {
			Intent intent = new Intent();
			intent.putExtra("is_myprofile", isMyProfile);
			HashMap<String, Object> arguments = new HashMap<String, Object>();
			arguments.put("model", getUserModel());
			UserListPage userListPage = new UserListPage(AppContext.getContext(), intent, arguments);
			openPage(AppContext.getContext(), userListPage);
			if (isMyProfile) {
				needsRefresh = false;
			}

		} else if (id == ResourceIds.IdRes.LIKE_LAYOUT_ID) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("from", isMyProfile ? "myself" : "others");
			Analytics.track(getHostContext(), "elmetia_community_profile_click_like", params);

			Intent intent = new Intent();
			HashMap<String, Object> arguments = new HashMap<String, Object>();
			intent.putExtra("is_myprofile", isMyProfile);
			arguments.put("model", getUserModel());
			UserLikesPage userLikesPage = new UserLikesPage(AppContext.getContext(), intent, arguments);
			openPage(AppContext.getContext(), userLikesPage);
		} else if (id == ResourceIds.IdRes.ADD_FRIEND_BTN) {
			// Only status 0 adds and status 1 deletes; status 2 and any other value ignore the
			// click.
			if (relationStatus == 0) { // 添加
				addFriend();
			} else if (relationStatus == 1) { // 删除
				confirmDeleteFriend();
			} else if (relationStatus == 2) { // 已经发送
				// do nothing
			}
		}
	}

}
