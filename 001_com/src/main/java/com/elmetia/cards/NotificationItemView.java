/*
 * Renders one notification row whose buttons depend on its kind. getType maps model.type (plus
 * actionData for "notification") to a kind from 0 to 4. Both bindData and bindListeners use that
 * kind to show and wire one of actionButton, secondaryButton or thirdButton, dispatching codes 4,
 * 3 or 5. The icon dispatches 0 and cancelButton dispatches 2. Content starts collapsed to two
 * lines, and after layout an expand control appears if the text overflows; the choice is
 * remembered in model.expanded. A static selectMode is shared by every row: a long press swaps the
 * action buttons for cancelButton, and a plain click or any rebind clears it.
 */
package com.elmetia.cards;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.ItemModel;
import com.elmetia.core.ListItem;
import com.elmetia.core.tabbar.ActionListener;
import com.elmetia.imageloader.ImageLoaderProvider;
import com.elmetia.model.NotificationModel;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.ImageLoader;
import com.elmetia.tools.Tools;
import com.elmetia.widget.PressTouchListener;

/**
 * @class NotificationItemView
 * @brief Notification item view
 */
public class NotificationItemView extends ListItem {
	/**
	 * Static, so a single flag covers every notification row at once. getView resets it to false
	 * on each bind.
	 */
	private static boolean selectMode = false;

	static class NotificationViewHolder {
		ImageView icon;
		TextView title;
		TextView content;
		TextView actionButton;
		TextView secondaryButton;
		TextView cancelButton;
		TextView timeText;
		TextView thirdButton;
		TextView expandButton;
	}

	/**
	 * item data
	 */
	protected NotificationModel model;

	/**
	 * The imageLoader field is not declared in this class; here it is set to the small cache with
	 * the notification icon placeholder.
	 */
	public NotificationItemView(ActionListener listener, NotificationModel model) {
		setActionListener(listener);
		this.model = model;
		imageLoader = new ImageLoader(this, ImageLoaderProvider.getSmallCache());
		imageLoader.setPlaceholderResId(ResourceIds.DrawableIds.notification_icon_default);
	}

	/**
	 * Only looks up existing views and adds none, so calling it on a freshly inflated row is
	 * always enough.
	 */
	private NotificationViewHolder createHolder(View view) {
		NotificationViewHolder holder = new NotificationViewHolder();
		Context con = AppContext.getContext();
		holder.icon = (ImageView) view.findViewById(ResourceIds.IdRes.notification_icon);

		holder.title = (TextView) view.findViewById(ResourceIds.IdRes.notification_title);
		holder.content = (TextView) view.findViewById(ResourceIds.IdRes.notification_content);
		holder.timeText = (TextView) view.findViewById(ResourceIds.IdRes.notification_time);

		holder.actionButton = (TextView) view.findViewById(ResourceIds.IdRes.notification_claim);
		holder.secondaryButton = (TextView) view.findViewById(ResourceIds.IdRes.notification_accept);
		holder.thirdButton = (TextView) view.findViewById(ResourceIds.IdRes.notification_open);
		holder.cancelButton = (TextView) view.findViewById(ResourceIds.IdRes.notification_delete);
		holder.expandButton = (TextView) view.findViewById(ResourceIds.IdRes.notification_expand);

		return holder;
	}

	/**
	 * Order matters: the layout callback below reads the text that bindData has just set.
	 */
	private void bindListeners(final NotificationViewHolder holder) {
		if (holder != null) {
			// Kind 0 (an unknown type, or "notification" without actionData) wires none of the
			// three action buttons.
			switch (getType()) {
			case 1:
				holder.actionButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dispatchAction(4, model);
					}
				});
				holder.actionButton.setOnTouchListener(new PressTouchListener());
				break;
			case 2:
			case 3:
				holder.secondaryButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dispatchAction(3, model);
					}
				});
				holder.secondaryButton.setOnTouchListener(new PressTouchListener());
				break;
			case 4:
				holder.thirdButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dispatchAction(5, model);
					}
				});
				holder.thirdButton.setOnTouchListener(new PressTouchListener());
				break;
			default:
				break;
			}

			holder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dispatchAction(0, model);
				}
			});
			holder.cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dispatchAction(2, model);
				}
			});
			holder.cancelButton.setOnTouchListener(new PressTouchListener());
			// A new listener is added on each bind and removes itself on its first call. The
			// measurement therefore runs once the content has a real width and line count for the
			// current text.
			holder.content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					holder.content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					final int width = holder.content.getWidth();
					final int lineCount = holder.content.getLineCount();
					// The pixel width of the whole text if it were drawn on a single line.
					final float measureText = holder.content.getPaint().measureText(holder.content.getText().toString());
					// Expansion is offered when the text needs more than two widths and is either
					// cut at 2 lines or still exceeds lineCount widths. Example: width 300 and
					// text 750 gives 750 > 600, and at 2 lines the button shows. Once expanded to
					// 3 lines, 3*300 = 900 exceeds 750, so it stays hidden.
					if (measureText > width * 2 && (lineCount == 2 || lineCount * width < measureText)) {
						holder.expandButton.setVisibility(View.VISIBLE);
						holder.expandButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (holder.expandButton.getVisibility() == View.VISIBLE) {
									holder.content.setEllipsize(null);
									// Allows the text's full-width line count plus two lines of
									// slack for wrapping. For 750/300, that is 2 + 2 = 4 lines.
									holder.content.setMaxLines((int) (measureText / width) + 2);
									holder.expandButton.setVisibility(View.GONE);
									// Remembered on the model, so the next bindData draws the row
									// with unlimited lines.
									model.expanded = true;
								}
							}
						});
						// Tapping the text acts like the expand button, but only while that button
						// is visible.
						holder.content.setOnClickListener(new View.OnClickListener() {
							@Override

							public void onClick(View v) {
								if (holder.expandButton.getVisibility() == View.VISIBLE) {
									holder.content.setEllipsize(null);
									holder.content.setMaxLines((int) (measureText / width) + 2);
									holder.expandButton.setVisibility(View.GONE);
									model.expanded = true;
								}
							}
						});
					} else {
						holder.expandButton.setVisibility(View.GONE);
					}

					// The content view gets this long-press handler only inside the layout
					// callback, so it exists only after the first layout.
					holder.content.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							if (selectMode) {
								selectMode = false;
								holder.cancelButton.setVisibility(View.GONE);
								holder.actionButton.setVisibility(View.VISIBLE);
								holder.secondaryButton.setVisibility(View.VISIBLE);
								holder.thirdButton.setVisibility(View.VISIBLE);
								// The rebind passes through bindData, which narrows the three
								// just-shown buttons back to the one for this kind.
								refresh();
							} else {
								selectMode = true;
								holder.cancelButton.setVisibility(View.VISIBLE);
								holder.actionButton.setVisibility(View.GONE);
								holder.secondaryButton.setVisibility(View.GONE);
								holder.thirdButton.setVisibility(View.GONE);
							}
							return true;
						}
					});
				}
			});
		}

	}

	private void bindData(NotificationViewHolder holder, boolean isScrolling) {
		if ((model != null) && (holder != null)) {
			Context con = AppContext.getContext();

			// An empty icon URL hides the icon instead of loading a placeholder.
			if (TextUtils.isEmpty(model.iconUrl)) {
				holder.icon.setVisibility(View.GONE);
			} else {
				imageLoader.displayImage(ImageLoader.resizeUrl(model.iconUrl, 120, 120), holder.icon, !isScrolling);
				holder.icon.setVisibility(View.VISIBLE);
			}
			holder.title.setText("" + model.title);
			holder.content.setText("" + model.content);
			int colorRead = con.getResources().getColor(ResourceIds.ColorIds.notification_text_read);
			int colorUnread = con.getResources().getColor(ResourceIds.ColorIds.notification_text_unread);
			// Status "0" uses the read color and any other value uses the unread color. status
			// must be non-null because equals is called on it.
			holder.title.setTextColor(model.status.equals("0") ? colorRead : colorUnread);
			holder.content.setTextColor(model.status.equals("0") ? colorRead : colorUnread);
			holder.timeText.setText("" + Tools.formatTime(con, model.createTime * 1000L));
			holder.cancelButton.setVisibility(View.GONE);

			holder.expandButton.setVisibility(View.GONE);
			// Collapsed rows are ellipsized at the end and capped at two lines; expanded rows have
			// no limit.
			if (!model.expanded) {
				holder.content.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
				holder.content.setMaxLines(2);
				holder.expandButton.setVisibility(View.GONE);
			} else {
				holder.content.setEllipsize(null);
				holder.content.setMaxLines(Integer.MAX_VALUE);
			}

			switch (getType()) {
			case 1:
				// Status "2" is the claimed state: the claim button is disabled and shows the
				// claimed text.
				holder.actionButton.setEnabled(model.status.equals("2") ? false : true);
				if (model.status.equals("2")) {
					holder.actionButton.setText(ResourceIds.StringRes.notification_claimed);
				} else {
					holder.actionButton.setText(ResourceIds.StringRes.notification_claim);
				}
				holder.actionButton.setVisibility(View.VISIBLE);
				holder.secondaryButton.setVisibility(View.GONE);
				holder.thirdButton.setVisibility(View.GONE);
				break;
			case 2:
			case 3:
				holder.secondaryButton.setEnabled(true);
				holder.secondaryButton.setVisibility(View.VISIBLE);
				holder.actionButton.setVisibility(View.GONE);
				holder.thirdButton.setVisibility(View.GONE);
				break;
			case 4:
				holder.thirdButton.setEnabled(true);
				holder.thirdButton.setVisibility(View.VISIBLE);
				holder.secondaryButton.setVisibility(View.GONE);
				holder.actionButton.setVisibility(View.GONE);
				break;
			// Kind 0 shows none of the three action buttons.
			default:
				holder.secondaryButton.setVisibility(View.GONE);
				holder.actionButton.setVisibility(View.GONE);
				holder.thirdButton.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Maps the notification kind to the set of buttons shown for it.
	 */
	private int getType() {
		// The literal comes first in each comparison, so a null model.type simply yields 0.
		// Example: "notification" with empty actionData stays 0.
		int type = 0;
		if ("reward".equals(model.type)) {
			type = 1;
		} else if ("notification".equals(model.type)) {
			if (!TextUtils.isEmpty(model.actionData)) {
				type = 2;
			}
		} else if ("invite".equals(model.type)) {
			type = 3;
		} else if ("deeplink".equals(model.type)) {
			type = 4;
		}
		return type;
	}

	/**
	 * Called through updateState with event 1. It updates the model and then rebinds the list so the
	 * claim button shows its disabled state.
	 */
	private void markClaimed() {
		model.status = "2";
		getAdapter().notifyDataSetChanged();
	}

	/**
	 * A row is inflated only when convertView is null; otherwise its tag is assumed to hold a
	 * NotificationViewHolder.
	 */
	@Override
	public View getView(View convertView, boolean isScrolling) {
		NotificationViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(AppContext.getContext()).inflate(ResourceIds.LayoutRes.notification_item, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (NotificationViewHolder) convertView.getTag();
		}
		prepareView();
		bindData(holder, isScrolling);
		bindListeners(holder);
		
		// A long press on the row enters select mode through updateButtons with the row itself,
		// whose tag holds the holder. A second long press leaves it and rebinds.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (selectMode) {
					selectMode = false;
					refresh();
				} else {
					updateButtons(v, true);
					selectMode = true;
				}
				return true;
			}
		});
		
		// A plain tap on the row always leaves select mode and rebinds every row.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMode = false;
				refresh();
			}
		});
		
		// Every bind clears the shared flag, so any refresh ends select mode for all rows.
		selectMode = false;
		return convertView;
	}

	@Override
	public ItemModel getModel() {
		return this.model;
	}

	/**
	 * Only event 1 is handled; actionID and obj are ignored.
	 */
	@Override
	public void updateState(int eventID, int actionID, Object obj) {
		switch (eventID) {
		case 1:
			markClaimed();
			break;
		default:
			break;
		}
	}
	
	public void updateButtons(View view, boolean isLongClick) {
		NotificationViewHolder holder;
		if (view == null) {
			View convertView = LayoutInflater.from(AppContext.getContext()).inflate(ResourceIds.LayoutRes.notification_item, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (NotificationViewHolder) view.getTag();
		}
		
		// For kinds 1 to 4, all three action buttons flip together and cancelButton takes the
		// opposite state. Passing false therefore shows all three, not just this kind's button.
		// Kind 0 never shows action buttons.
		switch (getType()) {
		case 1:
		case 2:
		case 3:
		case 4:
			holder.actionButton.setVisibility(isLongClick ? View.GONE : View.VISIBLE);
			holder.secondaryButton.setVisibility(isLongClick ? View.GONE : View.VISIBLE);
			holder.cancelButton.setVisibility(isLongClick ? View.VISIBLE : View.GONE);
			holder.thirdButton.setVisibility(isLongClick ? View.GONE : View.VISIBLE);
			break;
		default:
			holder.thirdButton.setVisibility(View.GONE);
			holder.actionButton.setVisibility(View.GONE);
			holder.secondaryButton.setVisibility(View.GONE);
			holder.cancelButton.setVisibility(isLongClick ? View.VISIBLE : View.GONE);
			break;
		}
	}

	/**
	 * Only the model is dropped here; the base class handles the rest.
	 */
	@Override
	public void release() {
		model = null;
		super.release();
	}
	
	/**
	 * Rebinds every row via the adapter, which through getView also resets selectMode.
	 */
	public void refresh(){
		getAdapter().notifyDataSetChanged();
	}
}
