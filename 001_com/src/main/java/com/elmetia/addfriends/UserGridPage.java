/*
 * Shows a grid of users from one list request, with a popular-users section above it when
 * community features are enabled. onViewCreated sets the column count by orientation, binds the
 * main grid to the list base class and calls loadContent. loadContent fills the community grid and
 * requests the user list, which is shown through showPagedItems and then passed to onDataLoaded.
 * Tapping an item in either grid opens that user's profile, unless the tap comes too quickly after
 * the last one. Liked-reply and liked-topic events re-run the community load, and no further pages
 * are ever requested.
 */
package com.elmetia.addfriends;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.kryptanium.event.Event;
import com.kryptanium.event.EventBus;
import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.elmetia.d.api.ForumApi;
import com.elmetia.core.AppContext;
import com.elmetia.core.CardAdapter;
import com.elmetia.core.CoreSettings;
import com.elmetia.core.ListItem;
import com.elmetia.core.tabbar.ActionListener;
import com.elmetia.core.tabbar.ActionRouter;
import com.elmetia.core.tabbar.BaseListPage;
import com.elmetia.core.tabbar.CoreUtils;
import com.elmetia.items.PopularUserItem;
import com.elmetia.items.UserGridItem;
import com.elmetia.model.ContactsResponse;
import com.elmetia.model.UserInfo;
import com.elmetia.model.UserModel;
import com.elmetia.ui.settings.UserProfilePage;
import com.elmetia.res.R;
import com.elmetia.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;

public class UserGridPage extends BaseListPage implements ActionListener
{
    
    private GridView mainGrid;
    /**
     * Looked up only when community is enabled; otherwise it stays null.
     */
    private GridView communityGrid;
    /**
     * Set to 0 before each list request, then passed both to the request and to onDataLoaded.
     */
    private int offset;
    private int columnCount;
    
    public UserGridPage( Context context, Intent intent )
    {
        super( context, intent );
        applyOptions(ActionRouter.defaultOptions());
        // Both like events lead to loadCommunityGrid through onDataUpdated.
        EventBus.register( this, "elmetia.notification.community.likedreply" );
        EventBus.register( this, "elmetia.notification.community.likedtopic" );
    }
    
    @Override
    protected int getLayoutId()
    {
        return R.layout.user_grid_page;
    }

    @Override
    protected void onViewCreated( Context context, View rootView )
    {
        super.onViewCreated( context, rootView );
        
        mainGrid = (GridView) rootView.findViewById( R.id.user_grid );
        int orientation = AppContext.getContext().getResources().getConfiguration().orientation;
        // Landscape gets 7 columns; portrait, and any other orientation value, gets 5.
        if( orientation == Configuration.ORIENTATION_LANDSCAPE )
        {
            // landscape
            columnCount = 7;
        }
        else
        {
            // portrait
            columnCount = 5;
        }
        mainGrid.setNumColumns( columnCount );
        bindList( mainGrid );
        
        // With community off, the popular section is hidden and the grid container's bottom margin
        // becomes 6 pixels. The cast requires that container to sit in a FrameLayout.
        if( !CoreSettings.communityEnabled )
        {
            rootView.findViewById( R.id.community_section ).setVisibility( View.GONE );
            View myView = rootView.findViewById( R.id.grid_container );
            FrameLayout.LayoutParams myMargin = (FrameLayout.LayoutParams) myView.getLayoutParams();
            myMargin.bottomMargin = 6;
            myView.setLayoutParams( myMargin );
        }
        
        loadContent();
    }
    
    private void loadCommunityGrid()
    {
        // With community off there is no popular grid to fill.
        if( !CoreSettings.communityEnabled )
        {
            return;
        }
        // An existing grid is first refreshed in place, and the popular users are fetched only
        // when the grid still has no child views. So like events refresh existing rows rather than
        // fetch again.
        if( communityGrid != null )
        {
            CardAdapter.refreshViews( communityGrid );
            if ( communityGrid.getChildCount() > 0 )
            {
                return;
            }
        }
        showLoading();
        int request = ForumApi.getPopularUsers( new KTNetRequestListener()
        {
            
            @Override
            public void onNetRequestComplete( KTNetRequest sender, boolean success, Object responseObject, Object error )
            {
                
                if( isDestroyed() )
                {
                    return;
                }
                
                hideLoading();
                if ( success )
                {
                    ContactsResponse response = (ContactsResponse) responseObject;
                    // A successful but null response leaves the grid unchanged.
                    if( response != null )
                    {
                        ArrayList<UserInfo> data = response.getList();
                        showGridItems( data );
                    }
                }
                else
                {
                    CoreUtils.showError( error );
                }
            }
        } );
        
        addRequestTag( request );
    }
    
    /**
     * Builds PopularUserItem rows that carry their positions. Empty or null data gives a null item
     * list for the new adapter. The column count is fixed at 5 whatever the orientation.
     */
    private void showGridItems( ArrayList<UserInfo> data )
    {
        int size = (data == null) ? 0 : data.size();
        ArrayList<ListItem> listItems = null;
        if( size > 0 )
        {
            listItems = new ArrayList<ListItem>();
            for( int i = 0; i < size; i++ )
            {
                ListItem item = new PopularUserItem( this, (UserModel)data.get(i), i );
                listItems.add( item );
            }
        }
        communityGrid.setNumColumns( 5 );
        CardAdapter adapter = new CardAdapter( getHostContext(), communityGrid, listItems );
        communityGrid.setAdapter( adapter );
    }
    
    /**
     * When the base class reports beforeCount as non-empty, the items are appended to the grid's
     * current adapter. Otherwise a new adapter replaces it. The append path casts the current
     * adapter, so an earlier load must have set a CardAdapter.
     */
    private void showPagedItems( ArrayList<UserInfo> data, int beforeCount, int allCount )
    {
        int size = (data == null) ? 0 : data.size();
        ArrayList<ListItem> listItems = null;
        if( size > 0 )
        {
            listItems = new ArrayList<ListItem>();
            for( int i = 0; i < size; i++ )
            {
                ListItem item = new UserGridItem(this, (UserModel)data.get(i) );
                listItems.add( item );
            }
        }
        if ( !isEmpty( beforeCount ))
        {
            CardAdapter adapter = (CardAdapter) mainGrid.getAdapter();
            adapter.addItems( listItems );
            adapter.notifyDataSetChanged();
        }
        else
        {
           CardAdapter adapter = new CardAdapter(getHostContext(), mainGrid, listItems );
           mainGrid.setAdapter(adapter );
        }
    }
    
    @Override
    protected void onDataUpdated( Event event )
    {
        super.onDataUpdated( event );
        if( event.matches( "elmetia.notification.community.likedreply" ) )
        {
            loadCommunityGrid();
        }
        else if ( event.matches( "elmetia.notification.community.likedtopic" ) )
        { 
            
            loadCommunityGrid();
        }
    }
    
    @Override
    public void onItemAction( ListItem item, int actionId, Object data )
    {
        // The cast runs before the action id is checked, so data must be a UserModel or null for
        // every action.
        UserModel userData = (UserModel) data;
        
        switch( actionId )
        {
        case 0:
        case 1:
            // Action ids 0 and 1 both push the profile page, and only when Tools.isFastDoubleClick
            // returns false. The user is passed under the key "model" with a null intent.
            if(!Tools.isFastDoubleClick())
            {
                HashMap<String, Object> params = new HashMap<String,Object>();
                params.put("model", userData);
                UserProfilePage profilePage = new UserProfilePage( getHostContext(), null,params );
                pushPage(getHostContext(), profilePage);
            }
            break;
        default:
            break;
        }
        
        
    }
    
    @Override
    public void onResume( Context context )
    {
        super.onResume( context );
    }
    
    @Override
    public void onDestroy( Context context )
    {
        // Adapters are detached before the grid references are dropped. The community grid is
        // touched only when the setting is on, which matches where it was looked up.
        if( mainGrid != null )
        {
            mainGrid.setAdapter( null );
            mainGrid = null;
        }
        if ( CoreSettings.communityEnabled && communityGrid != null )
        {
            communityGrid.setAdapter( null );
            communityGrid = null;
        }
        super.onDestroy( context );
    }
    
    @Override
    protected void onRefreshStart()
    {
        super.onRefreshStart();
    }
    
    @Override
    protected void loadContent()
    {
        if( CoreSettings.communityEnabled )
        {
            communityGrid = (GridView) getContentView().findViewById( R.id.community_grid );
            loadCommunityGrid();
        }
        // beforeCount and lastTime are read before the request, so the callback compares against
        // the count at request time.
        final int beforeCount = getCurrentCount();
        offset = 0;
        final long lastTime = getLastTime();
        
        int request = ForumApi.getDefaultUserList( beforeCount, offset, lastTime, new KTNetRequestListener()
        {
            
            @Override
            public void onNetRequestComplete( KTNetRequest sender, boolean success, Object responseObject, Object error )
            {
                if( isDestroyed() )
                {
                    return;
                }
                // Pull-to-refresh is stopped on success and on failure alike; on failure
                // onDataLoaded gets a null response with the error flag set.
                getPullRefreshView().stopRefresh();
                ContactsResponse response = null;
                if( success )
                {
                    response = (ContactsResponse) responseObject;
                    
                    if( response != null )
                    {
                        ArrayList<UserInfo> data = response.getList();
                        showPagedItems( data, beforeCount, response.getTotal() );
                        
                        if( isEmpty( beforeCount ) )
                        {
                        }
                    }
                    
                }
                else
                {
                    response = null;
                    
                    CoreUtils.showError( error );
                }
                onDataLoaded( response, !success, offset );
                
            }
        } );
        addRequestTag( request );
    }
    
    @Override
    public int[] getClickViewIds()
    {
        return new int[]{ R.id.action_button };
    }
 
    @Override
    public int[] getAdapterViewIds()
    {
        // Both grids are listed as adapter views, even when the community grid is hidden.
        return new int[]{ R.id.user_grid, R.id.community_grid };
    }
    
    @Override
    public void onPause(Context context)
    {
        super.onPause(context);
        
        // The base reload runs on every pause.
        reload();
    }
    
    
    
    @Override
    protected void onDataLoaded( ContactsResponse response, boolean error, int offset )
    {
        super.onDataLoaded( response, error, offset );
        // Also hides the loading indicator that loadCommunityGrid may have shown.
        hideLoading();
    }
    
    @Override
    protected boolean hasMore()
    {
        // Both this and canLoadMore return false, so the base list has no further pages to load.
        return false;
    }
    
    @Override
    protected boolean canLoadMore()
    {
        return false;
    }

    @Override
    public void onClick( View v )
    {

    }
    
    
}
