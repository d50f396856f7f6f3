/*
 * An add-friends page that shows a list of recommended users, lets the user search users by
 * keyword, and sends friend requests to the cards the user has checked. The constructor registers
 * for three events and finds the SNS plugins that can authorize in the current region.
 * onViewCreated then runs init, which builds the headers, binds the search listeners and loads the
 * recommended list. The searchMode flag makes loadContent either search with the input text or
 * reload recommendations. Checked cards collect in selected through onItemAction, and the send
 * button stays enabled only while that list is non-empty. The SNS header is taken off the list
 * while the search box is in use and put back when the box is emptied.
 */
package com.elmetia.addfriends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kryptanium.event.Event;
import com.kryptanium.event.EventBus;
import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.kryptanium.plugin.KTPlugin;
import com.kryptanium.plugin.sns.KTSNS;
import com.kryptanium.util.KeyboardUtil;
import com.elmetia.cards.FriendListItem;
import com.elmetia.core.AppContext;
import com.elmetia.core.CardAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.core.RegionHelper;
import com.elmetia.core.tabbar.ActionListener;
import com.elmetia.core.tabbar.BaseListPage;
import com.elmetia.core.tabbar.CoreUtils;
import com.elmetia.core.tabbar.TabbarFactory;
import com.elmetia.friend.net.ContactApi;
import com.elmetia.login.LoginSession;
import com.elmetia.model.AppConstants;
import com.elmetia.model.ContactsResponse;
import com.elmetia.model.UserInfo;
import com.elmetia.model.UserModel;
import com.elmetia.res.ResourceIds;
import com.elmetia.res.ResourceIds.IdRes;
import com.elmetia.res.ResourceIds.LayoutRes;
import com.elmetia.res.ResourceIds.StringRes;
import com.elmetia.share.ShareParams;
import com.elmetia.tools.AppUtils;
import com.elmetia.tools.Tools;
import com.elmetia.widget.PressTouchListener;
import com.elmetia.widget.SharePopup;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements ActionListener so each FriendListItem card can report select, deselect and other
 * actions back through onItemAction.
 */
public class AddFriendsView extends BaseListPage implements ActionListener {
	private EditText searchInput;
	private ImageView clearButton;
	private TextView searchButton;
	private ListView listView;

	private ViewGroup searchHeader;
	private ViewGroup snsHeader;
	private View footerView;

	private final int pageSize = 20;
	/**
	 * Replaced on every toItems call by the most recent list from the server.
	 */
	private ArrayList<UserInfo> users = null;
	/**
	 * The item list last handed to showItems.
	 */
	ArrayList<ListItem> items;
	private CardAdapter adapter = null;
	private boolean paused = false;
	/**
	 * Set by addHeaders; afterTextChanged reads it to decide whether the SNS header is re-added
	 * when the search text is cleared.
	 */
	private boolean hasSnsHeader = false;
	/**
	 * Cards the user has checked; submitInvites sends requests to exactly these. onDestroy sets it
	 * to null.
	 */
	private ArrayList<FriendListItem> selected = new ArrayList<FriendListItem>();
	/**
	 * Chooses the source in loadContent: true searches with the input text, false loads
	 * recommendations.
	 */
	private boolean searchMode;

	/**
	 * Computed once in the constructor for the "authorize" action; it drives the SNS icons and the
	 * share button's visibility.
	 */
	ArrayList<KTPlugin> snsPlugins;
	/**
	 * True when RegionHelper reports region 0, which selects the "China" plugin set over
	 * "International".
	 */
	boolean chinaRegion;

	public AddFriendsView(Context context, Intent data) {
		super(context, data);
		users = new ArrayList<UserInfo>();
		searchMode = false;
		// These three events are the ones onDataUpdated handles.
		EventBus.register(this, "elmetia.notification.account.login");
		EventBus.register(this, "com.elmetia.notification.friend.invitation.sent");
		EventBus.register(this, "com.elmetia.notification.friend.sns.invitation");
		chinaRegion = (RegionHelper.getRegion() == 0);
		snsPlugins = KTSNS.pluginsWithActionSupported(AppContext.getContext(), "authorize", chinaRegion ? "China" : "International");
	}

	private void init() {
		initViews();
		bindListeners();
		reloadRecommended();
	}

	/**
	 * Headers go in the order search, SNS, footer, giving a header count of 3. The text watcher
	 * and touch listener rely on count 3 meaning all are present and count 2 meaning the SNS
	 * header was removed.
	 */
	private void addHeaders() {
		listView.addHeaderView(searchHeader);
		hasSnsHeader = true;
		listView.addHeaderView(snsHeader);
		listView.addHeaderView(footerView);
	}

	/**
	 * Runs when the search box becomes empty; it leaves search mode and fetches the recommended
	 * list again.
	 */
	private void resetToRecommend() {
		stopLoading();
		searchMode = false;
		loadRecommended();
	}

	/**
	 * Sets search mode before loadContent, because loadContent picks its request from searchMode
	 * and reads the keyword from searchInput.
	 */
	private void startSearch() {
		stopLoading();
		searchMode = true;
		loadContent();
	}

	/**
	 * Does nothing unless CoreUtils.checkLogin passes. It clears the selection and disables send
	 * first, because the list is about to be replaced and old selections would point at cards that
	 * are gone.
	 */
	private void loadRecommended() {
		if (CoreUtils.checkLogin(this)) {
			selected.clear();
			getContentView().findViewById(IdRes.send_button)
					.setEnabled(false);
			showLoading();

			// Sent as the string "20"; the paging arguments are null, so this is always a first
			// page.
			int size = 20;
			String nextUrl = null;
			String count = null;
			KTNetRequestListener li = new KTNetRequestListener() {
				@Override
				public void onNetRequestComplete(KTNetRequest req,
						boolean success, Object data, Object error) {
					// A response arriving after the page is destroyed is dropped without touching
					// any views.
					if (!isDestroyed()) {
						hideLoading();
						ContactsResponse output = null;
						if (success) {
							output = (ContactsResponse) data;
							if (null != output) {
								ArrayList<UserInfo> usersData = output.getList();
								showItems(toItems(usersData), 0);
							}
						} else {
							CoreUtils.showError(error);
						}
						// Called on both success and failure; on failure output stays null and the
						// error flag is true.
						onDataLoaded(output, !success, 15);
					}
				}
			};
			int req = ContactApi.getSpecifiedUsers(String.valueOf(size), nextUrl,
					count, li);
			addRequestTag(req);
		}
	}

	/**
	 * Runs only when logged in and at least one card is checked.
	 */
	private void submitInvites() {
		if (CoreUtils.checkLogin(this) && !selected.isEmpty()) {
			// Joins the user ids with commas and trims the trailing comma, so checked users 7 and
			// 9 give "7,9," and then "7,9".
			String ids = "";
			Iterator<FriendListItem> itr = selected.iterator();
			while (itr.hasNext()) {
				FriendListItem item = itr.next();
				ids += item.user.userId;
				ids += ",";
			}
			if (ids.length() > 0) {
				ids = ids.substring(0, ids.length() - 1);
			}

			showLoading();

			KTNetRequestListener li = new KTNetRequestListener() {
				@Override
				public void onNetRequestComplete(KTNetRequest req,
						boolean success, Object data, Object error) {
					hideLoading();
					// On success every sent card gets state 1, the same state the invitation-sent
					// event applies. The selection is then cleared and the adapter redrawn.
					if (success) {
						View sendBtn = getContentView().findViewById(IdRes.send_button);
						sendBtn.setEnabled(false);
						AppUtils.showToast(StringRes.invitations_sent);
						Iterator<FriendListItem> it = selected.iterator();
						while (it.hasNext()) {
							FriendListItem ui = it.next();
							ui.updateState(1, 0, null);
						}
						selected.clear();
						adapter.notifyDataSetChanged();
					} else {
						CoreUtils.showError(error);
					}
				}
			};
			int req = ContactApi.requestFriendship(ids, li);
			addRequestTag(req);
		}
	}

	/**
	 * Also overwrites the users field. A null source gives an empty list. Each element is cast to
	 * UserModel, so the list must hold UserModel instances.
	 */
	private ArrayList<ListItem> toItems(ArrayList<UserInfo> source) {

		users = source;
		int count = source == null ? 0 : source.size();
		ArrayList<ListItem> items = new ArrayList<ListItem>();
		for (int i = 0; i < count; i++) {
			items.add(new FriendListItem(this, (UserModel) source.get(i), false));
		}
		return items;
	}

	/**
	 * When isEmpty(start) holds, a new CardAdapter is created and attached. Otherwise the adapter
	 * already on list_view gets the new items. Recommendations always pass start 0.
	 */
	private void showItems(ArrayList<ListItem> items, int start) {
		this.items = items;
		ListView list = (ListView) getContentView().findViewById(IdRes.list_view);

		if (isEmpty(start)) {
			adapter = new CardAdapter(getHostContext(), listView, items);
			listView.setAdapter(adapter);
		}
		else {
			adapter = CardAdapter.from(list);
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Search mode shows the button with the search text; otherwise the button gets the default
	 * text and is hidden.
	 */
	private void updateHint(boolean isSearch) {
		Context context = getHostContext();
		if (null != searchButton) {
			String text = null;
			if (isSearch) {
				text = context.getString(StringRes.search_button_text);
				searchButton.setText(text);
				searchButton.setVisibility(View.VISIBLE);
			} else {
				text = context.getString(StringRes.search_button_default_text);
				searchButton.setText(text);
				searchButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Accepts 1 to 100 characters and shows a toast otherwise. For example, "" gives
	 * keyword_empty, and a 101-character keyword gives keyword_length_error formatted with 1 and
	 * 100.
	 */
	private boolean isValidKeyword(String keyword) {
		Context context = getHostContext();
		boolean valid = true;
		if (null == keyword || keyword.length() < 1) {
			valid = false;
			AppUtils.showToast(context.getString(StringRes.keyword_empty));
		} else if (keyword.length() > 100) {
			valid = false;
			String tip = String.format(context.getString(StringRes.keyword_length_error), 1, 100);
			AppUtils.showToast(tip);
		}
		return valid;
	}

	/**
	 * Needs the content view to exist, so it is reached through onViewCreated. It casts the host
	 * context to Activity to get the inflater.
	 */
	public void initViews() {
		LayoutInflater inflater = ((Activity) getHostContext()).getLayoutInflater();

		listView = (ListView) getContentView().findViewById(
				ResourceIds.IdRes.list_view);

		CoreUtils.setupListView(listView);

		searchHeader = (ViewGroup) inflater.inflate(
				ResourceIds.LayoutRes.search_header, null);
		snsHeader = (ViewGroup) inflater.inflate(
				ResourceIds.LayoutRes.sns_header, null);

		footerView = (ViewGroup) inflater.inflate(
				ResourceIds.LayoutRes.list_footer, null);
		// The share button is shown only when some plugin can authorize; the share click checks
		// separately for postStatus support.
		View v = snsHeader.findViewById(IdRes.share_button);
		v.setOnClickListener(this);
		if (snsPlugins == null || snsPlugins.isEmpty()) {
			v.setVisibility(View.GONE);
		} else {
			v.setVisibility(View.VISIBLE);
		}
		// One icon per SNS that can authorize here, in front of the buttons. A tap posts the SNS
		// invitation event with the SNS name, which opens that network's friends (onDataUpdated).
		int iconSize = getHostContext().getResources().getDimensionPixelSize(ResourceIds.DimenRes.sns_icon_size);
		for (int i = 0; snsPlugins != null && i < snsPlugins.size(); i++) {
			final String snsName = snsPlugins.get(i).getName(getHostContext());
			ImageView icon = new ImageView(getHostContext());
			icon.setImageDrawable(KTSNS.localizedIcon(getHostContext(), snsName, "medium", null));
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Event event = new Event("com.elmetia.notification.friend.sns.invitation");
					event.data = snsName;
					EventBus.post(event);
				}
			});
			snsHeader.addView(icon, i, new LinearLayout.LayoutParams(iconSize, iconSize));
		}

		v = snsHeader.findViewById(IdRes.invite_by_contacts_button);
		v.setOnClickListener(this);
		v = snsHeader.findViewById(IdRes.contact_friends_button);
		v.setOnClickListener(this);

		searchButton = (TextView) searchHeader
				.findViewById(ResourceIds.IdRes.search_button);
		clearButton = (ImageView) searchHeader
				.findViewById(ResourceIds.IdRes.clear_button);
		searchInput = (EditText) searchHeader
				.findViewById(ResourceIds.IdRes.search_input);
		// Sets the search label, and the next line hides the button; it reappears once text is
		// typed.
		updateHint(true);
		searchButton.setVisibility(View.GONE);
		selected.clear();
		addHeaders();
	}

	/**
	 * Unlike resetToRecommend, this leaves searchMode unchanged.
	 */
	public void reloadRecommended() {
		stopLoading();
		loadRecommended();
	}

	public void bindListeners() {
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the keyboard first; an invalid keyword only shows a toast and starts no
				// request.
				KeyboardUtil.hideKeyboard(getContentView());
				String keyword = searchInput.getText().toString();
				if (isValidKeyword(keyword)) {
					startSearch();
				}
			}
		});

		searchButton.setOnTouchListener(new PressTouchListener());

		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Emptying the text fires afterTextChanged with empty input, which restores the
				// headers and reloads recommendations.
				searchInput.setText("");
				KeyboardUtil.hideKeyboard(getContentView());
			}
		});

		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				boolean isSearch = false;

				if (searchInput.getText().toString().length() == 0) {

					// when restore the view, add these views
					if (listView.getHeaderViewsCount() == 2) {
						listView.removeHeaderView(footerView);
						if (hasSnsHeader) {
							listView.addHeaderView(snsHeader);
						}
						listView.addHeaderView(footerView);
						listView.setAdapter(adapter);
					}

					clearButton.setVisibility(View.INVISIBLE);
					searchButton.setVisibility(View.GONE);
					isSearch = false;
					// Each time the box becomes empty, any running search is dropped and
					// recommendations load again.
					resetToRecommend();
					KeyboardUtil.hideKeyboard(getContentView());
				} else {
					// Typing hides the SNS header; a count of 3 means it is still attached.
					if (listView.getHeaderViewsCount() == 3) {
						listView.removeHeaderView(snsHeader);
						listView.setAdapter(adapter);
					}

					clearButton.setVisibility(View.VISIBLE);
					isSearch = true;
					updateHint(isSearch);
				}
			}
		});

		searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When focus arrives, touch-mode focusability is turned on and focus is requested
				// again, so the field keeps focus from taps.
				if (hasFocus) {
					searchInput.setFocusable(true);
					searchInput.setFocusableInTouchMode(true);

					searchInput.requestFocus();
					searchInput.requestFocusFromTouch();
				}
			}
		});

		searchInput.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent e) {

				// A tap on the input hides the SNS header even before any text is typed. Returning
				// false lets the EditText handle the touch as usual.
				if (listView.getHeaderViewsCount() == 3) {
					listView.removeHeaderView(snsHeader);
					listView.setAdapter(adapter);
				}

				return false;
			}
		});
	}

	/**
	 * Builds an action bar with a back control, the page title and a refresh text action.
	 */
	@Override
	protected View createHeaderView(Context context) {
		TabbarFactory.BarOptions options = new TabbarFactory.BarOptions();
		options.leftEnabled = true;
		options.title = getHostContext().getResources().getString(
				StringRes.add_friends_title);
		options.text = getHostContext().getResources().getString(
				StringRes.refresh);
		options.clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = searchInput.getText().toString();
				KeyboardUtil.hideKeyboard(getContentView());
				// Clearing the text fires the watcher, which resets to recommendations, before
				// onRefresh runs.
				if (null != keyword && !keyword.equals("")) {
					searchInput.setText("");
				}
				onRefresh();
			}
		};

		return TabbarFactory.createActionBar(context, this, options);

	}
	
	@Override
	protected void onViewCreated(Context context, View root) {
		super.onViewCreated(context, root);
		init();
	}

	@Override
	protected void bindList(AdapterView list) {
		super.bindList(list);
	}
	
	/**
	 * The base class handles the event first, then this page reacts to the three events registered
	 * in the constructor.
	 */
	@Override
	public void onDataUpdated(Event event) {
		super.onDataUpdated(event);
		if (event.matches("elmetia.notification.account.login")) {
			// After login, whichever mode is current is reloaded.
			loadContent();
		} else if (event.matches("com.elmetia.notification.friend.invitation.sent")) {
			// The event carries the invited UserModel. The matching card is found by userId,
			// marked with state 1 and dropped from the selection.
			UserModel user = (UserModel) event.data;
			if (null != user && null != listView) {
				CardAdapter adapter = CardAdapter.from(listView);
				if (null != adapter) {
					ListItem item = adapter.findItem(user.userId);
					if (null != item) {
						item.updateState(1, 0, null);
						removeItem((FriendListItem) item);
						adapter.notifyDataSetChanged();
					}
				}
			}
		} else if (event.matches("com.elmetia.notification.friend.sns.invitation")) {
			// Opens SnsInviteView with "sns-type" set to the SNS name posted by the icon tap in
			// initViews.
			Intent data = new Intent();
			data.putExtra("sns-type", (String) event.data);
			SnsInviteView view = new SnsInviteView(getHostContext(), data);
			pushPage(getHostContext(), view);
		}

	}
	
	@Override
	public void onItemAction(ListItem item, int action, Object data) {
		// Action 0 checks the card, 1 unchecks it, 2 is passed to CoreUtils.handleAction, and any
		// other code is ignored.
		switch(action){
		case 0:
			addItem((FriendListItem) data);
			break;
		case 1:
			removeItem((FriendListItem) data);
			break;
		case 2:
			CoreUtils.handleAction(this, data);
			break;
		}
	}
	
	/**
	 * ArrayList.add keeps duplicates. Send is enabled once the list is non-empty.
	 */
	public void addItem(FriendListItem item) {
		selected.add(item);
		getContentView().findViewById(IdRes.send_button)
				.setEnabled(!selected.isEmpty());
	}
	
	@Override
	public int[] getClickViewIds() {
		// The ids whose clicks onClick dispatches.
		return new int[] { IdRes.send_button, IdRes.share_button,
				IdRes.invite_by_contacts_button, IdRes.contact_friends_button };
	}

	@Override
	protected int getLayoutId() {
		return LayoutRes.add_friends_page;
	}

	@Override
	public void onDestroy(Context context) {
		// The selection is emptied and released before base teardown.
		if (null != selected) {
			selected.clear();
			selected = null;
		}
		super.onDestroy(context);
	}

	/**
	 * Removes one matching entry; send stays enabled while any remain.
	 */
	public void removeItem(FriendListItem item) {
		selected.remove(item);
		getContentView().findViewById(IdRes.send_button)
				.setEnabled(!selected.isEmpty());
	}
	
	@Override
	protected void loadContent() {
		if (searchMode) {

			// The current item count becomes the offset string; for a first search it is 0, giving
			// "0", with up to "200" results and the last load time as a parameter.
			final int currentCount = getCurrentCount();
			String nextUrl = "" + currentCount;
			String count = "200";
			long lastTime = getLastTime();
			showLoading();
			String nextParams = String.valueOf(lastTime);
			KTNetRequestListener listener = new KTNetRequestListener() {

				@Override
				public void onNetRequestComplete(KTNetRequest req,
						boolean success, Object data, Object error) {
					if (!isDestroyed()) {
						hideLoading();
						ContactsResponse output = null;
						if (success) {
							output = (ContactsResponse) data;
							if (null != output) {
								// The no-results toast and send disabling happen only for a first
								// page with an empty list; the list is still shown, which empties
								// the view.
								if (isEmpty(currentCount)
										&& output.getList().size() == 0) {
									View sendBtn = getContentView()
											.findViewById(IdRes.send_button);
									sendBtn.setEnabled(false);
									AppUtils.showToast(StringRes.no_search_results);
								}

								ArrayList<UserInfo> usersData = output.getList();
								showItems(toItems(usersData), currentCount);
							}
						} else {
							CoreUtils.showError(error);
						}
						// Reported with 200, matching the requested count.
						onDataLoaded(output, !success, 200);
					}

				}
			};
			int req = ContactApi.searchUsers(searchInput.getText()
					.toString(), nextUrl, count, nextParams, listener);
			addRequestTag(req);

		} else {
			loadRecommended();
		}
	}
	
	@Override
	public void onResume(Context context) {
		super.onResume(context);
		paused = false;
	}

	@Override
	protected boolean hasMore() {
		return false;
	}

	@Override
	public void onPause(Context context) {
		// The keyboard is hidden before base pause so it does not stay over the next screen.
		KeyboardUtil.hideKeyboard(getContentView());
		super.onPause(context);
		paused = true;
	}
	
	@Override
	protected boolean canLoadMore() {
		return false;
	}

	@Override
	public int[] getAdapterViewIds() {
		return new int[] { IdRes.list_view };
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == IdRes.send_button) {

			submitInvites();

		} else if (id == IdRes.share_button) {
			// Unlike the constructor, the plugins are looked up fresh on each tap, for the
			// "postStatus" action.
			int regionId = RegionHelper.getRegion();
			boolean chinaRegion = regionId == 0;
			ArrayList<KTPlugin> plugins = KTSNS.pluginsWithActionSupported(getHostContext(),
					"postStatus",
					chinaRegion ? "China" : "International");
			boolean hasPlugin = plugins != null && !plugins.isEmpty();
			// Sharing needs a plugin that supports postStatus in this region, and
			// Tools.isFastDoubleClick() must return false.
			if (hasPlugin && !Tools.isFastDoubleClick()) {
				int height = getHostContext().getResources().getDimensionPixelSize(
						ResourceIds.DimenRes.share_popup_size);
				int yOffset = getHostContext().getResources().getDimensionPixelSize(
						ResourceIds.DimenRes.share_popup_offset);
				// In landscape the popup is raised by its height plus yOffset; in portrait it is
				// raised by its height alone.
				int orientation = ((Activity) AppContext.getContext()).getResources()
						.getConfiguration().orientation;
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					yOffset *= 2;
				}
				View anchor = getContentView();
				ShareParams sp = new ShareParams();
				String miniName = AppConstants.appName;
				sp.text = String
						.format(AppContext.getContext().getString(
								StringRes.share_invite_text), miniName,
								LoginSession.currentUser().nickname);
				sp.clickEvent = "elmetia_sns_share_click";
				sp.successEvent = "elmetia_sns_share_from_addfriends_success";
				sp.trackEvents = true;

				// The popup is one pixel wider than the content view.
				SharePopup popup = SharePopup.create(getHostContext(), anchor.getWidth() + 1, height, sp);
				if (anchor == null) {
					anchor = ((Activity) getHostContext()).getWindow()
							.getDecorView();
				}
				if (((Activity) AppContext.getContext()).getResources()
						.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					popup.showAsDropDown(anchor, 0, -popup.getHeight());
				} else {
					popup.showAsDropDown(anchor, 0, -popup.getHeight()
							- yOffset);
				}

			}
		} else if (id == IdRes.invite_by_contacts_button) {
			// The invite-by-contacts button opens NearbyUsersPage, and the contact-friends button
			// opens ContactFriendsPage.
			NearbyUsersPage view = new NearbyUsersPage(getHostContext(), null);
			pushPage(getHostContext(), view);
		} else if (id == IdRes.contact_friends_button) {
			ContactFriendsPage contactPage = new ContactFriendsPage(getHostContext(), null);
			pushPage(getHostContext(), contactPage);
		}
	}
	
}
