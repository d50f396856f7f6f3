package com.elmetia.core.tabbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.kryptanium.event.EventBus;
import com.elmetia.core.AppContext;
import com.elmetia.widget.Page;

import java.util.Observer;

/**
 * One tab of the community's tab bar: an icon with a badge dot, and the page it shows at the root
 * of the community's navigator when selected.
 */
public class TabItem implements View.OnClickListener {
	private static final int SELECTED_COLOR = Color.rgb(0x54, 0x6e, 0x7a);

	/**
	 * Set by TabBar. Until then, clicks on the tab do nothing.
	 */
	TabBar tabBar;
	private int id;
	private Page page;
	private FrameLayout view;
	private ImageView iconView;
	private View badgeView;

	public TabItem(int iconRes, Page page) {
		this.page = page;
		Context context = AppContext.getContext();
		float density = context.getResources().getDisplayMetrics().density;
		view = new FrameLayout(context);
		// The weight fits the tabs TabBar sized into what the bar leaves beside Close.
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
		        LinearLayout.LayoutParams.MATCH_PARENT, 1));
		view.setOnClickListener(this);
		iconView = new ImageView(context);
		iconView.setImageResource(iconRes);
		view.addView(iconView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
		        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(Color.RED);
		badgeView = new View(context);
		badgeView.setBackgroundDrawable(dot);
		badgeView.setVisibility(View.GONE);
		// The dot is 10 dp across and inset half that from the top and right. At density 2 that is
		// 20 px, with 10 px margins.
		int size = (int) (10 * density);
		FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT);
		badgeParams.setMargins(0, size / 2, size / 2, 0);
		view.addView(badgeView, badgeParams);
	}

	/**
	 * Called when the tab is selected, before its page shows.
	 */
	public void onSelected() {
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public View getView() {
		return view;
	}

	public ImageView getIconView() {
		return iconView;
	}

	public void setBadgeVisible(boolean visible) {
		badgeView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setSelected(boolean selected) {
		// The selected state is what setPage reads to decide whether to show a new page at once.
		view.setSelected(selected);
		view.setBackgroundColor(selected ? SELECTED_COLOR : Color.TRANSPARENT);
	}

	public void activate() {
		onSelected();
		// ActionRouter.init must have run first; otherwise getRootView is null here.
		ActionRouter.getRootView().showRoot(AppContext.getContext(), page);
	}

	Page getPage() {
		return page;
	}

	/**
	 * Puts another page in this tab, shown at once when the tab is selected; the old page is
	 * released.
	 */
	void setPage(Page newPage) {
		Page old = page;
		page = newPage;
		if (view.isSelected()) {
			// The new page shows before the old one is released, so the navigator's root is never
			// a destroyed page.
			ActionRouter.getRootView().showRoot(AppContext.getContext(), page);
		}
		release(old);
	}

	public void release() {
		release(page);
		// Drops the listener, so a late click no longer reaches the tab bar.
		view.setOnClickListener(null);
	}

	/**
	 * Destroys the page unless its navigator already did. A page never shown has no view yet and
	 * only drops its event subscriptions.
	 */
	private static void release(Page page) {
		if (page.getNavigator() == null) {
			if (page instanceof Observer) {
				EventBus.unregister((Observer) page);
			}
		} else if (!page.isDestroyed()) {
			page.onDestroy(AppContext.getContext());
		}
	}

	@Override
	public void onClick(View v) {
		if (tabBar != null) {
			tabBar.activateTab(this);
		}
	}
}
