/*
 * Shows a home page with three horizontal strips: a topic slideshow of up to five slides with a
 * page indicator, an image thumbnail strip, and one shared platform strip that shows either games
 * or active users. When content is ready, onContentReady sets up the views and click listeners,
 * and loadHome fires the main-content request. Its callback fills the cached lists and then either
 * posts a handler message or, when no games came back, first asks for active users. handleMessage
 * rebuilds every strip from those caches through updateViews. Topic and reply events re-run the
 * request, and the message-status event toggles the new-message badge.
 */
package com.elmetia.hotpage;

import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.kryptanium.event.Event;
import com.kryptanium.event.EventBus;
import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.kryptanium.util.KTLog;
import com.elmetia.analytics.Analytics;
import com.elmetia.page.BaseItemView;
import com.elmetia.cards.GameItem;
import com.elmetia.cards.ThumbnailItemView;
import com.elmetia.cards.TopicItem;
import com.elmetia.cards.ActiveUserItem;
import com.elmetia.topic.TopicDetailsPage;
import com.elmetia.friend.net.ContactApi;
import com.elmetia.core.AppContext;
import com.elmetia.core.CardAdapter;
import com.elmetia.core.CoreFeatures;
import com.elmetia.core.CoreSettings;
import com.elmetia.core.ListItem;
import com.elmetia.core.api.GameApi;
import com.elmetia.core.tabbar.ActionListener;
import com.elmetia.core.tabbar.ActionRouter;
import com.elmetia.core.tabbar.CoreUtils;
import com.elmetia.messagebox.page.MessageBoxPage;
import com.elmetia.model.AppConstants;
import com.elmetia.model.ContactsResponse;
import com.elmetia.model.FeedModel;
import com.elmetia.model.GameInfo;
import com.elmetia.model.UserInfo;
import com.elmetia.model.UserModel;
import com.elmetia.open.KTError;
import com.elmetia.open.KryptaniumFeatureManager;
import com.elmetia.protocol.response.TopicListResult;
import com.elmetia.res.ResourceIds.DimenRes;
import com.elmetia.res.ResourceIds.DrawableIds;
import com.elmetia.res.ResourceIds.IdRes;
import com.elmetia.res.ResourceIds.LayoutRes;
import com.elmetia.res.ResourceIds.StringRes;
import com.elmetia.tools.AppUtils;
import com.elmetia.ui.settings.UserProfilePage;
import com.elmetia.widget.HorizontalListView;
import com.elmetia.widget.PageIndicator;
import com.elmetia.widget.YoGallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * 主页
 */
public class HotPage extends BaseItemView implements ActionListener {

	/**
	 * Set in onContentReady and passed to bindGameClick and bindUserClick, so each platform
	 * rebuild can attach its listener to platform_gallery.
	 */
	private View mRootView;

	protected boolean ready;

	private String mCursor = "0";

	/**
	 * Holds at most MAX_SLIDES feeds, because the topics callback stops copying after the fifth.
	 */
	private ArrayList<FeedModel> mTopics = new ArrayList<FeedModel>();

	private ArrayList<FeedModel> mImages = new ArrayList<FeedModel>();

	/**
	 * Games and users both feed platform_gallery, and after updateViews only one of them is shown.
	 */
	private ArrayList<GameInfo> mGames = new ArrayList<GameInfo>();

	private ArrayList<UserInfo> mUsers = new ArrayList<UserInfo>();

	private TextView mPlatformTitleView;

	/**
	 * Caps both the topics copied per response and the positions that move the page indicator.
	 */
	private final int MAX_SLIDES = 5;

	private boolean mImageLoaded;

	private boolean mGamesLoaded;

	private boolean mUsersLoaded;

	/**
	 * The topic and image adapters are created once and refilled later, while the games and users
	 * adapters are replaced on every rebuild.
	 */
	private CardAdapter mImageAdapter;

	private CardAdapter mTopicAdapter;

	private CardAdapter mGamesAdapter;

	private CardAdapter mUsersAdapter;

	/**
	 * Each click listener is created lazily and reused, and it reads its adapter field at click
	 * time, so it always sees the current adapter.
	 */
	private AdapterView.OnItemClickListener mTopicItemListener;

	private AdapterView.OnItemClickListener mImageItemListener;

	private AdapterView.OnItemClickListener mGameItemListener;

	private AdapterView.OnItemClickListener mUserItemListener;

	private int mRequestIndex;

	/**
	 * Replaced by every createTopicsListener call, so it holds only the listener of the latest
	 * topics request.
	 */
	private KTNetRequestListener mNetListener;

	public HotPage(Context context) {
		super(context);

		// These five names must match the strings tested in onDataUpdated, or the events arrive
		// and are ignored.
		EventBus.register(this, "elmetia.notification.community.createdreply");
		EventBus.register(this, "elmetia.notification.community.deletedreply");
		EventBus.register(this, "elmetia.notification.community.createdtopic");
		EventBus.register(this, "elmetia.notification.community.deletedtopic");
		EventBus.register(this, "com.elmetia.newmsgstatus.changed");
	}

	/**
	 * A mutable box, because the anonymous selection listener cannot reassign a captured local, so
	 * it stores the last selected position here instead.
	 */
	class SelectionHolder {
		public int index = 0;
	}

	/**
	 * Wraps each feed in a TopicItem, sizes the indicator to the item count, and fills the
	 * gallery. The first call creates and attaches the adapter, and later calls clear and refill
	 * it. A null list gives zero pages and an empty strip.
	 */
	private void setTopicGallery(ArrayList<FeedModel> feedList) {
		final Context context = getHostContext();

		ArrayList<ListItem> topicItems = new ArrayList<ListItem>();
		topicItems.clear();
		final int count = feedList == null ? 0 : feedList.size();
		PageIndicator indicator = (PageIndicator) getContentView().findViewById(IdRes.topic_page_indicator);
		// The page count follows the list size, which the topics callback caps at five, so it
		// stays inside the range the selection listener checks.
		indicator.setPageCount(count);
		int spacing = context.getResources().getDimensionPixelSize(
				DimenRes.indicator_spacing);
		indicator.setIndicatorSpacing(spacing);

		for (int i = 0; i < count; i++) {
			TopicItem item = new TopicItem(feedList.get(i), this);
			topicItems.add(item);
		}
		YoGallery yoGallery = (YoGallery) getContentView().findViewById(
				IdRes.topic_gallery);
		if (mTopicAdapter == null) {
			mTopicAdapter = new CardAdapter(context, yoGallery, topicItems);
			yoGallery.setAdapter(mTopicAdapter);
		} else {
			mTopicAdapter.clear();
			mTopicAdapter.addItems(topicItems);
		}

		// Returns to the first slide after a refill, so the indicator and the slide shown start
		// from position 0 again.
		yoGallery.setSelection(0);
		mTopicAdapter.notifyDataSetChanged();
		mTopicAdapter.notifyDataSetChanged();
		KTLog.d("YpHotPage", "setTopicGallery size=" + topicItems.size());
	}

	/**
	 * Shows the loading state that the topics callback hides on both success and failure, then
	 * starts the main-content request.
	 */
	private void loadHome(View v) {
		YoGallery yoGallery = (YoGallery) v
				.findViewById(IdRes.topic_gallery);
		yoGallery.setAnimationFactor(-1.0F);
		showLoading();
		Context context = AppContext.getContext();
		requestTopics(context);
	}

	/**
	 * Same create-once, refill-later pattern as the topic strip, and each thumbnail is given the
	 * gallery it lives in.
	 */
	private void setImageGallery(ArrayList<FeedModel> feedList) {
		HorizontalListView gallery = (HorizontalListView) getContentView()
				.findViewById(IdRes.image_gallery);
		Context context = getHostContext();

		if (!mImageLoaded) {
			mImageLoaded = true;
		}

		ArrayList<ListItem> itemList = new ArrayList<ListItem>();
		itemList.clear();
		final int count = feedList == null ? 0 : feedList.size();
		for (int i = 0; i < count; i++) {
			ThumbnailItemView item = new ThumbnailItemView(feedList.get(i),
					this, gallery);
			itemList.add(item);
		}

		if (mImageAdapter == null) {
			mImageAdapter = new CardAdapter(context, gallery, itemList);
			gallery.setAdapter(mImageAdapter);
		} else {
			mImageAdapter.clear();
			mImageAdapter.addItems(itemList);
		}

		gallery.setSelection(0);
		mImageAdapter.notifyDataSetChanged();
		mImageAdapter.notifyDataSetChanged();
		KTLog.d("YpHotPage", "setImageGallery size=" + itemList.size());
	}

	/**
	 * The click opens the game URL only when the item, its GameInfo model and the URL are all
	 * non-null, and the analytics event is tracked before the URL opens.
	 */
	private void bindGameClick(View v) {
		if (mGameItemListener == null) {
			mGameItemListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					GameItem item = (GameItem) mGamesAdapter.getItem(position);
					if (item != null) {
						GameInfo info = (GameInfo) item.getModel();
						if (info != null) {
							String openUrl = info.getUrl();
							if (openUrl != null) {
								Analytics.track(getHostContext(), "elmetia_cross_promotion_main",
										null);
								AppUtils.openUrl(openUrl);
							}
						}
					}
				}
			};
		}

		HorizontalListView gallery = (HorizontalListView) v
				.findViewById(IdRes.platform_gallery);
		gallery.setOnItemClickListener(mGameItemListener);
	}

	/**
	 * Builds a fresh adapter on each call, sets the platform title to the games heading, and
	 * rebinds the game click listener. Called from updateViews only with a non-null list.
	 */
	private void setGamesGallery(ArrayList<GameInfo> list) {
		Context context = getHostContext();
		if (!mGamesLoaded) {
			mGamesLoaded = true;
		}

		ArrayList<ListItem> itemList = new ArrayList<ListItem>();
		final int len = list == null ? 0 : list.size();
		for (int i = 0; i < len; i++) {
			GameItem item = new GameItem(list.get(i));
			itemList.add(item);
		}
		HorizontalListView gallery = (HorizontalListView) getContentView()
				.findViewById(IdRes.platform_gallery);
		mGamesAdapter = new CardAdapter(context, gallery, itemList);
		gallery.setAdapter(mGamesAdapter);
		gallery.setSelection(0);
		mPlatformTitleView.setText(StringRes.hot_games_title);
		// Rebinding is needed because the users strip may have left its own listener on the same
		// platform_gallery view.
		bindGameClick(mRootView);
		mGamesAdapter.notifyDataSetChanged();
		mGamesAdapter.notifyDataSetChanged();
		KTLog.d("YpHotPage", "setGamesGallery size=" + list.size());
	}

	/**
	 * Opens a UserProfilePage whose data map carries the clicked UserModel under the "model" key.
	 */
	private void bindUserClick(View v) {
		if (mUserItemListener == null) {
			mUserItemListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					ActiveUserItem item = (ActiveUserItem) mUsersAdapter
							.getItem(position);
					if (item != null) {
						UserModel model = (UserModel) item.getModel();
						if (model != null) {
							HashMap<String, Object> data = new HashMap<String, Object>();
							Analytics.track(getHostContext(),
									"elmetia_cross_active_users_main", null);
							data.put("model", model);
							UserProfilePage profilePage = new UserProfilePage(
									getHostContext(), null, data);
							pushPage(getHostContext(), profilePage);
						}
					}
				}
			};
		}

		HorizontalListView gallery = (HorizontalListView) v
				.findViewById(IdRes.platform_gallery);
		gallery.setOnItemClickListener(mUserItemListener);
	}

	/**
	 * Casts each entry to UserModel, so every element of mUsers must be a UserModel at run time or
	 * the cast throws.
	 */
	private void setUserGallery(ArrayList<UserInfo> list) {
		Context context = getHostContext();
		if (!mUsersLoaded) {
			mUsersLoaded = true;
		}

		ArrayList<ListItem> itemList = new ArrayList<ListItem>();
		final int len = list == null ? 0 : list.size();
		for (int i = 0; i < len; i++) {
			ActiveUserItem item = new ActiveUserItem((UserModel) list.get(i));
			itemList.add(item);
		}
		HorizontalListView gallery = (HorizontalListView) getContentView()
				.findViewById(IdRes.platform_gallery);
		mUsersAdapter = new CardAdapter(context, gallery, itemList);
		gallery.setAdapter(mUsersAdapter);
		gallery.setSelection(0);
		// Overwrites the games title set earlier in the same updateViews pass, because users are
		// bound after games.
		mPlatformTitleView.setText(StringRes.active_users_title);
		bindUserClick(mRootView);
		mUsersAdapter.notifyDataSetChanged();
		mUsersAdapter.notifyDataSetChanged();
		KTLog.d("YpHotPage", "setUserGallery size=" + list.size());
	}

	/**
	 * A click pushes TopicDetailsPage with the slide's model under "model". A selection moves the
	 * indicator only for positions 0 to 4: position 3 lights page 3, and position 5 would leave
	 * the indicator unchanged.
	 */
	private void bindTopicGallery(View v) {
		final YoGallery yoGallery = (YoGallery) v
				.findViewById(IdRes.topic_gallery);
		if (mTopicItemListener == null) {
			mTopicItemListener = new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					HashMap<String, Object> data = new HashMap<String, Object>();

					Object model = ((ListItem) mTopicAdapter
							.getItem(position)).getModel();
					data.put("model", model);
					TopicDetailsPage topicDetailsPage = new TopicDetailsPage(getHostContext(),
							null, data);
					pushPage(getHostContext(), topicDetailsPage);
				}
			};
		}
		yoGallery.setOnItemClickListener(mTopicItemListener);

		final SelectionHolder holder = new SelectionHolder();
		yoGallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						holder.index = position;
						if ((position >= 0) && (position < MAX_SLIDES)) {
							PageIndicator indicator = (PageIndicator) getContentView()
									.findViewById(IdRes.topic_page_indicator);
							indicator.setCurrentPage(position);
						}
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	/**
	 * Must run before any platform rebuild, because mPlatformTitleView is assigned here and the
	 * set*Gallery methods write to it.
	 */
	private void initViews() {
		View root = getContentView();
		PageIndicator indicator = (PageIndicator) root.findViewById(IdRes.topic_page_indicator);
		indicator.setActiveDrawable(DrawableIds.indicator_selected);
		indicator.setInactiveDrawable(DrawableIds.indicator_normal);
		HorizontalListView galleryPlatform = (HorizontalListView) root.findViewById(IdRes.platform_gallery);
		mPlatformTitleView = (TextView) root.findViewById(IdRes.platform_title);
		root.findViewById(IdRes.message_button).setVisibility(View.VISIBLE);
		root.findViewById(IdRes.header_layout).setVisibility(View.VISIBLE);
		
		// The badge starts visible only when core feature 1 is enabled, and later message-status
		// events can change it.
		getContentView().findViewById(IdRes.new_message_badge).setVisibility(
				CoreFeatures.isEnabled(1) ? View.VISIBLE
						: View.GONE);
		
		Context context = AppContext.getContext();
		boolean isTablet = AppUtils.isTablet(context);
		// On tablets the topic area, if present, and the image strip take their heights from
		// tablet dimensions, while phones keep the layout's own heights.
		if (isTablet) {
			Resources res = context.getResources();
			View topicLayout = root.findViewById(IdRes.topic_layout);
			if (topicLayout != null) {
				ViewGroup.LayoutParams params = topicLayout.getLayoutParams();
				params.height = res
						.getDimensionPixelSize(DimenRes.topic_layout_height_tablet);
				topicLayout.setLayoutParams(params);
			}
			HorizontalListView galleryContent = (HorizontalListView) root
					.findViewById(IdRes.image_gallery);
			ViewGroup.LayoutParams params = galleryContent
					.getLayoutParams();
			params.height = res
					.getDimensionPixelSize(DimenRes.image_gallery_height_tablet);
			galleryContent.setLayoutParams(params);
		}
	}

	/**
	 * Rebuilds all strips from the cached lists. Games and users share the platform_gallery view.
	 * Users are bound last, so their adapter, title and click listener replace the games ones; a
	 * load with games clears the users of an earlier load. Each list is null after onDestroy, and
	 * the null checks skip it.
	 */
	private void updateViews() {
		if (mTopics != null) {
			setTopicGallery(mTopics);
		}

		if (mImages != null) {
			setImageGallery(mImages);
		}

		if (mGames != null) {
			setGamesGallery(mGames);
		}

		if (mUsers != null && mUsers.size() > 0) {
			setUserGallery(mUsers);
		}
	}

	/**
	 * Image thumbnails open the same TopicDetailsPage as slides do, with the model read from
	 * mImageAdapter at click time.
	 */
	private void bindImageClick() {
		if (mImageItemListener == null) {
			mImageItemListener = new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					HashMap<String, Object> data = new HashMap<String, Object>();

					Object model = ((ListItem) mImageAdapter.getItem(
							position)).getModel();
					data.put("model", model);
					TopicDetailsPage topicDetailsPage = new TopicDetailsPage(getHostContext(),
							null, data);
					pushPage(getHostContext(), topicDetailsPage);
				}
			};
		}
		HorizontalListView galleryContent = (HorizontalListView) getContentView()
				.findViewById(IdRes.image_gallery);
		galleryContent.setOnItemClickListener(mImageItemListener);
	}

	/**
	 * Builds a new listener on every topics request and keeps it in mNetListener. A request fired
	 * earlier can still call back later. Callbacks after the page is released are dropped by the
	 * isDestroyed check.
	 */
	private KTNetRequestListener createTopicsListener() {
		mNetListener = new KTNetRequestListener() {
			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean success,
					Object result, Object errorInfo) {
				if (isDestroyed()) {
					return;
				}

				// Runs before the success check, so the loading state also ends when the request
				// fails.
				hideLoading();

				if (success) {
					TopicListResult listContent = (TopicListResult) result;
					if (listContent != null) {
						int i = 0;
						if (mTopics != null) {
							mTopics.clear();
						}
						ArrayList<FeedModel> topics = listContent.getTopics();
						// Stops after the fifth copy: with eight topics, i reaches 5 after the
						// fifth add, 5 > 4 breaks, and five remain.
						for (FeedModel m : topics) {
							mTopics.add(m);
							i++;
							if (i > MAX_SLIDES - 1) {
								break;
							}
						}
						if (mImages != null) {
							mImages.clear();
						}

						// Images are not capped, so every image in the response is kept.
						mImages.addAll(listContent.getImages());
						if (mGames != null) {
							mGames.clear();
						}
						// When games are present, users are cleared so updateViews skips the user
						// strip, and the rebuild is posted at once. Otherwise loadUsers posts it
						// after its own response.
						if (listContent.getGames().size() > 0) {
							mGames.addAll(listContent.getGames());
							mUsers.clear();
							Message msg = getHandler()
									.obtainMessage();
							getHandler().sendMessage(msg);
						} else {
							loadUsers();
						}
					}
				} else {
					// On failure the error object is read as a KTError and its description is
					// shown as a toast. The cached lists stay as they were.
					String tip = ((KTError) errorInfo).description;
					AppUtils.showToast(tip);
				}
				return;
			}
		};
		return mNetListener;
	}

	/**
	 * Registers the returned request id through addRequestTag of the base page.
	 */
	private void requestTopics(Context context) {
		mRequestIndex = -1;
		int request = GameApi
				.getMainContent(createTopicsListener());
		addRequestTag(request);
	}

	/**
	 * The order matters: the views and title reference are set up, then the listeners are bound,
	 * and only then does loadHome start the request whose callback uses them.
	 */
	@Override
	protected void onContentReady(Context context, View view, int style) {
		super.onContentReady(context, view, style);

		mRootView = view;
		initViews();
		bindTopicGallery(view);
		bindImageClick();
		loadHome(view);
	}

	/**
	 * Any topic or reply create or delete event re-runs the full main-content request. A
	 * message-status event of type 1 shows the badge when its count is above zero and hides it
	 * otherwise.
	 */
	@Override
	protected void onDataUpdated(Event event) {
		if (event.matches("elmetia.notification.community.deletedtopic")
				|| event.matches("elmetia.notification.community.createdtopic")
				|| event.matches("elmetia.notification.community.deletedreply")
				|| event.matches("elmetia.notification.community.createdreply")) {
			requestTopics(getHostContext());
			return;
		}

		if (event.matches("com.elmetia.newmsgstatus.changed")) {
			if (event.type == 1) {
				getContentView().findViewById(IdRes.new_message_badge)
						.setVisibility(event.count > 0 ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * Both handled action ids forward resultData to CoreUtils.handleAction, and every other id is
	 * ignored.
	 */
	@Override
	public void onItemAction(ListItem item, int actionId, Object resultData) {
		switch (actionId) {
			case 1001: {
				CoreUtils.handleAction(this, resultData);
				break;
			}
			case 2001: {
				CoreUtils.handleAction(this, resultData);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Returns only message_button, and only when feature 8192 is present. Otherwise it returns
	 * null rather than an empty array.
	 */
	@Override
	public int[] getClickViewIds() {
		ArrayList<Integer> result = new ArrayList<Integer>();
		if (KryptaniumFeatureManager
				.hasFeature(8192L)) {
			result.add(IdRes.message_button);
		}
		int[] ret = null;
		if (!result.isEmpty()) {
			int len = result.size();
			ret = new int[len];
			for (int i = 0; i < len; i++) {
				ret[i] = result.get(i);
			}
		}
		return ret;
	}

	@Override
	protected int getLayoutId() {
		return LayoutRes.hot_page;
	}

	/**
	 * Drops the cached lists, adapters and listeners before the base class tears down.
	 */
	@Override
	public void onDestroy(Context context) {
		mGames = null;
		mImageAdapter = null;
		mImageItemListener = null;
		mImages = null;
		mCursor = null;
		mGamesAdapter = null;
		mGameItemListener = null;
		mTopicAdapter = null;
		mTopicItemListener = null;
		mTopics = null;
		mUsersAdapter = null;
		mUserItemListener = null;
		mUsers = null;
		super.onDestroy(context);
	}

	/**
	 * When the launch intent carries action-open-msgbox and it has not been handled yet, the
	 * message box opens straight away when the page shows.
	 */
	@Override
	public void onShow(Context context) {
		super.onShow(context);
		// 处理跳转至消息中心
		if ("action-open-msgbox"
				.equals(ActionRouter.getCurrentIntent().getStringExtra(
						"action"))) {
			if (!ActionRouter
					.isActionHandled("action-open-msgbox")) {
				MessageBoxPage page = new MessageBoxPage(context, null);
				openPage(page);
			}
		}
	}

	/**
	 * Returns null unless both the analytics setting and constant flag 0 are enabled. Otherwise it
	 * returns a one-entry table that tags this page as "mainpage".
	 */
	@Override
	protected Hashtable<String, Object> getExtraParams() {
		if (!CoreSettings.analyticsEnabled) {
			return null;
		}

		if (!AppConstants.isEnabled(0)) {
			return null;
		}
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("analytics", "mainpage");
		return params;
	}

	/**
	 * Requests 10 active users. On success with a response, mUsers is replaced. On failure it
	 * keeps its earlier entries, and a rebuild is still posted, so the strips refresh either way.
	 */
	protected void loadUsers() {
		KTNetRequestListener listener = new KTNetRequestListener() {
			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean success,
					Object result, Object errorInfo) {
				if (isDestroyed()) {
					return;
				}
				if (success) {
					ContactsResponse response = (ContactsResponse) result;
					if (response != null) {
						if (mUsers != null) {
							mUsers.clear();
						}
						mUsers.addAll(response.getList());
					}
				}
				Message msg = getHandler().obtainMessage();
				getHandler().sendMessage(msg);
			}
		};
		int request = ContactApi.getLivelyUsers(10, listener);
		addRequestTag(request);
	}

	/**
	 * Lists the three adapter views: the topic slideshow, the image strip and the shared platform
	 * strip.
	 */
	@Override
	public int[] getAdapterViewIds() {
		return new int[] { IdRes.topic_gallery, IdRes.image_gallery,
				IdRes.platform_gallery };
	}

	/**
	 * Any message rebuilds all strips from the caches, and returning true marks the message as
	 * handled.
	 */
	@Override
	public boolean handleMessage(Message message) {
		if (ready) {
		}
		updateViews();

		return true;
	}

	/**
	 * The header message button opens a MessageBoxPage in the host context.
	 */
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == IdRes.message_button) {
			Context context = getHostContext();
			MessageBoxPage page = new MessageBoxPage(context, null);
			openPage(context, page);
		}
	}
}
