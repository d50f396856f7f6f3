/*
 * Lists the users returned by AccountApi.getLikerList for one user, page by page, in a
 * CardAdapter. onContentReady installs an empty adapter, binds the list and starts loadContent,
 * which calls loadItems. Each response becomes MessageCell items that either replace the list on
 * the first page or are appended to it. On the user's own profile, the last query time is kept in
 * preferences and handed to each cell, and destroying the page clears a core flag.
 */
package com.elmetia.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.kryptanium.util.PrefsUtil;
import com.elmetia.account.api.AccountApi;
import com.elmetia.cards.MessageCell;
import com.elmetia.core.CardAdapter;
import com.elmetia.core.CoreFeatures;
import com.elmetia.core.AppContext;
import com.elmetia.core.ListItem;
import com.elmetia.core.tabbar.ActionListener;
import com.elmetia.core.tabbar.BaseListPage;
import com.elmetia.core.tabbar.CoreUtils;
import com.elmetia.core.tabbar.TabbarFactory;
import com.elmetia.login.LoginSession;
import com.elmetia.model.ContactsResponse;
import com.elmetia.model.UserInfo;
import com.elmetia.model.UserModel;
import com.elmetia.res.ResourceIds;

import java.util.ArrayList;
import java.util.HashMap;

public class UserLikesPage extends BaseListPage implements ActionListener{
   private UserModel user;
   private ArrayList<ListItem> items ;
   private boolean isMyProfile;
   /**
    * Static, so every instance shares it; each constructor resets it to "0", and loadItems sends
    * it unchanged.
    */
   public static String cursor;
   public UserLikesPage(Context context, Intent intent,
				  HashMap<String, Object> dataMap) {
			super(context, intent);
			// dataMap must hold the viewed user under "model"; the is_myprofile extra defaults to
			// false.
			user = (UserModel)dataMap.get("model");
			cursor = "0";
			isMyProfile=intent.getBooleanExtra("is_myprofile", false);
   }  
   
   private void loadItems() {
	    @SuppressWarnings("unused")
		Context context = getHostContext();
		// The item count is captured before the request. It is later passed to isEmpty to choose
		// between replacing the list and appending to it.
		final int count = getCurrentCount();
		
	    // Requests with the static cursor, the captured count and 8, and the same 8 goes to
	    // onDataLoaded below; the returned tag is registered with addRequestTag.
	    int request = AccountApi.getLikerList(user.userId,cursor,count,8, new KTNetRequestListener() {				
			@Override
			public void onNetRequestComplete(KTNetRequest request,boolean success, Object data, Object error) {
				
				
				// A response that arrives after destruction is ignored.
				if (!isDestroyed()) {
					hideLoading();
					getPullRefreshView().stopRefresh();
					ContactsResponse resp=null;
					if (success) {
						resp = (ContactsResponse) data;
						
						// buildItems runs before the new time is stored below, so the cells get
						// the previous query time, or the default 0 when none was stored.
						showItems(buildItems(resp.getList()), count);
						// remember when the own likes were last queried
						if(isMyProfile)
						{
							SharedPreferences.Editor editor = PrefsUtil.getEditor(getHostContext());
							editor.putLong("kt_query_user_likes"+user.userId, resp.time);
							PrefsUtil.apply(editor);
						}
						// On the first page, the empty text shows only when the server total is 0
						// or less.
						if (isEmpty(count)) {
		                    if(resp.getTotal()<=0)
							{
		                    	getContentView().findViewById(ResourceIds.IdRes.likes_empty_text).setVisibility(View.VISIBLE);
		                    }else
		                    {
		                    	getContentView().findViewById(ResourceIds.IdRes.likes_empty_text).setVisibility(View.GONE);
		                    }
						}
					} else {
						CoreUtils.showError(error);
					}
					// Called after success and failure alike; on failure resp is still null and
					// the error flag is true.
					onDataLoaded(resp, !success, 8);

				}
			}
		});
	    addRequestTag(request);
  }
  
  private ArrayList<ListItem> buildItems(ArrayList<UserInfo> contacts) {
		// A null list yields an empty result; each UserInfo is cast to UserModel for its cell.
		int size = contacts == null ? 0 : contacts.size();
		ArrayList<ListItem> rs = new ArrayList<ListItem>();
		
		long queryTime = 0; 
		if(isMyProfile)
		{
		   SharedPreferences pref = PrefsUtil.getPreferences(getHostContext());
		   // A missing key reads as 0.
		   queryTime = pref.getLong("kt_query_user_likes" + LoginSession.currentUser().userId, 0);
		}
		
		for (int i = 0; i < size; i++) 
		{

			MessageCell cell=null;
			
			cell=new MessageCell((UserModel) contacts.get(i),this,queryTime,isMyProfile);
			
							
			rs.add(cell);
		}
		return rs;
	}
  
  private void showItems(ArrayList<ListItem> items, int offset) {
	  
	    TextView emptyText = (TextView) getContentView().findViewById(ResourceIds.IdRes.likes_empty_text);
	    // The empty message depends on whether the viewed user's id equals the logged-in user's,
	    // not on isMyProfile.
	    if(LoginSession.currentUser()!=null && user.userId.equals(LoginSession.currentUser().userId))
		{
	       emptyText.setText(ResourceIds.StringRes.likes_empty_mine);
		}else
		{
			emptyText.setText(ResourceIds.StringRes.likes_empty_other);
		}
	    
		ListView listView = (ListView) getContentView().findViewById(
				ResourceIds.IdRes.likes_list);
		
		// On the first page a new adapter replaces the one from onContentReady; later pages append
		// to the adapter the list already holds.
		if (isEmpty(offset)) {
			this.items = items;
			CardAdapter adapter = new CardAdapter(getHostContext(), listView, this.items);
			listView.setAdapter(adapter);
		} else {
			CardAdapter adapter = (CardAdapter) listView.getAdapter();
			adapter.addItems(items);
			adapter.notifyDataSetChanged();
		}
	}
@Override
protected View createHeaderView(Context context) {
	TabbarFactory.BarOptions barOptions = new TabbarFactory.BarOptions();
	barOptions.leftEnabled = true;
	// The title follows isMyProfile.
	if(isMyProfile)
	{
	  barOptions.title = AppContext.getContext().getString(ResourceIds.StringRes.likes_title_mine);
	}else
	{
	  barOptions.title = AppContext.getContext().getString(ResourceIds.StringRes.likes_title_other);
	}
	return TabbarFactory.createActionBar(context, this, barOptions);
}
@Override
protected void onContentReady(Context context, View rootView, int style) {
	super.onContentReady(context, rootView, style);
	// An empty adapter is installed before bindList and the first load. showLoading runs after
	// loadContent starts the request, and the response hides it.
	ListView listview = (ListView) rootView.findViewById(ResourceIds.IdRes.likes_list);
	CardAdapter adapter = new CardAdapter(getHostContext(), listview, null);
	listview.setAdapter(adapter);
	bindList(listview);
	loadContent();
	showLoading();
}
@Override
protected int getLayoutId() {
	return ResourceIds.LayoutRes.user_likes_page;
}
@Override
protected boolean canLoadMore() {
	return true;
}
@Override
public void onDestroy(Context context) {
	// Core flag 16 is cleared only for the own profile, and references are dropped before the base
	// teardown.
	if(isMyProfile)
	{
	  CoreFeatures.setFlag(16,false);
	}
	user = null;
	items = null;
	super.onDestroy(context);
}
@Override
public void onPause(Context context) {
	super.onPause(context);
	// reload is called after the base pause.
	reload();
}
@Override
protected void loadContent() {
	loadItems();	
}
@Override
protected boolean hasMore() {
	return true;
}
@Override
public void onItemAction(ListItem sender, int action, Object data) {
	// Only action 1 is handled, passing data to CoreUtils.handleAction; every other action is
	// ignored.
	switch (action) {
	case 1:
		CoreUtils.handleAction(this, data);
		break;
	default:
		break;
	}
}
 @Override
	public int[] getAdapterViewIds() {
	  // The likes list is the only adapter view.
	  return new int[] { ResourceIds.IdRes.likes_list };
  }
	@Override
	public int[] getClickViewIds() {
		return null;
	}
	
	@Override
	public void onClick(View v) {
		
	}
}
