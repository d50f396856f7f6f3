package com.elmetia.core.tabbar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.account.ui.LoginMethodPage;
import com.elmetia.account.ui.LoginPage;
import com.elmetia.core.AppContext;
import com.elmetia.imageloader.ImageLoaderProvider;
import com.elmetia.login.LoginSession;
import com.elmetia.login.LoginSettings;
import com.elmetia.open.KTError;
import com.elmetia.page.BaseItemView;
import com.elmetia.res.R;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.AppUtils;
import com.elmetia.tools.ImageLoader;
import com.elmetia.ui.settings.MorePage;
import com.elmetia.ui.settings.UserProfilePage;
import com.elmetia.validation.FieldValidator;
import com.elmetia.validation.LengthRule;
import com.elmetia.validation.ValidationRules;
import com.elmetia.widget.Page;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Helpers the community pages share: the login gate, errors, opening a profile or an image,
 * pickers, list style, input rules and the panel's sizes.
 */
public final class CoreUtils {

	/**
	 * Told which item of a picker was chosen, or that it was cancelled.
	 */
	public interface PickerCallback {

		/** The text shown for the item; null shows the item's own text. */
		String getLabel(Object item);

		void onItemSelected(int index, Object item);

		void onCancel();
	}

	private CoreUtils() {
	}

	/**
	 * True when a user is logged in; else opens the login page over the page and returns false.
	 */
	public static boolean checkLogin(BaseItemView page) {
		if (LoginSession.isLoggedIn()) {
			return true;
		}
		showLogin(page);
		return false;
	}

	public static void showLogin(BaseItemView page) {
		LoginSettings settings = new LoginSettings();
		// Mode 0 leaves the login page as soon as it shows and mode 1 hides the game account.
		settings.mode = 2;
		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put("login_settings", settings);
		page.openPage(new LoginMethodPage(AppContext.getContext(), null, values));
	}

	/**
	 * The page a link on an account page leads to: logging in with an account and password.
	 */
	public static Page createLinkedPage(Context context, BaseItemView page) {
		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put("settings", new LoginSettings());
		return new LoginPage(context, null, values);
	}

	/**
	 * The "more" page of the account settings.
	 */
	public static Page createMorePage(Context context, BaseItemView page) {
		return new MorePage(context, null);
	}

	/**
	 * Shows the error's description.
	 */
	public static void showError(Object error) {
		// Null and other error types show nothing.
		if (error instanceof KTError) {
			AppUtils.showToast(((KTError) error).description);
		}
	}

	/**
	 * Opens the profile of the user a list item acted on.
	 */
	public static void handleAction(BaseItemView page, Object user) {
		HashMap<String, Object> arguments = new HashMap<String, Object>();
		arguments.put("model", user);
		page.openPage(new UserProfilePage(AppContext.getContext(), null, arguments));
	}

	/**
	 * Shows an image full screen, from its bytes, a bitmap or its url; a tap closes it.
	 */
	public static void openImage(byte[] data, Bitmap bitmap, String url) {
		Context context = AppContext.getContext();
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Bytes win over the bitmap, and the bitmap over the url. Bytes that do not decode, or all
		// three null, give an empty screen that still closes on a tap.
		if (data != null) {
			imageView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
		} else if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else if (url != null) {
			new ImageLoader(imageView, ImageLoaderProvider.getLargeCache()).displayImage(url, imageView);
		}
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(imageView);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public static void setupListView(ListView listView) {
		// Transparent cache hint and selector: rows get no tinted background while scrolling and
		// no highlight on press.
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * A list header row showing the hint.
	 */
	public static View createHeader(Context context, String hint, View.OnClickListener listener) {
		TextView header = new TextView(context);
		header.setText(hint);
		header.setOnClickListener(listener);
		return header;
	}

	/**
	 * Passwords are 6 to 18 characters.
	 */
	public static void applyInputRules(FieldValidator field) {
		field.addRule(new LengthRule(6, 18));
	}

	public static void requireNotEmpty(FieldValidator field) {
		// A null field is skipped here; applyInputRules has no such check.
		if (field != null) {
			field.addRule(ValidationRules.requiredRule());
		}
	}

	/**
	 * A list to choose one item from; the selected index is checked.
	 */
	public static void showPicker(Context context, String title, final ArrayList<?> items, int selected,
			View anchor, final PickerCallback callback) {
		// Labels come from the callback first. A null label falls back to String.valueOf, so a
		// null item shows "null".
		String[] labels = new String[items.size()];
		for (int i = 0; i < labels.length; i++) {
			String label = callback.getLabel(items.get(i));
			labels[i] = label != null ? label : String.valueOf(items.get(i));
		}
		// A selected index of -1 leaves no item checked.
		new AlertDialog.Builder(context).setTitle(title)
				.setSingleChoiceItems(labels, selected, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Dismissed before the callback runs. A choice never fires onCancel, which
						// comes only from back or a tap outside.
						dialog.dismiss();
						callback.onItemSelected(which, items.get(which));
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						callback.onCancel();
					}
				}).show();
	}

	/**
	 * Picks male (index 0, gender 1) or female (index 1, gender 2).
	 */
	public static void showGenderPicker(Context context, int gender, View anchor, PickerCallback callback) {
		ArrayList<String> genders = new ArrayList<String>();
		genders.add(context.getString(ResourceIds.StringRes.genderMale));
		genders.add(context.getString(ResourceIds.StringRes.genderFemale));
		// Only gender 2 checks female; 1, 0 or any other value checks male. The callback gets the
		// index, so callers map 0 to 1 and 1 to 2.
		showPicker(context, null, genders, gender == 2 ? 1 : 0, anchor, callback);
	}

	/**
	 * In pixels, for the current orientation.
	 */
	public static int getScreenWidth() {
		return AppContext.getContext().getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Width of the community panel's page area.
	 */
	public static int getContentWidth() {
		return getContentSize(R.dimen.panel_width, R.dimen.tab_bar_width, false);
	}

	/**
	 * Height of the community panel's page area.
	 */
	public static int getContentHeight() {
		return getContentSize(R.dimen.panel_height, R.dimen.tab_bar_height, true);
	}

	/**
	 * The panel's size along one axis. Along the tabs' axis (the width in landscape, the height in
	 * portrait) the panel takes the shadow and the tab bar takes its share, as CommunityPanel does.
	 */
	private static int getContentSize(int panel, int tabBar, boolean portrait) {
		Resources res = AppContext.getContext().getResources();
		int size = res.getDimensionPixelSize(panel);
		// Values below are pixels. In landscape the width is the tabs' axis: with a panel width of
		// 600, a shadow of 10 and a tab bar of 80, it gives 600 + 10 - 80 = 530. The height there
		// stays the panel height. Any orientation but portrait counts as landscape.
		if ((res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) == portrait) {
			size += res.getDimensionPixelSize(R.dimen.panel_shadow) - res.getDimensionPixelSize(tabBar);
		}
		return size;
	}
}
