/*
 * Renders one row for a RequestUser, showing an avatar, a name, a fixed subtitle and two mutually
 * exclusive action labels. A long press toggles between the normal label and the delete label
 * using inSelectionMode, which is static and so shared by every ProfileItem. A plain click clears
 * the mode and asks the adapter to refresh. The normal label dispatches action 1 and the delete
 * label action 2, both with the RequestUser, while the avatar dispatches action 3 with the user.
 */
package com.elmetia.cards;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.ItemModel;
import com.elmetia.core.ListItem;
import com.elmetia.core.tabbar.ActionListener;
import com.elmetia.imageloader.ImageLoaderProvider;
import com.elmetia.model.RequestUser;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.AppUtils;
import com.elmetia.tools.ImageLoader;
import com.elmetia.widget.PressTouchListener;

public class ProfileItem extends ListItem {
	/**
	 * Static, so one long-pressed row puts every ProfileItem into selection mode; getView resets
	 * it to false at the end of every call, so any rebind ends selection mode.
	 */
	private static boolean inSelectionMode = false;

    protected RequestUser item;

    public ProfileItem(RequestUser data,ActionListener host){
        setActionListener(host);
        item = data;
        ImageLoaderProvider.getInstance();
        // imageLoader is not declared in this class, so it is the inherited ListItem field.
        imageLoader = new ImageLoader(this, ImageLoaderProvider.getSmallCache());
        imageLoader.setPlaceholderResId(ResourceIds.DrawableIds.defaultAvatar);
    }

    @Override
    public View getView(View convertView, boolean fling) {
        ProfileViewHolder holder;
        // A recycled view's tag is cast without a type check, so only rows built by this class may
        // be passed back in.
        if(convertView == null){
            convertView = LayoutInflater.from(AppContext.getContext()).inflate(ResourceIds.LayoutRes.profileItem, null);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ProfileViewHolder) convertView.getTag();
        }

        // bindClickListeners restores the normal label whenever selection mode is off.
        bindData(holder, fling);
        bindClickListeners(holder);

        final ProfileViewHolder capturedHolder = holder;
        // a long press toggles between the normal action and the delete action
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Trace: the first long press shows the delete label via showActions, sets the
				// flag and sets the same visibility again; a second long press clears the flag and
				// shows the normal label.
				if (inSelectionMode) {
					inSelectionMode = false;
					capturedHolder.normalView.setVisibility(View.VISIBLE);
					capturedHolder.actionView.setVisibility(View.GONE);
				} else {
					showActions(v, true);
					inSelectionMode = true;
					capturedHolder.actionView.setVisibility(View.VISIBLE);
					capturedHolder.normalView.setVisibility(View.GONE);
				}
				return true;
			}
		});

        // A click clears selection mode and then notifies the adapter, which rebinds the rows
        // through getView.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inSelectionMode = false;
                onItemClick();
            }
        });
        // Reset after each bind, so the mode survives only until the next getView call.
        inSelectionMode = false;
        return convertView;
    }

    private ProfileViewHolder createViewHolder(View view){
        ProfileViewHolder holder = new ProfileViewHolder();
        holder.avatar = (ImageView)view.findViewById(ResourceIds.IdRes.profileAvatar);
        holder.nameText = (TextView)view.findViewById(ResourceIds.IdRes.profileName);
        holder.subtitleText = (TextView)view.findViewById(ResourceIds.IdRes.profileSubtitle);
        holder.normalView = (TextView) view.findViewById(ResourceIds.IdRes.profileNormalAction);
        holder.actionView = (TextView) view.findViewById(ResourceIds.IdRes.profileDeleteAction);
        return holder;
    }

    private void bindData(ProfileViewHolder holder, boolean fling) {
        if(item == null || holder == null)
            return ;

        // A null user falls back to the default avatar and an empty name.
        if(item.user != null && !AppUtils.isEmpty(item.user.headUrl)){
            imageLoader.displayImage(ImageLoader.resizeUrl(item.user.headUrl, 60, 60), holder.avatar, !fling);
        }else{
            holder.avatar.setImageResource(ResourceIds.DrawableIds.defaultAvatar);
        }

        holder.nameText.setText(item.user != null ? item.user.nickname : "");
        // Every row gets the same subtitle, set from a string resource id.
        holder.subtitleText.setText(ResourceIds.StringRes.friendSubtitle);

        AppContext.getContext();
    }

    private void bindClickListeners(ProfileViewHolder holder) {
		if (!inSelectionMode) {
			holder.normalView.setVisibility(View.VISIBLE);
			holder.actionView.setVisibility(View.GONE);
		}

        holder.actionView.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(final View v) {
                // Action 2 is delete and action 1 is the normal action, both carrying the
                // RequestUser. Action 3 carries only the user.
                dispatchAction(2, item);
            }
        });

        holder.normalView.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(final View v) {
        		dispatchAction(1, item);
        	}
        });
        holder.normalView.setOnTouchListener(new PressTouchListener());

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches item.user, which bindData allows to be null.
                dispatchAction(3, item.user);
            }
        });
    }

    @Override
    public ItemModel getModel() {
        return item;
    }

	/**
	 * A non-null view must carry a ProfileViewHolder tag; when v is null, a new row is inflated
	 * and tagged, and the visibility change applies to that new row.
	 */
	public void showActions(View v, boolean show) {
		ProfileViewHolder holder;
		if(v == null){
			v = LayoutInflater.from(AppContext.getContext()).inflate(ResourceIds.LayoutRes.profileItem, null);
			holder = createViewHolder(v);
			v.setTag(holder);
		}else{
			holder = (ProfileViewHolder) v.getTag();
		}
		holder.actionView.setVisibility(show ? View.VISIBLE : View.GONE);
		holder.normalView.setVisibility(show ? View.GONE : View.VISIBLE);
	}

    @Override
    public void release() {
        // Once item is null, bindData returns early and the row is no longer refilled.
        item = null;
        super.release();
    }

    static class ProfileViewHolder{
        ImageView avatar;
        TextView nameText;
        TextView subtitleText;
        TextView actionView;
        TextView normalView;
    }

    public void onItemClick() {
        // getAdapter comes from ListItem; notifying it triggers a rebind of the visible rows.
        getAdapter().notifyDataSetChanged();
    }
}
