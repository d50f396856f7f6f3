package com.elmetia.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.kryptanium.util.PrefsUtil;
import com.elmetia.addfriends.ContactFriendsPage;
import com.elmetia.addfriends.NearbyUsersPage;
import com.elmetia.core.SessionController;
import com.elmetia.login.LoginSession;
import com.elmetia.page.BaseItemView;
import com.elmetia.res.ResourceIds;
import com.elmetia.ui.settings.AccountSettingsPage;

/**
 * Confirmation dialogs of the community pages: a message with a confirm and a cancel button, built
 * from a dialog layout (dialog_title, dialog_message, dialog_positive, dialog_negative). The
 * permission, location and logout variants also do what their confirm stands for.
 */
public class PermissionDialog {

	/** Asks to confirm msg; OK calls listener. */
	public static void show(Context context, String msg, DialogInterface.OnClickListener listener, boolean withCancel) {
		// The dialog has no title; the positive button reads confirm and the negative reads
		// cancel.
		showAlertDialog(context, msg, ResourceIds.StringRes.confirm, ResourceIds.StringRes.cancel, listener, withCancel);
	}

	/**
	 * @param listener called on the positive button, may be null
	 * @param withCancel whether the negative button shows
	 */
	public static void showAlertDialog(Context context, String msg, int positiveRes, int negativeRes,
			final DialogInterface.OnClickListener listener, boolean withCancel) {
		// No title is passed, so the title view is hidden.
		final Dialog dialog = create(context, ResourceIds.LayoutRes.dialog, null, msg);
		bindButton(dialog, ResourceIds.IdRes.dialog_positive, context.getString(positiveRes), new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					// The dialog handed over is already dismissed, since bindButton closes it
					// before running this.
					listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			}
		});
		if (withCancel) {
			// The negative button only closes the dialog.
			bindButton(dialog, ResourceIds.IdRes.dialog_negative, context.getString(negativeRes), null);
		} else {
			// The dialog stays cancelable, so a back press or an outside touch closes it without
			// calling listener.
			hide(dialog, ResourceIds.IdRes.dialog_negative);
		}
		dialog.show();
	}

	/**
	 * Asks for access to the phone contacts. Allowing is remembered for the logged-in user and
	 * sends message 1 to the handler; refusing sends message 2.
	 */
	public static void show(Context context, BaseItemView page, int layoutRes, int msgRes, int negativeRes,
			int positiveRes, final Handler handler) {
		showUncancelable(context, layoutRes, msgRes, negativeRes, positiveRes, new Runnable() {
			@Override
			public void run() {
				// Needs a logged-in user at click time; the choice is stored under that user's id.
				PrefsUtil.apply(PrefsUtil.getEditor(context).putBoolean(
						"kt_friend_CONTACTS_IS_ENABLE" + LoginSession.currentUser().userId, true));
				handler.sendEmptyMessage(1);
			}
		}, new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(2);
			}
		});
	}

	/**
	 * Location is off: confirm opens the system location settings. Either button lets the paused
	 * page go on; the page searches again when the activity resumes.
	 */
	public static void showLocationSettingsDialog(final Activity activity, final NearbyUsersPage page,
			int layoutRes, int msgRes, int negativeRes, int positiveRes) {
		showUncancelable(activity, layoutRes, msgRes, negativeRes, positiveRes, new Runnable() {
			@Override
			public void run() {
				// The page goes on before the settings screen opens.
				page.resume();
				activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		}, resume(page));
	}

	/**
	 * Asks before the location is used. Confirming is remembered for the logged-in user and
	 * starts the location request; cancelling lets the paused page go on.
	 */
	public static void showLocationConfirmDialog(final Activity activity, final NearbyUsersPage page,
			int layoutRes, int msgRes, int negativeRes, int positiveRes) {
		showUncancelable(activity, layoutRes, msgRes, negativeRes, positiveRes, new Runnable() {
			@Override
			public void run() {
				// Renaming this key loses the choices already stored under it.
				PrefsUtil.apply(PrefsUtil.getEditor(activity).putBoolean(
						"kt_comfirm_lbs_skip" + LoginSession.currentUser().userId, true));
				// Unlike cancel, confirming does not resume the page here.
				page.requestLocation();
			}
		}, resume(page));
	}

	/**
	 * Warns before logging out an account that has neither an email nor a phone bound; the button
	 * logs out and closes the settings page.
	 */
	public static void showLoginDialog(final Context context, final AccountSettingsPage page, int layoutRes,
			int titleRes, int msgRes, int buttonRes) {
		Dialog dialog = create(context, layoutRes, context.getString(titleRes), context.getString(msgRes));
		bindButton(dialog, ResourceIds.IdRes.dialog_positive, context.getString(buttonRes), new Runnable() {
			@Override
			public void run() {
				ContactFriendsPage.needRefresh = true;
				LoginSession.logout();
				page.exitPage(context, null, null);
				SessionController.getInstance().setActive(false);
			}
		});
		// Cancel only closes; a back press or an outside touch also closes this dialog without
		// logging out.
		bindButton(dialog, ResourceIds.IdRes.dialog_negative, context.getString(ResourceIds.StringRes.cancel), null);
		dialog.show();
	}

	/** Shows msgRes in a dialog that only its buttons close, each running its action first. */
	private static void showUncancelable(Context context, int layoutRes, int msgRes, int negativeRes, int positiveRes,
			Runnable positive, Runnable negative) {
		Dialog dialog = create(context, layoutRes, null, context.getString(msgRes));
		// Both actions let the page go on; a back press would close the dialog without running
		// either.
		dialog.setCancelable(false);
		bindButton(dialog, ResourceIds.IdRes.dialog_positive, context.getString(positiveRes), positive);
		bindButton(dialog, ResourceIds.IdRes.dialog_negative, context.getString(negativeRes), negative);
		dialog.show();
	}

	/** Lets the paused page go on. */
	private static Runnable resume(final NearbyUsersPage page) {
		return new Runnable() {
			@Override
			public void run() {
				page.resume();
			}
		};
	}

	private static Dialog create(Context context, int layoutRes, String title, String msg) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutRes);
		TextView titleView = (TextView) dialog.findViewById(ResourceIds.IdRes.dialog_title);
		// Layouts without a title or message view are accepted; the missing view is skipped.
		if (titleView != null) {
			if (title != null) {
				titleView.setText(title);
			} else {
				titleView.setVisibility(View.GONE);
			}
		}
		TextView messageView = (TextView) dialog.findViewById(ResourceIds.IdRes.dialog_message);
		if (messageView != null) {
			messageView.setText(msg);
		}
		return dialog;
	}

	/** Sets the button's text; a click runs action (if any) and closes the dialog. */
	private static void bindButton(final Dialog dialog, int id, String text, final Runnable action) {
		TextView button = (TextView) dialog.findViewById(id);
		// A layout without this button gets no handler, and action never runs.
		if (button == null) {
			return;
		}
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (action != null) {
					action.run();
				}
			}
		});
	}

	private static void hide(Dialog dialog, int id) {
		View view = dialog.findViewById(id);
		// GONE, so the hidden button takes no space.
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}
}
