/*
 * Renders one row for a user found through a social network, showing the app user's avatar and
 * nickname next to the network nickname. The action label dispatches action 1 with the UserModel,
 * and the avatar dispatches action 2. When updateState reports action 1, the row is marked
 * disabled, so the next bind shows the request-sent text, disables the label and removes its click
 * listener.
 */
package com.elmetia.cards;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kryptanium.plugin.sns.KTSNSUser;
import com.elmetia.core.AppContext;
import com.elmetia.core.ItemModel;
import com.elmetia.core.ListItem;
import com.elmetia.core.tabbar.ActionListener;
import com.elmetia.imageloader.ImageLoaderProvider;
import com.elmetia.model.UserModel;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.ImageLoader;

public class UserItem extends ListItem{
	private UserModel data;
	private KTSNSUser snsUser;
	/**
	 * Starts false and is only ever set to true, by updateState, so a row never returns to the
	 * add-friend state.
	 */
	private boolean disabled;
	
	public UserItem(ActionListener host, UserModel user, KTSNSUser snsUser){
		setActionListener(host);
		this.data = user;
		this.snsUser = snsUser;
		imageLoader = new ImageLoader(this, ImageLoaderProvider.getSmallCache());
		imageLoader.setPlaceholderResId(ResourceIds.DrawableIds.defaultAvatar);
	}
	
	@Override
	public View getView(View convertView, boolean fling) {
		UserViewHolder holder;

		if (convertView == null){
			convertView = LayoutInflater.from(AppContext.getContext()).inflate(ResourceIds.LayoutRes.userItem, null);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			// The recycled view's tag is cast without a type check, so it must hold a
			// UserViewHolder.
			holder = (UserViewHolder) convertView.getTag();
		}

		// Both calls read disabled, so a state change appears at the next getView call.
		bindData(holder, fling);
		bindClickListeners(holder);
		
		return convertView;
	}

	private UserViewHolder createViewHolder(View view){
		UserViewHolder holder = new UserViewHolder();
		holder.avatar = (ImageView)view.findViewById(ResourceIds.IdRes.userItemAvatar);
		holder.nameText = (TextView)view.findViewById(ResourceIds.IdRes.userItemName);
		holder.nicknameText = (TextView)view.findViewById(ResourceIds.IdRes.userItemSnsName);
		holder.actionText = (TextView)view.findViewById(ResourceIds.IdRes.userItemAction);
		return holder;
	}
	
	private void bindClickListeners(UserViewHolder holder) {
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispatchAction(2, data);
			}
		});
		// When disabled, the listener is removed in addition to the label being disabled in
		// bindData.
		if(! disabled){
			holder.actionText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dispatchAction(1, data);
				}
			});
		}else{
			holder.actionText.setOnClickListener(null);
		}
	}
	
	private void bindData(UserViewHolder holder, boolean fling) {
		if(data == null || holder == null)
			return ;
		
		Context context = AppContext.getContext();
		if(! TextUtils.isEmpty(data.headUrl)){
			imageLoader.displayImage(ImageLoader.resizeUrl(data.headUrl, 60, 60), holder.avatar, !fling);
		}else{
			holder.avatar.setImageResource(ResourceIds.DrawableIds.defaultAvatar);
		}
		holder.nameText.setText(data.nickname);
		// bindData checks only data and holder, so snsUser must be non-null here.
		holder.nicknameText.setText(snsUser.getNickname());
		// Equivalent to passing !disabled.
		holder.actionText.setEnabled(disabled? false : true);
		holder.actionText.setText(disabled ? context.getText(ResourceIds.StringRes.requestSent) : context.getText(ResourceIds.StringRes.addFriend));
	}
	
	@Override
	public ItemModel getModel() {
		return data;
	}
	
    @Override
	public void updateState(int actionId, int resultCode, Object userData) {
		// Only actionId 1 is handled; resultCode and userData are not examined, so any result for
		// action 1 disables the row.
		switch(actionId) {
		case 1:
			disabled = true;
			break;
		}
	}

	@Override
	public void release() {
		// After release, bindData returns early because data is null.
		data = null;
		snsUser = null;
		super.release();
	}
	
	static class UserViewHolder{
		ImageView avatar;
		TextView nameText;
		TextView nicknameText;
		TextView actionText;
	}
}
