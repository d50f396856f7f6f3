/*
 * Shows the user's friends, a banner or entry for friend requests, and a nickname search over the
 * loaded list. onViewCreated runs initAll, which finds views, loads data and binds listeners.
 * loadData posts a friend-list response as handler message 0, taken either from the constructor's
 * pagination or from a ContactApi fetch. Message 0 stores that list and starts the request fetch,
 * which answers with message 2 (rebuild the list and request display) and message 4 (hide
 * loading). Search filters the cached friends locally and swaps the adapter, and clearing the box
 * restores the full list. onResume compares requestCount with the read count kept by Tools and
 * reloads the page when they differ.
 */
package com.elmetia.addfriends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kryptanium.event.Event;
import com.kryptanium.event.EventBus;
import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.kryptanium.util.KTLog;
import com.kryptanium.util.KeyboardUtil;
import com.kryptanium.util.PrefsUtil;
import com.elmetia.core.AppContext;
import com.elmetia.core.CardAdapter;
import com.elmetia.core.SessionController;
import com.elmetia.core.ListItem;
import com.elmetia.core.tabbar.ActionListener;
import com.elmetia.core.tabbar.ActionRouter;
import com.elmetia.core.tabbar.CoreUtils;
import com.elmetia.page.BaseItemView;
import com.elmetia.friends.FriendsSession;
import com.elmetia.friend.net.ContactApi;
import com.elmetia.items.FriendItem;
import com.elmetia.items.HeaderItem;
import com.elmetia.items.RequestAvatarItem;
import com.elmetia.login.LoginSession;
import com.elmetia.model.ContactsResponse;
import com.elmetia.model.RequestUser;
import com.elmetia.model.UserInfo;
import com.elmetia.model.UserModel;
import com.elmetia.res.R;
import com.elmetia.tools.Tools;
import com.elmetia.widget.HorizontalListView;
import com.elmetia.widget.PressTouchListener;

import java.util.ArrayList;
import java.util.HashMap;

public class FriendListPage extends BaseItemView 
    implements TextWatcher, ActionListener
{

    private ListView                            friendListView;
    private RelativeLayout                      requestBanner;
    private TextView                            requestCountView;
    private ArrayList<UserInfo>                 friendRequests;
    private CardAdapter                         requestGalleryAdapter;
    
    private LinearLayout                        friendsLayout;
    /**
     * Holds the last loaded friends under friendListKey. loadData creates a new map on each call
     * and onDestroy sets it to null, so readers must check for null.
     */
    private HashMap<String, ArrayList<UserInfo>> friendLists;
    
    private EditText                            searchInput;
    private TextView                            searchButton;
    private ImageView                           clearSearchButton;
    private TextView                            noFriendsView;
    private LinearLayout                        bottomLayout;
    /**
     * Total request count from the last request response. The banner click saves it as the read
     * count, and onResume compares it with the stored read count.
     */
    private int requestCount;
    
    /**
     * Cap on request avatars in the gallery; the constructor sets it to 5.
     */
    private int                                 maxGalleryItems;
    
    private final String                        friendListKey = "friendlist";
    private final String                        searchKey     = "search";
    
    /**
     * Friend-list response passed in through the constructor data. loadData posts it once instead
     * of fetching and then clears it, so later reloads go to the network.
     */
    private ContactsResponse         pagination;
    
    public FriendListPage( Context context, Intent intent, HashMap<String, Object> data )
    {
        super( context, intent );
        // These three events reach onDataUpdated. Only the clear-new-requests event changes the
        // view there.
        EventBus.register( this, "com.elmetia.notification.friend.ui.clear.newrequests" );
        EventBus.register( this, "com.elmetia.notification.friend.delete" );
        EventBus.register( this, "com.elmetia.newmsgstatus.changed" );
    
        // A caller-supplied pagination is kept only while the host is logged in. Otherwise
        // loadData falls back to a login check and a network fetch.
        if( !FriendsSession.isHostLoggedOut() )
        {
            if( data != null )
            {
                pagination = (ContactsResponse) data.get( "pagination" );
            }
        }
        
        Activity activity = (Activity) AppContext.getContext();
        int orientation = activity.getResources().getConfiguration().orientation;
        if( orientation == Configuration.ORIENTATION_PORTRAIT )
        {
            // portrait
        }
        else
        {
            // landscape
        }
        maxGalleryItems=5;
        applyOptions(ActionRouter.defaultOptions());
    }
    
    /**
     * Turns one list in listMap into a header row followed by FriendItem rows: the search key when
     * is_search is true, the friend-list key otherwise. Returns null when the content view is
     * gone. Returns an empty list when the chosen list is missing or empty. The empty view is
     * hidden first and shown again only in the no-friends case below.
     */
    private ArrayList<ListItem> buildListItems( HashMap<String, ArrayList<UserInfo>> listMap, boolean is_search )
    {
        ArrayList<ListItem> list = null;
        if( getContentView() == null )
        {
            return list;
        }
        
        
        list = new ArrayList<ListItem>();
        getContentView().findViewById( R.id.friends_empty_view ).setVisibility( View.GONE );
        
        
        if( is_search )
        {
            // An empty search result adds no header, so the list shows no rows; searchFriends has
            // already shown a toast for it.
            ArrayList<UserInfo> searchList = listMap.get( searchKey );
            if( searchList == null || searchList.size() == 0 )
            {
                return list;
            }
            
            String text = getHostContext().getResources().getString( R.string.search_results_title );
            ListItem item = new HeaderItem( text );
            list.add( item );
            
            for( UserInfo temp : searchList )
            {
                // Each entry is cast to UserModel, so the lists must hold UserModel instances.
                item = new FriendItem( this, (UserModel)temp );
                list.add( item );
            }
        }
        else
        {
            ArrayList<UserInfo> friends = listMap.get( friendListKey );
            if( friends == null || friends.size() == 0 )
            {
            	// The empty view shows only when there are no friends and no pending requests,
            	// counted both in prefs and in SessionController. The cached count is stored per user id
            	// and defaults to "0". A stored value that is not a number makes parseInt throw.
            	int new_friend_count=Integer.parseInt(PrefsUtil.getString(getHostContext(),"rms_community_datacache_type","rms_community_datacache_name_friendship_request_count"+LoginSession.currentUser().userId,"0"));
            	if(new_friend_count<=0&&!SessionController.getInstance().hasNewRequests())
		        getContentView().findViewById( R.id.friends_empty_view ).setVisibility( View.VISIBLE );
                return list;
            }
            
            if( friends != null && friends.size()!=0 ) {
	            // The header text puts the host application's label into the friends title format
	            // string.
	            String text = String.format( getHostContext().getResources().getString( R.string.friends_title_format ), getAppName( getHostContext() ) );
	            ListItem item = new HeaderItem(text );
	            list.add( item );
	            
	            for( UserInfo temp : friends )
	            {
	                item = new FriendItem( this, (UserModel)temp );
	                list.add( item );
	            }
            }
        }
        return list;
    }

    /**
     * Only stores the response list. The adapter is rebuilt later in updateFriendRequests, once
     * the requests have arrived.
     */
    private void updateFriendList( ContactsResponse response )
    {
        KTLog.v( "YpMyFirendsPage", "updateView4FriendList" );
        // save the friend-list to friendLists
        friendLists.put( friendListKey, response.getList() );
    }
    
    /**
     * Filters the cached friends by a case-sensitive substring match on nickname, with no network
     * call. For example, "an" matches "Dana" but not "ANNA". An empty result still replaces the
     * shown list, after a toast.
     */
    private void searchFriends( String searchStr )
    {
        HashMap<String, ArrayList<UserInfo>> searchLists = new HashMap<String, ArrayList<UserInfo>>();
        ArrayList<UserInfo> searchResults = new ArrayList<UserInfo>();
        if( friendLists.get( friendListKey ) != null )
        {
            for( UserInfo temp : friendLists.get( friendListKey ) )
            {
                if( ((UserModel) temp).nickname.indexOf( searchStr ) != -1 )
                {
                    searchResults.add( (UserModel)temp );
                }
            }
        }
        
        if( searchResults.size() == 0 )
        {
            com.elmetia.tools.AppUtils.showToast( R.string.search_no_result );
        }
        
        searchLists.put( searchKey, searchResults );
        // The results go into a fresh map under the search key, so friendLists itself is left
        // untouched and resetList can restore it.
        refreshAdapter( searchLists, true );
    }
    
    /**
     * Builds one RequestAvatarItem per user, up to maxGalleryItems, and sets a new CardAdapter on
     * the horizontal gallery positioned at its first item. Does nothing if the content view is
     * gone.
     */
    private void updateRequestGallery( ArrayList<UserModel> users )
    {
        if( getContentView() == null )
        {
            return;
        }
        
        // gallery
        ArrayList<ListItem> list = new ArrayList<ListItem>();
        
        int size = 0;
        if( users == null )
        {
            size = 0;
        }
        else
        {
            size = users.size();
        }
        
        // For example, 8 users with maxGalleryItems 5 give size 5, so only the first five avatars
        // are shown.
        if( size > maxGalleryItems )
        {
            size = maxGalleryItems;
        }
        int index = 0;
        for( index=0; index < size; index ++ )
        {
            ListItem item = new RequestAvatarItem( users.get(index) );
            list.add( item );
        }
        HorizontalListView gallery = (HorizontalListView) getContentView().findViewById( R.id.request_gallery );
        requestGalleryAdapter = new CardAdapter( getHostContext(), gallery , list );
        gallery.setAdapter( requestGalleryAdapter );
        gallery.setSelection( 0 );
        requestGalleryAdapter.notifyDataSetChanged();
        requestGalleryAdapter.notifyDataSetChanged();
        KTLog.d( "YpMyFirendsPage", "setFriendRequestGallery size=" + users.size() );
    }
    
    /**
     * With true, the button gets the search label and becomes visible. With false, its label
     * switches to cancel and it is hidden. Does nothing before findViews has set the button.
     */
    private void setSearchHintVisible( boolean flag )
    {
        Context context = getHostContext();
        if( searchButton != null )
        {
            if( flag )
            {
                String query = context.getString( R.string.search );
                searchButton.setText( query );
                searchButton.setVisibility( View.VISIBLE );
            }
            else
            {
                String cancel = context.getString( R.string.cancel );
                searchButton.setText( cancel );
                searchButton.setVisibility( View.GONE );
            }
        }
    }
    
    /**
     * Handles the request response that follows the friend list. If both friends and requests are
     * empty, the page is replaced by AddFriendPage. Otherwise the friend list is rebuilt, and the
     * request display takes one of three forms: a banner with an unread badge and avatar gallery,
     * a plain request entry when the read count equals the total, or nothing when the total is
     * zero.
     */
    private void updateFriendRequests( ContactsResponse response )
    {
        KTLog.v( "YpMyFirendsPage", "updateView4FriendRequests" );
        friendRequests = response.getList();
        // isListEmpty reads both friendLists and the requests just stored. It depends on message 0
        // having stored the friend list before message 2 arrives.
        boolean isEmpty = isListEmpty();
        
        if( isEmpty )
        {
            // The page is replaced only while this page is still live.
            if( !isDestroyed() )
            {
                //jump to add friend page
                Intent intent = new Intent();
                AddFriendPage addFriendPage = new AddFriendPage( AppContext.getContext(), intent );
                getNavigator().replacePage( getHostContext(), addFriendPage, null, null );
            }
        }
        else
        {
            refreshAdapter( friendLists, false );
            int totalCount = response.getTotal();
            // This raw total is what the banner click later stores as the read count.
            this.requestCount = totalCount;
            if ( totalCount > 0 )
            {
                int newRequestCount = Tools.getReadRequestCount( getHostContext() );
                if( totalCount != newRequestCount )
                {
                    // For example, a total of 12 with 9 read shows 3. If the read count is larger,
                    // say 15, the difference is negative and the full total of 12 is shown.
                    int unreadCount = totalCount - newRequestCount;
                    if ( unreadCount >= 0 )
                    {
                        totalCount = unreadCount;
                    }
                    int allRequestCount = response.getTotal();
                    String totalCountStr = String.valueOf( totalCount );
                    // The "N" label depends on the raw total, not on the unread number. A total of
                    // 120 with 110 read shows "N", not 10.
                    if( allRequestCount >= 100 )
                    {
                        totalCountStr = "N";
                    }
                    requestCountView.setText( totalCountStr );
                    
                    requestBanner.setVisibility( View.VISIBLE );
                    ArrayList<UserInfo> requests = response.getList();
                    ArrayList<UserModel> users = new ArrayList<UserModel>();
                    int index = 0;
                    // At most 5 avatars, and no more than the unread count. Only headUrl is
                    // copied into each new UserModel.
                    int size = Math.min( totalCount, 5 );
                    for( UserInfo request : requests )
                    {
                        UserModel user = new UserModel();
                        // Each request is cast to RequestUser to reach the sender's avatar URL.
                        user.headUrl = ((RequestUser)request).user.headUrl;
                        users.add( user );
                        index ++;
                        if( index >= size )
                        {
                            break;
                        }
                    }
                    updateRequestGallery( users );
                }
                else
                {
                    // Everything has been read, so the banner is hidden and the small request
                    // entry is shown instead. The listener set below replaces the one from
                    // bindListeners, so this click opens FriendRequestsPage without storing the
                    // read count.
                    requestBanner.setVisibility( View.GONE );
                    
                    if( getContentView() == null )
                    {
                        return;
                    }
                    View plusView = getContentView().findViewById( R.id.request_entry );
                    plusView.setVisibility( View.VISIBLE );
                    plusView.setOnClickListener( new View.OnClickListener()
                    {
                        
                        @Override
                        public void onClick( View v )
                        {
                            Intent intent = new Intent();
                            FriendRequestsPage requestsPage = new FriendRequestsPage( AppContext.getContext(), intent );
                            pushPage( AppContext.getContext(), requestsPage );
                        }
                    } );
                    plusView.setOnTouchListener( new PressTouchListener() );
                }
            }
            else
            {
                // No requests at all: both the banner and the request entry are hidden.
                requestBanner.setVisibility( View.GONE );
                
                if( getContentView() == null )
                {
                    return;
                }
                getContentView().findViewById( R.id.request_entry ).setVisibility( View.GONE );
            }
            
            noFriendsView.setVisibility( isEmpty ? View.VISIBLE : View.GONE );
            // The bottom layout is visible only while the stored friend list is non-empty.
            bottomLayout.setVisibility( hasFriends() ? View.VISIBLE : View.GONE );
        }
    }
    
    /**
     * Creates a new CardAdapter on each call instead of updating the current one. When
     * buildListItems returns null because the content view is gone, that null is what the adapter
     * receives.
     */
    private void refreshAdapter( HashMap<String, ArrayList<UserInfo>> listMap, boolean is_search )
    {
        ArrayList<ListItem> items = buildListItems( listMap, is_search );
        CardAdapter adapter = new CardAdapter( getHostContext(), friendListView, items );
        friendListView.setAdapter( adapter );
    }

    @Override
    public void onClick( View v )
    {
        
    }

    @Override
    public void beforeTextChanged( CharSequence s, int start, int count, int after )
    {
    }

    @Override
    public void onTextChanged( CharSequence s, int start, int before, int count )
    {
    }

    @Override
    public void afterTextChanged( Editable s )
    {
        // An empty box hides both buttons, restores the full friend list and hides the keyboard.
        // The clear button also arrives here, because it sets the text to "". Any text shows the
        // clear button and the search button.
        if( searchInput.getText().toString().length() == 0 )
        {
            clearSearchButton.setVisibility( View.INVISIBLE );
            searchButton.setVisibility( View.GONE );
            
            resetList();
            
            KeyboardUtil.hideKeyboard( getContentView() );
        }
        else
        {
            clearSearchButton.setVisibility( View.VISIBLE );
            setSearchHintVisible( true );
        }
    }
    
    /**
     * Returns false after a toast for null or empty input, or for more than 100 characters. For
     * example, 100 characters pass and 101 fail. Whitespace-only text counts as valid.
     */
    private boolean isValidSearch( String keywords )
    {
        // check keywords 1 - 100 chars
        Context context = getHostContext();
        boolean isValid = false;
        
        if( keywords == null || keywords.length() < 1 )
        {
            com.elmetia.tools.AppUtils.showToast( R.string.search_keyword_empty );
        }
        else if( keywords.length() > 100 )
        {
            String format = context.getString( R.string.search_keyword_length_format );
            // The length message receives the bounds 1 and 100 as format arguments.
            String message = String.format( format, 1, 100 );
            com.elmetia.tools.AppUtils.showToast( message );
        }
        else
        {
            isValid = true;
        }
        
        return isValid;
    }

    /**
     * Resets friendLists, then feeds message 0 from one of two sources. One is the constructor's
     * pagination, which is used once. The other is a friends fetch, sent only when the login check
     * passes. If the check fails, nothing is posted and the list stays empty.
     */
    protected void loadData()
    {
        friendLists = new HashMap<String, ArrayList<UserInfo>>();
        if( pagination != null )
        {
            Message msg = getHandler().obtainMessage( 0, pagination );
            msg.sendToTarget();
            pagination = null;
        }
        else if( com.elmetia.core.tabbar.CoreUtils.checkLogin( this ) )
        {
            KTLog.v( "YpMyFirendsPage", "getListData" );
            showLoading();
            
            int request = ContactApi.getFriends( new KTNetRequestListener()
                    {
                        
                        @Override
                        public void onNetRequestComplete( KTNetRequest sender, boolean success, Object responseObject, Object error )
                        {
                            // Responses that arrive after destroy are dropped before they touch
                            // the loading view or the handler.
                            if( isDestroyed() )
                            {
                                return;
                            }
                            
                            hideLoading();
                            Handler handler = getHandler();
                            if ( success )
                            {
                                ContactsResponse response = (ContactsResponse) responseObject;
                            
                                Message msg = handler.obtainMessage( 0, response );
                                handler.sendMessage( msg );
                            }
                            else
                            {
                                // On failure only the error is shown, so no message 0 is posted
                                // and the request step never runs.
                                com.elmetia.core.tabbar.CoreUtils.showError( error );
                            }
                        }
                    } );
            
            addRequestTag( request );
        }
    }
    
    private void resetList()
    {
        refreshAdapter( friendLists, false );
    }

    /**
     * findViews must run first, because bindListeners and the list-building code use the view
     * fields it sets.
     */
    private void initAll()
    {

        findViews();

        reloadData();

        bindListeners();

    }

    /**
     * Fetches friend requests with the fixed arguments 0, 20 and 0L. Each completion, success or
     * not and even after destroy, queues message 4 after 2 ms to hide loading. A success also
     * queues message 2 with the response after 10 ms, so loading is hidden before
     * updateFriendRequests runs.
     */
    private void loadFriendRequests()
    {
        int request = ContactApi.getFriendRequests( 0, 20,
                0L, new KTNetRequestListener()
                {
                    
                    @Override
                    public void onNetRequestComplete( KTNetRequest sender, boolean success, Object responseObject, Object error )
                    {
                        Handler handler = getHandler();
                        handler.sendEmptyMessageDelayed(4, 2);
                        KTLog.v( "YpMyFirendsPage", "get friendrequest complete" );
                        if( isDestroyed() )
                        {
                            return;
                        }
                        
                        if ( success )
                        {
                            KTLog.v( "YpMyFirendsPage", "get friendrequest success" );
                            ContactsResponse response = (ContactsResponse) responseObject;
                            
                            Message msg = handler.obtainMessage( 2, response );
                            handler.sendMessageDelayed( msg, 10 );
                        }
                        else
                        {
                            CoreUtils.showError( error );
                        }
                    }
                } );
        
        addRequestTag( request );
    }

    @Override
    protected void onViewCreated( Context context, View rootView )
    {
        super.onViewCreated( context, rootView );

        // initAll needs the inflated root view, so it runs here and not in the constructor.
        initAll();
    }

    @Override
    public int[] getAdapterViewIds()
    {
        return new int[]{ R.id.friend_list };
    }
    
    /**
     * Caches view references. The search button gets its search label and is then hidden, so it
     * appears only once afterTextChanged sees some text.
     */
    public void findViews()
    {
        friendListView = (ListView) getContentView().findViewById( R.id.friend_list );
        CoreUtils.setupListView( friendListView );
        friendsLayout = (LinearLayout) getContentView().findViewById( R.id.friends_layout );
        
        requestBanner = (RelativeLayout) getContentView().findViewById( R.id.request_banner );
        requestCountView = (TextView) getContentView().findViewById( R.id.request_count );
        
        searchButton = (TextView) getContentView().findViewById( R.id.search_button );
        clearSearchButton = (ImageView) getContentView().findViewById( R.id.clear_search_button );
        searchInput = (EditText) getContentView().findViewById( R.id.search_input );
        setSearchHintVisible( true );
        searchButton.setVisibility( View.GONE );
        
        noFriendsView = (TextView) getContentView().findViewById( R.id.no_friends_view );
        noFriendsView.setVisibility( View.GONE );
        
        bottomLayout = (LinearLayout) getContentView().findViewById(R.id.bottom_layout);
    }
    
    public void reloadData()
    {
        loadData();
    }
    
    /**
     * The banner and the request entry share one listener. It records requestCount as read before
     * opening FriendRequestsPage, so the next unread calculation and the onResume comparison see
     * that value. The search button hides the soft keyboard, validates the text and filters
     * locally.
     */
    public void bindListeners()
    {
        // The cast requires the host context to be an Activity; the listeners use it for the read
        // count, the current focus and the input method service.
        final Activity activity = (Activity) getHostContext();
        View.OnClickListener requestOnClickListener = new View.OnClickListener()
        {
            
            @Override
            public void onClick( View v )
            {
            	Tools.setReadRequestCount(activity,requestCount);
                Intent intent = new Intent();
                pushPage( AppContext.getContext(), new FriendRequestsPage( AppContext.getContext(), intent ) );
            }
        };
        getContentView().findViewById( R.id.request_entry ).setOnClickListener( requestOnClickListener );
        
        requestBanner.setOnClickListener( requestOnClickListener );
        requestBanner.setOnTouchListener( new PressTouchListener() );
        searchButton.setOnClickListener( new View.OnClickListener()
        {
            
            @Override
            public void onClick( View v )
            {
                if( activity.getCurrentFocus() != null )
                {
                    ((InputMethodManager) activity.getSystemService( Context.INPUT_METHOD_SERVICE )).hideSoftInputFromWindow( activity.getCurrentFocus().getWindowToken(),
                            0 );
                }
                
                String str = searchInput.getText().toString();
                if( isValidSearch( str ) )
                {
                    searchFriends( str );
                }
            }
            
        } );
        searchButton.setOnTouchListener( new PressTouchListener() );
        
        clearSearchButton.setOnClickListener( new View.OnClickListener()
        {
            
            @Override
            public void onClick( View v )
            {
                searchInput.setText( "" );
                // Setting empty text triggers afterTextChanged, which restores the full list and
                // hides the keyboard again.
                KeyboardUtil.hideKeyboard( getContentView() );
            }
        } );
        
        searchInput.addTextChangedListener( this );
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.friend_list_page;
    }

    @Override
    protected void onDataUpdated( Event event )
    {
        super.onDataUpdated( event );
        if( event.matches( "com.elmetia.notification.friend.ui.clear.newrequests" ) )
        {
            // A positive event value hides the request entry, and zero or less shows it; in both
            // cases the banner is hidden.
            updateRequestEntryVisibility( event.value > 0 );
        }
        else if ( event.matches( "com.elmetia.newmsgstatus.changed" ) && event.type == 4 &&event.count>0)
        {
        }
    }

    @Override
    public void onDestroy( Context context )
    {
        // The watcher is removed first, because a later text change would call afterTextChanged on
        // the fields set to null below.
        searchInput.removeTextChangedListener( this );

        pagination = null;
        clearSearchButton = null;
        requestGalleryAdapter = null;
        friendRequests = null;
        friendLists = null;
        friendListView = null;
        friendsLayout = null;
        requestBanner = null;
        requestCountView = null;
        searchButton = null;
        searchInput = null;
        // Friend session state is cleared on destroy, as redirectIfNotLoggedIn also does when the
        // host is logged out.
        FriendsSession.clearState();
        super.onDestroy( context );
    }

    @Override
    public void onResume( Context context )
    {
        super.onResume( context );
        
        // A logged-out host is sent to AddFriendsView, and the rest of the resume work is skipped.
        if( redirectIfNotLoggedIn() )
        {
            return;
        }
        
        // With no requests recorded, nothing is compared.
        if( requestCount == 0 )
        {
            return;
        }
        
        // For example, after a banner tap stores 7 as read, a requestCount of 7 matches and no
        // reload happens. If the stored value differs, requestCount takes it and the whole page
        // reloads.
        int newRequestCount = Tools.getReadRequestCount( context );
        if( requestCount != newRequestCount )
        {
            requestCount = newRequestCount;
            reloadData();
        }
    }
    
    /**
     * The argument is true when the event count is above zero, and that hides the entry button.
     */
    private void updateRequestEntryVisibility( boolean isEmpty )
    {
        requestBanner.setVisibility( View.GONE );
        getContentView().findViewById( R.id.request_entry ).setVisibility( isEmpty?View.GONE:View.VISIBLE );
    }

    /**
     * Message codes: 0 carries a friend-list response, 2 a request response, and 4 hides loading.
     * After destroy, messages return false without reaching the base class.
     */
    @Override
    public boolean handleMessage( Message msg )
    {
        if( isDestroyed() )
        {
            return false;
        }
        
        switch( msg.what )
        {
        case 0:
            updateFriendList( (ContactsResponse) msg.obj );
            if ( !FriendsSession.isHostLoggedOut() )
            {
                // Requests are fetched only after the friend list is stored, which is the order
                // updateFriendRequests relies on.
                loadFriendRequests();
            }
            break;
        
        case 2:
            updateFriendRequests( (ContactsResponse) msg.obj );
            break;
        	
        case 4:
            hideLoading();
            break;
        
        default:
            break;
        }
        
        return super.handleMessage( msg );
    }
    
    protected boolean hasFriends()
    {
        boolean ret = false;
        if ( friendLists != null )
        {
            ArrayList<UserInfo> friendsList = friendLists.get( friendListKey );
            if( friendsList != null && ( !friendsList.isEmpty() ) )
            {
                ret = true;
            }
        }
        
        return ret;
    }
    
    protected boolean hasFriendRequests()
    {
        boolean ret = false;
        if( friendRequests != null && ( !friendRequests.isEmpty() ) )
        {
            ret = true;
        }
        
        return ret;
    }
    
    private String getAppName( Context context )
    {
        return (String) context
                .getApplicationContext()
                .getPackageManager()
                .getApplicationLabel(
                        context.getApplicationInfo() );
    }
    
    
    /**
     * Returns true after clearing session state and replacing this page with AddFriendsView; the
     * caller should then stop its own work.
     */
    private boolean redirectIfNotLoggedIn()
    {
        boolean ret = false;
        
        if( FriendsSession.isHostLoggedOut() )
        {
            FriendsSession.clearState();
            getNavigator().replacePage( getHostContext(), new AddFriendsView(
                    AppContext.getContext(), new Intent() ), null, null );
            ret = true;
        }
        return ret;
    }
    
    private boolean isListEmpty()
    {
        // True only when both the friend list and the request list are missing or empty.
        return !hasFriends() && !hasFriendRequests();
    }

    @Override
    public void onItemAction( ListItem item, int actionId, Object data )
    {
        switch( actionId )
        {
        
        // Action 1 passes the item data to CoreUtils.handleAction; every other id is ignored.
        case 1:
            CoreUtils.handleAction( this, data );
            break;
        
        default:
            break;
        }
        
    }

    @Override
    public int[] getClickViewIds()
    {
        // No click view ids are listed for this page.
        return null;
    }
}
