package com.elmetia.core.tabbar;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.elmetia.widget.PageView;

import java.util.HashSet;

/**
 * The community's root navigator and launch intent. While a page waits for a request the
 * navigator takes no input, and a spinner shows over it while something loads.
 */
public final class ActionRouter {

	private static PageView rootView;
	/**
	 * Starts as an empty intent, so getCurrentIntent never returns null.
	 */
	private static Intent intent = new Intent();
	private static final HashSet<String> handledActions = new HashSet<String>();
	private static boolean disabled;
	private static boolean loading;
	private static FrameLayout overlay;

	private ActionRouter() {
	}

	/**
	 * Set when the community panel is built: its navigator and the intent it was opened with
	 * (extras "action", "ui-path", "ui-description").
	 */
	public static void init(PageView root, Intent launchIntent) {
		rootView = root;
		// A null launch intent becomes an empty one for the same reason.
		intent = launchIntent != null ? launchIntent : new Intent();
		// Each new panel starts with no handled actions, input enabled, no spinner and no overlay
		// of its own.
		handledActions.clear();
		disabled = false;
		loading = false;
		overlay = null;
	}

	public static PageView getRootView() {
		return rootView;
	}

	public static Intent getCurrentIntent() {
		return intent;
	}

	/**
	 * Marks the launch action as done, so it is not run again.
	 */
	public static void route(String action) {
		handledActions.add(action);
	}

	public static boolean isActionHandled(String action) {
		return handledActions.contains(action);
	}

	/**
	 * Lets the launch actions run again, e.g. after a deeplink changed what the community shows.
	 */
	public static void refresh() {
		handledActions.clear();
	}

	/**
	 * Options a page applies when it opens at the root of a tab.
	 */
	public static Object defaultOptions() {
		return null;
	}

	public static void disable() {
		disabled = true;
		updateOverlay();
	}

	public static void enable() {
		disabled = false;
		updateOverlay();
	}

	public static void showLoading() {
		loading = true;
		updateOverlay();
	}

	public static void hideLoading() {
		loading = false;
		updateOverlay();
	}

	/**
	 * A touch-eating layer over the navigator while input is disabled or something loads; the
	 * spinner shows only while loading.
	 */
	private static void updateOverlay() {
		// Before init the flag is only recorded, and init then resets it.
		if (rootView == null) {
			return;
		}
		// The navigator's view must be a ViewGroup; the cast throws otherwise.
		ViewGroup container = (ViewGroup) rootView.getView();
		if (!disabled && !loading) {
			if (overlay != null) {
				container.removeView(overlay);
				overlay = null;
			}
			return;
		}
		if (overlay == null) {
			overlay = new FrameLayout(container.getContext());
			// Clickable, so touches stop here instead of reaching the pages below.
			overlay.setClickable(true);
			ProgressBar spinner = new ProgressBar(container.getContext());
			overlay.addView(spinner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			container.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Raised on every update, so pages added after the overlay still stay below it.
		overlay.bringToFront();
		// Child 0 is the spinner. While only disabled it is gone, yet touches are still eaten.
		overlay.getChildAt(0).setVisibility(loading ? View.VISIBLE : View.GONE);
	}
}
