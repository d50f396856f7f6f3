package com.elmetia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.cards.UserItem;
import com.elmetia.core.tabbar.ActionListener;
import com.elmetia.model.UserModel;
import com.elmetia.res.ResourceIds;
import com.kryptanium.plugin.sns.KTSNSUser;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A card in a list hands its click to the page with its action id and model, and the page's
 * result comes back into the card.
 */
@RunWith(RobolectricTestRunner.class)
public class CardAdapterTest {

	@Test
	public void cardActionReachesHostAndResultComesBack() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppContext.init(activity);
		final ArrayList<Object[]> actions = new ArrayList<Object[]>();
		ActionListener host = new ActionListener() {

			@Override
			public void onItemAction(ListItem item, int actionId, Object data) {
				actions.add(new Object[] { item, actionId, data });
			}
		};
		UserModel user = new UserModel();
		user.userId = "7";
		user.nickname = "Ann";
		UserItem item = new UserItem(host, user, new KTSNSUser("s7", "Annie"));
		ArrayList<ListItem> items = new ArrayList<ListItem>();
		items.add(item);
		ListView list = new ListView(activity);
		list.addHeaderView(new TextView(activity));
		list.setAdapter(new CardAdapter(activity, list, items));

		// Found behind the header wrapper, by the model's id.
		CardAdapter adapter = CardAdapter.from(list);
		assertSame(item, adapter.findItem("7"));
		View row = adapter.getView(0, null, list);
		TextView addFriend = (TextView) row.findViewById(ResourceIds.IdRes.userItemAction);
		assertTrue(addFriend.isEnabled());
		addFriend.performClick();
		assertEquals(1, actions.size());
		assertSame(item, actions.get(0)[0]);
		assertEquals(1, actions.get(0)[1]);
		assertSame(user, actions.get(0)[2]);

		// The request was sent: the card shows it on its next bind and takes no second tap.
		item.updateState(1, 0, null);
		adapter.getView(0, row, list);
		assertFalse(addFriend.isEnabled());
		addFriend.performClick();
		assertEquals(1, actions.size());
	}
}
