package com.elmetia.cards;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.ItemModel;
import com.elmetia.core.ListItem;
import com.elmetia.core.tabbar.ActionListener;
import com.elmetia.model.ContactEntry;
import com.elmetia.res.R;
import com.elmetia.res.ResourceIds;

/**
 * A phone contact. One that the server matched to a player (fromServer 1) shows the player's
 * nickname and an add button (action 1 with the contact), or "sent" once requested; any other
 * contact shows its number and an invite button (action 0 with the contact).
 */
public class ContactRowItem extends ListItem {
	private ContactEntry contact;
	private boolean showAction;

	public ContactRowItem(ActionListener listener, ContactEntry contact, boolean showAction) {
		setActionListener(listener);
		this.contact = contact;
		this.showAction = showAction;
	}

	@Override
	public View getView(View convertView, boolean scrolling) {
		// A recycled view from another layout has no row_name, so a fresh row is inflated in its
		// place.
		if (convertView == null || convertView.findViewById(R.id.row_name) == null) {
			convertView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.card_user_row, null);
		}
		if (contact == null) {
			return convertView;
		}
		// fromServer 1 marks a contact matched to a player, and only then is contact.user read
		// below.
		boolean matched = contact.fromServer == 1;
		// The shared user row is reused for contacts, so its avatar and tick are hidden.
		convertView.findViewById(R.id.row_avatar).setVisibility(View.GONE);
		convertView.findViewById(R.id.row_check).setVisibility(View.GONE);
		((TextView) convertView.findViewById(R.id.row_name)).setText(contact.name);
		TextView subtitle = (TextView) convertView.findViewById(R.id.row_subtitle);
		subtitle.setVisibility(View.VISIBLE);
		subtitle.setText(matched ? contact.user.nickname : contact.phoneNumber);
		TextView action = (TextView) convertView.findViewById(R.id.row_action);
		action.setVisibility(showAction ? View.VISIBLE : View.GONE);
		// Every branch sets the text, enabled state and listener again, because the view may come
		// from another row.
		if (matched && contact.requested) {
			action.setText(ResourceIds.StringRes.requestSent);
			action.setEnabled(false);
			action.setOnClickListener(null);
		} else {
			// Copied to a final local so the click listener sends the action chosen at bind time.
			final int actionId = matched ? 1 : 0;
			action.setText(matched ? ResourceIds.StringRes.addFriend : R.string.contact_invite);
			action.setEnabled(true);
			action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dispatchAction(actionId, contact);
				}
			});
		}
		return convertView;
	}

	/** Action 2 comes back once the friend request was sent: the row then shows "sent". */
	@Override
	public void updateState(int actionId, int resultCode, Object data) {
		if (actionId == 2) {
			bindData(contact);
		}
	}

	@Override
	public ItemModel getModel() {
		return contact;
	}

	@Override
	public void release() {
		contact = null;
		super.release();
	}
}
