package com.elmetia.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;

import java.util.ArrayList;

/**
 * Adapter over ListItems for ListView, GridView, Gallery and HorizontalListView. Each item builds
 * its own view; the adapter links the item to itself and to the view it shows.
 */
public class CardAdapter extends BaseAdapter {

	private ArrayList<ListItem> items;

	public CardAdapter(Context context, AdapterView<?> view, ArrayList<ListItem> items) {
		// The context and the view are not kept; a null list becomes an empty one, so the count is
		// always defined.
		this.items = items != null ? items : new ArrayList<ListItem>();
	}

	/**
	 * The CardAdapter of the view, also behind list headers and footers, or null.
	 */
	public static CardAdapter from(AdapterView<?> view) {
		Adapter adapter = view.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		// Any other adapter type gives null.
		return adapter instanceof CardAdapter ? (CardAdapter) adapter : null;
	}

	public static void refreshViews(AdapterView<?> view) {
		CardAdapter adapter = from(view);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void setItems(ArrayList<ListItem> items) {
		this.items = items != null ? items : new ArrayList<ListItem>();
	}

	public void addItems(ArrayList<ListItem> newItems) {
		if (newItems != null) {
			items.addAll(newItems);
		}
	}

	public void clear() {
		for (ListItem item : items) {
			// Every item is released before the list is emptied; the caller has to notify the
			// view.
			item.release();
		}
		items.clear();
	}

	public void removeItem(ListItem item) {
		if (items.remove(item)) {
			item.release();
		}
	}

	public void removeAt(int position) {
		if (position >= 0 && position < items.size()) {
			// Positions out of range are ignored.
			items.remove(position).release();
		}
	}

	/**
	 * Position of the item whose model has the given id, or -1.
	 */
	public int indexOf(String id) {
		for (int i = 0; i < items.size(); i++) {
			ItemModel model = items.get(i).getModel();
			// Items without a model never match, and neither does a null id.
			if (model != null && id != null && id.equals(model.getId())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The item whose model has the given id, or null.
	 */
	public ListItem findItem(String id) {
		int position = indexOf(id);
		return position < 0 ? null : items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ListItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItem item = items.get(position);
		// Set on every bind, so an item knows which adapter shows it.
		item.setAdapter(this);
		if (convertView != null) {
			// The recycled view leaves the item that showed it before.
			for (ListItem other : items) {
				// Otherwise two items would both hold the same view; the scan covers every item,
				// so it grows with the list.
				if (other.itemView == convertView) {
					other.itemView = null;
				}
			}
		}
		View view = item.getView(convertView, false);
		// Recorded so the item can reach the view it currently shows.
		item.itemView = view;
		return view;
	}

	public void release() {
		// Releases every item, then tells the view the list is now empty.
		clear();
		notifyDataSetChanged();
	}
}
