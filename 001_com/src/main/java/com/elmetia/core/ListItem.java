package com.elmetia.core;

import android.view.View;

import com.elmetia.core.tabbar.ActionListener;
import com.elmetia.tools.ImageLoader;

/**
 * One row or card of a CardAdapter. It builds its view, fires actions to its ActionListener and
 * takes action results back through updateState.
 */
public abstract class ListItem {

	protected ImageLoader imageLoader;
	private ActionListener listener;
	private CardAdapter adapter;
	/** The view this item was last bound to; cleared when the adapter gives it to another item. */
	View itemView;

	/**
	 * @param convertView a view to reuse, or null
	 * @param scrolling true while the list flings; images are then not loaded
	 */
	public abstract View getView(View convertView, boolean scrolling);

	public abstract ItemModel getModel();

	public void setActionListener(ActionListener listener) {
		this.listener = listener;
	}

	public ActionListener getListener() {
		return listener;
	}

	/**
	 * Tells the host that the user acted on this item.
	 */
	protected void dispatchAction(int actionId, Object data) {
		// Actions fired before setActionListener or after release are dropped.
		if (listener != null) {
			listener.onItemAction(this, actionId, data);
		}
	}

	/**
	 * The host hands the result of an action back to the item.
	 */
	public void updateState(int actionId, int resultCode, Object data) {
	}

	public void setAdapter(CardAdapter adapter) {
		this.adapter = adapter;
	}

	public CardAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Called before the item binds its data to a view.
	 */
	protected void prepareView() {
	}

	/**
	 * The item itself while it is bound to a view, else null.
	 */
	public ListItem getItemView() {
		// Returns the item, not a view. Use it only as a bound-or-not check.
		return itemView != null ? this : null;
	}

	public Object getData() {
		return getModel();
	}

	/**
	 * Binds the item's data again to the view it shows, e.g. once an image has loaded.
	 */
	public void bindData(Object data) {
		if (itemView != null) {
			// Reuses the bound view and passes scrolling false, so images load.
			getView(itemView, false);
		}
	}

	/**
	 * After this, dispatchAction and bindData do nothing, and the image loader is released at most
	 * once.
	 */
	public void release() {
		if (imageLoader != null) {
			imageLoader.release();
			imageLoader = null;
		}
		listener = null;
		adapter = null;
		itemView = null;
	}
}
