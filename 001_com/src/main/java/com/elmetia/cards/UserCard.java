package com.elmetia.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.ItemModel;
import com.elmetia.core.ListItem;
import com.elmetia.core.tabbar.ActionListener;
import com.elmetia.model.NearbyUser;
import com.elmetia.model.UserModel;
import com.elmetia.res.R;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.ImageLoader;

/**
 * A player row. The plain card sends action 1 with the user on a tap. The selectable card has a
 * tick that sends action 0 (ticked) or 1 (unticked) with the card itself, its avatar sends action
 * 2 with the user, and action 1 handed back through updateState marks it as requested. A nearby
 * player's distance shows under the name.
 */
public class UserCard extends ListItem {
	/**
	 * Public, so owners of the card can read the player it shows.
	 */
	public UserModel user;
	private boolean selectable;
	/**
	 * Package visible so FriendListItem can read the tick state and whether the request went out.
	 */
	boolean selected;
	boolean requested;

	public UserCard(ActionListener listener, UserModel user) {
		setActionListener(listener);
		this.user = user;
		// Both constructors load avatars through this loader.
		imageLoader = ImageLoader.forAvatars(this);
	}

	public UserCard(ActionListener listener, UserModel user, boolean selected) {
		this(listener, user);
		// Only this constructor makes the card selectable, with a tick and an avatar action.
		this.selectable = true;
		this.selected = selected;
	}

	/**
	 * Inflates the row if needed and shows the user's avatar, name and, for a nearby player, the
	 * distance.
	 */
	private View bindUser(View convertView, boolean scrolling) {
		if (convertView == null || convertView.findViewById(R.id.row_name) == null) {
			convertView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.card_user_row, null);
		}
		if (user == null) {
			return convertView;
		}
		Context context = AppContext.getContext();
		imageLoader.displayAvatar(user.headUrl, (ImageView) convertView.findViewById(R.id.row_avatar), !scrolling);
		((TextView) convertView.findViewById(R.id.row_name)).setText(user.nickname);
		TextView subtitle = (TextView) convertView.findViewById(R.id.row_subtitle);
		// Only a NearbyUser with a distance shows the subtitle; otherwise it is hidden, since the
		// view may be recycled.
		if (user instanceof NearbyUser && ((NearbyUser) user).distance != null) {
			subtitle.setText(context.getString(R.string.nearby_distance_format, ((NearbyUser) user).distance));
			subtitle.setVisibility(View.VISIBLE);
		} else {
			subtitle.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * The plain row: no tick, no action button; a tap sends action 1 with the user.
	 */
	protected View bindPlain(View convertView, boolean scrolling) {
		convertView = bindUser(convertView, scrolling);
		if (user == null) {
			return convertView;
		}
		convertView.findViewById(R.id.row_check).setVisibility(View.GONE);
		convertView.findViewById(R.id.row_action).setVisibility(View.GONE);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispatchAction(1, user);
			}
		});
		return convertView;
	}

	@Override
	public View getView(View convertView, boolean scrolling) {
		// A selectable card binds only the user part, because bindPlain would add the whole-row
		// tap listener.
		convertView = selectable ? bindUser(convertView, scrolling) : bindPlain(convertView, scrolling);
		if (user == null) {
			return convertView;
		}
		ImageView avatar = (ImageView) convertView.findViewById(R.id.row_avatar);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.row_check);
		TextView action = (TextView) convertView.findViewById(R.id.row_action);
		// Cleared first so that a recycled tick cannot fire a listener left by an earlier row.
		check.setOnCheckedChangeListener(null);
		if (!selectable) {
			// Listeners are reset on every bind, because one view can move between plain and
			// selectable cards.
			avatar.setOnClickListener(null);
			return convertView;
		}
		// A selectable row is not tappable as a whole; this drops a listener left on a recycled
		// plain row.
		convertView.setOnClickListener(null);
		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispatchAction(2, user);
			}
		});
		// A requested player shows a disabled sent label in place of the tick.
		if (requested) {
			check.setVisibility(View.GONE);
			action.setVisibility(View.VISIBLE);
			action.setEnabled(false);
			action.setText(ResourceIds.StringRes.requestSent);
		} else {
			action.setVisibility(View.GONE);
			check.setVisibility(View.VISIBLE);
			check.setChecked(selected);
			check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the tick after the click has already toggled it.
					setSelected(((CheckBox) v).isChecked());
				}
			});
		}
		return convertView;
	}

	/** Ticks or unticks the player: action 0 (ticked) or 1 (unticked) with this card. */
	void setSelected(boolean value) {
		selected = value;
		// The card itself is sent, not the user, so the listener receives this card.
		dispatchAction(value ? 0 : 1, this);
	}

	@Override
	public void updateState(int actionId, int resultCode, Object data) {
		// Action 1 means the request went out: the tick is cleared, and the next getView shows the
		// sent label in its place.
		if (actionId == 1) {
			requested = true;
			selected = false;
		}
	}

	@Override
	public ItemModel getModel() {
		return user;
	}
}
