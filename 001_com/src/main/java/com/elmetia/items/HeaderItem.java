/*
 * Shows one title string as a list row. A recycled view is reused only when it is the
 * section-title TextView; otherwise the header layout is inflated. The row carries no model.
 */
package com.elmetia.items;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.ItemModel;
import com.elmetia.core.ListItem;
import com.elmetia.res.R;

/**
 * A section title row in a list, e.g. above the friends or the search results.
 */
public class HeaderItem extends ListItem {
	private String title;

	public HeaderItem(String title) {
		this.title = title;
	}

	@Override
	public View getView(View convertView, boolean scrolling) {
		// Any other kind of recycled row has a different id, so it is inflated afresh rather than
		// cast to TextView.
		if (convertView == null || convertView.getId() != R.id.section_title) {
			convertView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.card_section_header, null);
		}
		((TextView) convertView).setText(title);
		return convertView;
	}

	@Override
	public ItemModel getModel() {
		// A header stands for no data item.
		return null;
	}
}
