package com.elmetia.core;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elmetia.core.tabbar.CommunityPanel;
import com.elmetia.core.tabbar.PanelCallback;
import com.elmetia.core.tabbar.PanelLauncher;

/**
 * The community panel laid over the game's activity. It takes the back key while it shows; the
 * panel decides what back does.
 */
public class CommunityWindow implements PanelCallback {

	/**
	 * Whether touches outside the panel stop at the window instead of reaching the game.
	 */
	public static boolean consumeTouchEvents = true;

	/**
	 * The window last created. It is replaced on each new show, even while an older one still
	 * shows on another activity.
	 */
	private static CommunityWindow current;

	private final Activity activity;
	private final FrameLayout container;
	private CommunityPanel panel;
	private boolean showing;

	private CommunityWindow(Activity activity) {
		this.activity = activity;
		container = new FrameLayout(activity) {
			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				// Both the down and the up of back are eaten while a panel is open, so the game
				// never sees either. Only the up runs the panel's back, so one press acts once.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && panel != null) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						panel.onBackPressed(getContext());
					}
					return true;
				}
				return super.dispatchKeyEvent(event);
			}
		};
		// Without this, the requestFocus in onAttach can fail in touch mode, and key events would
		// not reach dispatchKeyEvent.
		container.setFocusableInTouchMode(true);
	}

	/**
	 * The window last opened, or null before the first.
	 */
	public static CommunityWindow current() {
		return current;
	}

	/**
	 * Opens the community over the activity, unless it already shows there.
	 */
	public static void show(Activity activity) {
		// A repeat call on the same activity while it shows does nothing. Any other case builds a
		// new window and panel.
		if (current != null && current.showing && current.activity == activity) {
			return;
		}
		current = new CommunityWindow(activity);
		current.panel = PanelLauncher.open(activity, current);
	}

	@Override
	public void onAttach(View panelView) {
		container.addView(panelView);
		activity.addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
		        ViewGroup.LayoutParams.MATCH_PARENT));
		container.requestFocus();
		showing = true;
	}

	@Override
	public void onClose(Context context) {
		// Cleared first, so from now on back passes through to the game and dismiss does nothing.
		panel = null;
		ViewGroup parent = (ViewGroup) container.getParent();
		if (parent != null) {
			parent.removeView(container);
		}
		// Detaches the panel view, so the closed panel's views stay out of the hierarchy.
		container.removeAllViews();
	}

	public void setShowing(boolean showing) {
		this.showing = showing;
	}

	public boolean isShowing() {
		return showing;
	}

	/**
	 * Closes the panel as its close button does.
	 */
	public void dismiss() {
		if (panel != null) {
			panel.close(activity);
		}
	}
}
