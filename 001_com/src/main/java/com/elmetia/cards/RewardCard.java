package com.elmetia.cards;

import com.elmetia.core.ItemModel;
import com.elmetia.items.RequestAvatarItem;
import com.elmetia.model.RewardItem;

/**
 * The avatar of a player in a notice's strip; the item's value is the avatar URL.
 */
public class RewardCard extends RequestAvatarItem {

	public RewardCard(RewardItem item) {
		super(item);
	}

	@Override
	protected String getAvatarUrl(ItemModel model) {
		// The model is the RewardItem passed in, and its value is the avatar URL.
		return ((RewardItem) model).getValue();
	}
}
