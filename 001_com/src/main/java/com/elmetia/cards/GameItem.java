/*
 * Shows a game as a tile with its icon over its name, reusing a recycled card_tile view when it
 * can. The icon comes from the game's icon URL resized to 60x60 through a small-cache loader, or
 * the default image when there is no URL. The tile's rank view stays hidden.
 */
package com.elmetia.cards;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.ItemModel;
import com.elmetia.core.ListItem;
import com.elmetia.imageloader.ImageLoaderProvider;
import com.elmetia.model.GameInfo;
import com.elmetia.res.R;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.ImageLoader;

/**
 * A game's tile (icon over name) in a games strip; the strip's item click opens the game's URL.
 */
public class GameItem extends ListItem {
	private GameInfo game;

	public GameItem(GameInfo game) {
		this.game = game;
		imageLoader = new ImageLoader(this, ImageLoaderProvider.getSmallCache());
		imageLoader.setPlaceholderResId(ResourceIds.DrawableIds.defaultImage);
	}

	@Override
	public View getView(View convertView, boolean scrolling) {
		// A recycled view without tile_label came from another layout, so a new card_tile is
		// inflated.
		if (convertView == null || convertView.findViewById(R.id.tile_label) == null) {
			convertView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.card_tile, null);
		}
		if (game == null) {
			return convertView;
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.tile_image);
		if (!TextUtils.isEmpty(game.iconUrl)) {
			imageLoader.displayImage(ImageLoader.resizeUrl(game.iconUrl, 60, 60), icon, !scrolling);
		} else {
			// A null or empty icon URL sets the default drawable directly, with no load.
			icon.setImageResource(ResourceIds.DrawableIds.defaultImage);
		}
		((TextView) convertView.findViewById(R.id.tile_label)).setText(game.name);
		// Game tiles have no rank, so the shared tile's rank view is hidden.
		convertView.findViewById(R.id.tile_rank).setVisibility(View.GONE);
		return convertView;
	}

	@Override
	public ItemModel getModel() {
		return game;
	}

	@Override
	public void release() {
		// After release the game is null, so getView returns the view unbound.
		game = null;
		super.release();
	}
}
