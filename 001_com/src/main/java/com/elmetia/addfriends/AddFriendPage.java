/*
 * Shows a page with a single add-friend button; when the login check passes, a tap records an
 * analytics event and pushes an AddFriendsView page. The layout comes from getLayoutId, and
 * getClickViewIds names the button id that onClick tests for.
 */
package com.elmetia.addfriends;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elmetia.analytics.Analytics;
import com.elmetia.core.AppContext;
import com.elmetia.core.tabbar.ActionRouter;
import com.elmetia.page.BaseItemView;
import com.elmetia.res.R;

public class AddFriendPage extends BaseItemView
{
    
    public AddFriendPage( Context context, Intent intent )
    {
        super( context, intent );
        applyOptions(ActionRouter.defaultOptions());
    }
    
    @Override
    protected int getLayoutId()
    {
        return R.layout.add_friend_page;
    }

    @Override
    public void onClick( View v )
    {
        if( v.getId() == R.id.add_friend_button )
        {
            // The page is pushed only when CoreUtils.checkLogin allows it; otherwise the click
            // does nothing.
            if( com.elmetia.core.tabbar.CoreUtils.checkLogin( this ) )
            {
                // The event is tracked before the new page is built, so it is recorded even if
                // pushing the page fails.
                Analytics.track( getHostContext(), "elmetia_community_friend_click_add", null );
                AddFriendsView addFriendsPage = new AddFriendsView( AppContext.getContext(), new Intent() );
                pushPage( AppContext.getContext(), addFriendsPage );
            }
        }
    }
    
    @Override
    public int[] getClickViewIds()
    {
        // Only the add-friend button id is listed, which is the one id onClick reacts to.
        return new int[]{ R.id.add_friend_button };
    }
}
