/*
 * Presents the first login screen and routes the user to SNS, game-account, password or
 * registration login. The constructor reads LoginSettings from savedValues and subscribes to two
 * bus events. getLayoutId picks one of four layouts and onViewCreated fills in whichever was
 * chosen, so both must test the same conditions in the same order: game login enabled with mode
 * not 1, then a stored last SNS name, then available authorize plugins. Grid icons post a request
 * event that onDataUpdated turns into loginWithSns, and a successful login ends through
 * LoginSession.finishLogin. Destroying the page without a logged-in session posts a cancel event.
 */
package com.elmetia.account.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kryptanium.event.Event;
import com.kryptanium.event.EventBus;
import com.kryptanium.plugin.KTPlugin;
import com.kryptanium.plugin.sns.KTSNS;
import com.elmetia.core.AppContext;
import com.elmetia.core.CoreManager;
import com.elmetia.core.RegionHelper;
import com.elmetia.core.tabbar.CoreUtils;
import com.elmetia.core.tabbar.TabbarFactory;
import com.elmetia.login.GamePassport;
import com.elmetia.login.LoginSession;
import com.elmetia.login.LoginSettings;
import com.elmetia.open.KTAccountManager;
import com.elmetia.open.KTError;
import com.elmetia.open.KTUser;
import com.elmetia.page.BaseItemView;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.AppUtils;
import com.elmetia.tools.Tools;
import com.elmetia.widget.PressTouchListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 登录主页
 */
public class LoginMethodPage extends BaseItemView {

	/**
	 * 登录设置
	 */
	private LoginSettings loginSettings;

	public LoginMethodPage(Context context, Intent intent, HashMap<String, Object> savedValues) {
		super(context, intent, savedValues);
		// savedValues must be non-null and hold a LoginSettings under "login_settings", because
		// createHeaderView, getLayoutId, getStyle and onShow all read fields of loginSettings
		// directly.
		loginSettings = (LoginSettings) savedValues.get("login_settings");
		// The first event carries an SNS name posted by the plugin grid; the second ends this page
		// when a login or registration finishes on another page. Both are handled in
		// onDataUpdated.
		EventBus.register(this, "elmetia.notification.login.sns.request");
		EventBus.register(this, "com.elmetia.notification.account.loginorregister.finish");
	}

	/**
	 * sns登录
	 * 
	 * @param context
	 * @param snsName sns名称
	 */
	private void loginWithSns(final Context context, final String snsName) {
		LoginSession.loginWithSns(snsName, new KTAccountManager.KTLoginListener() {
			public void onLoginResult(boolean isSuccess, KTUser user, KTError error) {
				// The result can arrive after the page has been torn down; returning here keeps
				// toasts and finishLogin from running for a destroyed page.
				if (isDestroyed()) {
					return;
				}
				if (isSuccess) {
					AppUtils.showToast(ResourceIds.StringRes.login_success);
					// The core is told about the SNS login before finishLogin runs, and it gets
					// LoginSession.currentUser() rather than the user passed to this listener.
					CoreManager.getInstance().onSnsLoginSuccess(LoginSession.currentUser(), snsName);
					LoginSession.finishLogin(getHostContext(), loginSettings, LoginMethodPage.this);
				} else {
					// Codes 11001, 11009 and 11005 each map to a fixed string resource, and 11001
					// also inserts the SNS's localized name into its message. Any other code shows
					// error.description unchanged.
					switch (error.code) {
						case 11001: {
							AppUtils.showToast(String.format(AppContext.getContext().getString(ResourceIds.StringRes.sns_login_failed_format),
							        KTSNS.localizedName(AppContext.getContext(), snsName, null)));
							break;
						}
						case 11009:
							AppUtils.showToast(ResourceIds.StringRes.sns_login_unavailable);
							break;
						case 11005:
							AppUtils.showToast(ResourceIds.StringRes.sns_auth_failed);
							break;
						default: {
							AppUtils.showToast(error.description);
							break;
						}
					}
				}
			}
		});
	}

	/**
	 * @return 是否有支持sns授权的插件
	 */
	private boolean hasAuthorizePlugins() {
		// Region 0 selects the "China" plugin set and every other region selects "International".
		// onViewCreated runs the same query when it builds the grid, so the layout choice and the
		// grid contents agree.
		boolean chinaRegion = RegionHelper.getRegion() == 0;
		ArrayList<KTPlugin> authorizePlugins = KTSNS.pluginsWithActionSupported(getHostContext(), "authorize",
		        chinaRegion ? "China" : "International");
		// A null list and an empty list both count as no plugins, which makes getLayoutId choose
		// login_without_sns.
		return (authorizePlugins != null && !authorizePlugins.isEmpty());
	}

	@Override
	protected View createHeaderView(Context context) {
		boolean hideStatus = LoginSession.isGameLoginEnabled() && loginSettings.mode != 1;
		// After this line hideStatus equals isGameLoginEnabled() || mode == 1. The action bar is
		// built only when both are false; otherwise no header view is returned.
		hideStatus = hideStatus ? true : (loginSettings.mode == 1);
		if (!hideStatus) {
			TabbarFactory.BarOptions options = new TabbarFactory.BarOptions();
			// The right button follows the settings, and the separator under the bar is always
			// hidden on this page.
			options.rightEnabled = loginSettings.showRightButton;
			options.hideSeparator = true;
			return TabbarFactory.createActionBar(context, this, options);
		}
		return null;
	}

	@Override
	protected void onViewCreated(final Context context, View view) {
		super.onViewCreated(context, view);
		Activity activity = (Activity) context;
		// This uses the same test as getLayoutId, so this branch only runs on the
		// login_game_account layout, where these views exist.
		boolean gameLogin = LoginSession.isGameLoginEnabled() && loginSettings.mode != 1;
		if (gameLogin) {
			View gameLoginView = view.findViewById(ResourceIds.IdRes.game_login_button);
			TextView loginLabel = (TextView) view.findViewById(ResourceIds.IdRes.game_login_label);
			GamePassport gamePassport = GamePassport.get(activity);
			// Only passport type 4 reveals the game login button and sets its label. Other types,
			// or no stored passport, leave the layout's defaults.
			if (gamePassport != null) {
				switch (gamePassport.type) {
					case 4: {
						gameLoginView.setVisibility(View.VISIBLE);
						loginLabel.setText(ResourceIds.StringRes.game_account_login);
						break;
					}
				}
			}

		} else {
			// A stored last SNS name means login_last_sns was inflated. Its single button is
			// relabelled with that SNS's login-size icon and its localized name.
			if (!TextUtils.isEmpty(Tools.getLastSnsName())) {

				ImageView snsIcon = (ImageView) view.findViewById(ResourceIds.IdRes.sns_login_icon);
				TextView snsLoginButton = (TextView) view.findViewById(ResourceIds.IdRes.sns_login_button);
				snsLoginButton.setOnTouchListener(new PressTouchListener());
				/**显示当前登录按钮上次授权的SNS信息*/
				Drawable drawable = KTSNS.localizedIcon(activity, Tools.getLastSnsName(), "size_login", null);
				String snsName = KTSNS.localizedName(activity, Tools.getLastSnsName(), null);
				snsIcon.setImageDrawable(drawable);
				snsLoginButton.setText(String.format(getHostContext().getString(ResourceIds.StringRes.login_with_sns_format), snsName));
			} else {
				// Rotation 90 or 270 counts as landscape and selects the tighter spacing below.
				int orientation = activity.getWindowManager().getDefaultDisplay().getRotation();
				boolean isLandScapeOrientation = (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270);
				boolean chinaRegion = RegionHelper.getRegion() == 0;
				ArrayList<KTPlugin> authorizePlugins = KTSNS.pluginsWithActionSupported(activity, "authorize",
				        chinaRegion ? "China" : "International");
				if (null != authorizePlugins && !authorizePlugins.isEmpty()) {
					GridView plugins = (GridView) view.findViewById(ResourceIds.IdRes.sns_plugin_grid);
					plugins.setSelector(new ColorDrawable(Color.TRANSPARENT));
					// The grid has at most four columns. A fifth plugin wraps into a second row.
					int columnCount = Math.min(authorizePlugins.size(), 4);
					plugins.setNumColumns(columnCount);
					int iconSizeW = activity.getResources().getDimensionPixelSize(ResourceIds.DimenRes.sns_icon_size);
					// Both spacings scale with the icon size: horizontally half of it in landscape
					// and two thirds in portrait, vertically a sixth or a quarter. The horizontal
					// value is not set on the GridView and only enters the width computation.
					int horizontalSpacing = isLandScapeOrientation ? iconSizeW / 2 : iconSizeW * 2 / 3;
					int vSpacing = isLandScapeOrientation ? iconSizeW / 6 : iconSizeW / 4;
					plugins.setVerticalSpacing(vSpacing);
					((ViewGroup) plugins.getParent()).setPadding(0, vSpacing, 0, vSpacing);
					// Example with a 60 px icon in portrait: horizontal spacing 40, vertical
					// spacing 15, and four plugins give (40+60)*4-40 = 360 px. One plugin gives
					// 40+60 = 100 px. In landscape the spacings are 30 and 10.
					int gridWidth = columnCount > 1 ? ((horizontalSpacing + iconSizeW) * columnCount - horizontalSpacing)
					        : (horizontalSpacing + iconSizeW);
					LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(gridWidth,
					        LinearLayout.LayoutParams.WRAP_CONTENT);
					// The fixed-width grid is centred in its LinearLayout parent.
					layoutParam.gravity = Gravity.CENTER;
					plugins.setLayoutParams(layoutParam);
					// The adapter holds the activity, and onDestroy detaches it again.
					plugins.setAdapter(new PluginGridAdapter(activity, authorizePlugins));
				}
			}
		}

	}

	@Override
	protected void onContentReady(Context context, View view, int action) {

	}

	@Override
	public void onDataUpdated(Event event) {
		// A request comes from a tapped grid icon and carries that plugin's name. The finish event
		// leaves this page through onLeave.
		if (event.matches("elmetia.notification.login.sns.request")) {
			loginWithSns(getHostContext(), (String) event.data);
		} else if (event.matches("com.elmetia.notification.account.loginorregister.finish")) {
			onLeave(getHostContext());
		}
	}

	@Override
	protected int[] getClickViewIds() {
		// These ids are the views routed to onClick below.
		return new int[] { ResourceIds.IdRes.sns_login_button, ResourceIds.IdRes.register_button,
		        ResourceIds.IdRes.login_button, ResourceIds.IdRes.game_login_button };
	}

	@Override
	protected int getLayoutId() {
		boolean gameLogin = LoginSession.isGameLoginEnabled() && loginSettings.mode != 1;
		if (gameLogin) {
			return ResourceIds.LayoutRes.login_game_account;
		} else {
			// A stored last SNS name takes priority (login_last_sns). Otherwise the page uses
			// login_with_sns if any authorize plugin exists, and login_without_sns if none does.
			return TextUtils.isEmpty(Tools.getLastSnsName()) ? !hasAuthorizePlugins() ? ResourceIds.LayoutRes.login_without_sns
			        : ResourceIds.LayoutRes.login_with_sns : ResourceIds.LayoutRes.login_last_sns;
		}
	}

	@Override
	public void onDestroy(Context context) {
		// Leaving without a session tells listeners that the login was cancelled.
		if (!LoginSession.isLoggedIn()) {
			EventBus.post("com.elmetia.notification.account.login.cancel");
		}
		// Only the login_with_sns layout has the grid, so findViewById can return null on the
		// other layouts. Clearing the adapter drops the grid's reference to it and to its
		// activity.
		GridView plugins = (GridView) getContentView().findViewById(ResourceIds.IdRes.sns_plugin_grid);
		if (plugins != null) {
			plugins.setAdapter(null);
		}
		super.onDestroy(context);
	}

	@Override
	protected int getStyle() {
		return loginSettings.style;
	}

	@Override
	public void onShow(Context context) {
		super.onShow(context);
		// In mode 0 the page leaves as soon as it is shown.
		if (loginSettings.mode == 0) {
			onLeave(context);
		}
	}

	@Override
	public void onClick(View view) {
		Activity activity = (Activity) getHostContext();
		int viewId = view.getId();
		if (viewId == ResourceIds.IdRes.sns_login_button) {
			// The stored last SNS is the one shown on sns_login_button, so tapping it logs in
			// again with that SNS.
			loginWithSns(activity, Tools.getLastSnsName());
		} else if (viewId == ResourceIds.IdRes.register_button) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("login_settings", loginSettings);
			openPage(activity, new RegisterPage(activity, null, params));
		} else if (viewId == ResourceIds.IdRes.login_button) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			// LoginPage receives the settings under the key "settings", whereas RegisterPage,
			// PasswordLoginPage and the other pages here use "login_settings".
			params.put("settings", loginSettings);
			LoginPage nextPage = new LoginPage(getHostContext(), null, params);
			openPage(getHostContext(), nextPage);
		} else if (viewId == ResourceIds.IdRes.game_login_button) {
			// Only passport type 4 starts a game-user login with the stored userId. On success it
			// follows the same finishLogin path as SNS login; on failure CoreUtils.showError
			// reports the error.
			GamePassport gamePassport = GamePassport.get(activity);
			if (gamePassport != null) {
				switch (gamePassport.type) {
					case 4: {
						LoginSession.loginWithGameUser(gamePassport.userId, new KTAccountManager.KTGameUserLoginListener() {
							public void onLoginResult(boolean success, String token, KTUser user, KTError error) {
								if (success) {
									AppUtils.showToast(ResourceIds.StringRes.login_success);
									LoginSession.finishLogin(getHostContext(), loginSettings, LoginMethodPage.this);
								} else {
									CoreUtils.showError(error);
								}
							}
						});
						break;
					}
				}
			}
		}
	}

	/**
	 * Kept static. Icon taps reach the page only through the
	 * "elmetia.notification.login.sns.request" event, which carries the plugin name. getItemId is
	 * always 0.
	 */
	static class PluginGridAdapter extends BaseAdapter {

		Context context;
		ArrayList<KTPlugin> plugins;

		public PluginGridAdapter(Context context, ArrayList<KTPlugin> matchedPlugins) {
			this.context = context;
			this.plugins = matchedPlugins;
		}

		@Override
		public int getCount() {
			// A null list gives an empty grid, and getItem then returns null.
			return plugins == null ? 0 : plugins.size();
		}

		@Override
		public Object getItem(int position) {
			return plugins == null ? null : plugins.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The name is captured as a final local, so each icon's listener posts the name for
			// its own position.
			final String name = plugins.get(position).getName(context);
			if (convertView == null) {
				// Recycled views are reused and only a null convertView is inflated. Inflating
				// needs the adapter's context to be an Activity.
				convertView = ((Activity) context).getLayoutInflater().inflate(ResourceIds.LayoutRes.sns_plugin_item, null);
			}
			ImageView icon = (ImageView) convertView.findViewById(ResourceIds.IdRes.sns_plugin_icon);
			icon.setImageDrawable(KTSNS.localizedIcon(context, name, "medium", null));
			// A new listener replaces any earlier one on a recycled view, so a reused icon never
			// posts a previous position's name.
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// LoginMethodPage.onDataUpdated receives this event and passes the name to
					// loginWithSns.
					Event event = new Event("elmetia.notification.login.sns.request");
					event.data = name;
					EventBus.post(event);
				}
			});
			return convertView;
		}
	}
}
