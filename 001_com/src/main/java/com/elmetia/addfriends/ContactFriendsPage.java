/*
 * Reads the device's phone contacts, uploads their numbers, and shows them merged with the matches
 * the server returns, as a searchable list. Nothing loads until contacts access is known. onShow
 * opens a PermissionDialog, whose answer arrives in handleMessage. Either path then reaches
 * setupViews, which binds listView and calls syncContacts. syncContacts reads and uploads on a
 * worker thread, and its callback merges the result into the static contactList and builds a new
 * adapter. Search text filters contactList into searchResults, and each row's actions send an SMS
 * invite or a friend request.
 */
package com.elmetia.addfriends;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kryptanium.event.Event;
import com.kryptanium.event.EventBus;
import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.kryptanium.util.KeyboardUtil;
import com.kryptanium.util.PrefsUtil;
import com.elmetia.cards.ContactRowItem;
import com.elmetia.core.AppContext;
import com.elmetia.core.CardAdapter;
import com.elmetia.core.CountryCodeHelper;
import com.elmetia.core.ListItem;
import com.elmetia.core.tabbar.ActionListener;
import com.elmetia.core.tabbar.BaseListPage;
import com.elmetia.core.tabbar.CoreUtils;
import com.elmetia.core.tabbar.TabbarFactory;
import com.elmetia.friend.net.ContactApi;
import com.elmetia.login.LoginSession;
import com.elmetia.model.AppConstants;
import com.elmetia.model.ContactEntry;
import com.elmetia.model.ContactsResponse;
import com.elmetia.model.UserInfo;
import com.elmetia.open.KTError;
import com.elmetia.profile.PermissionDialog;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.AppUtils;
import com.elmetia.tools.PinyinUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ContactFriendsPage extends BaseListPage implements TextWatcher, ActionListener{

	/**
	 * Static, so it is shared by every instance and outlives the page. Together with needRefresh
	 * it lets a later page reuse the merged list without reading the contacts again.
	 */
	private static ArrayList<UserInfo> contactList = new ArrayList<UserInfo>();
    /**
     * Static like contactList. filterContacts rebuilds it, and it stays null until the first
     * filter that has contacts to search.
     */
    private static ArrayList<UserInfo> searchResults;
    private boolean noMatchShown;
    /**
     * Dial code found by readPhoneContacts. addContact copies it into every JSON entry and
     * ContactEntry, so it must be set before the first addContact call.
     */
    private String regionCode;
    /**
     * Static and shared. It is set false only after a successful merge, so a failed upload makes
     * the next syncContacts try again.
     */
    public static boolean needRefresh = true;
    private ListView listView;
    
    private final int pageSize = 20;
	private final String dataKey = "users";
    
    private ViewGroup searchHeader;
    
    public ContactFriendsPage(Context context, Intent intent) {
    	super(context,intent);
    	EventBus.register(this, "elmetia.notification.core.activity.resume");
	}
    
    /**
     * bindListView must run first, because loadData ends in showContacts, which uses listView.
     */
    private void setupViews() {
		bindListView();
		this.loadData();
	}
    
    
    private void loadData() {
		this.syncContacts();
	}

    /**
     * Runs on a worker thread started by syncContacts. It fills the given empty list and a new
     * JSON array, and returns that array, which is uploaded to matchContacts. The UI thread puts the
     * list in place of contactList once the upload succeeds, so the list shown is never changed
     * off the UI thread.
     */
    private String readPhoneContacts(ArrayList<UserInfo> contactList) {
        JSONArray contactsJson = new JSONArray();
        TelephonyManager tm = (TelephonyManager) getHostContext().getSystemService(Context.TELEPHONY_SERVICE);  
        // When the SIM reports no country, the default locale's country is used to look up the
        // dial code.
        String native_countryCode = tm.getSimCountryIso();
        if(TextUtils.isEmpty(native_countryCode)){
        	native_countryCode = Locale.getDefault().getCountry();
         }
        regionCode = (CountryCodeHelper.findByIso(getHostContext(),native_countryCode).dialCode);
         
        ContentResolver resolver = getHostContext().getContentResolver();
        String[] PHONES_PROJECTION = new String[] {
        Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.NUMBER };
        Uri phoneUri = Phone.CONTENT_URI;
        Cursor phoneCursor = resolver.query(phoneUri, PHONES_PROJECTION, null, null,null);
        // contact id -> [display name, number, number, ...]
        HashMap<String, ArrayList<String>> contacts = new HashMap<String, ArrayList<String>>();
        while (phoneCursor.moveToNext())
        {
          String contactId = phoneCursor.getString(phoneCursor
             .getColumnIndex(Phone.CONTACT_ID));
          String name = phoneCursor.getString(phoneCursor
             .getColumnIndex(Phone.DISPLAY_NAME));
          String number = phoneCursor.getString(phoneCursor
              .getColumnIndex(Phone.NUMBER));
           
          // The first time an id is seen, its list starts with the display name at index 0, and
          // numbers follow from index 1.
          ArrayList<String> contactRows = contacts.get(contactId);
          if(contactRows == null)
        {
          	contactRows = new ArrayList<String>();
          	contactRows.add(name);
          }
          
      // The number is appended only after it has been compared with every entry and none is equal.
      // Appending grows the list, so the next pass lands on the new number, finds it equal and
      // breaks. For [name] and "555", i=0 appends, giving [name,"555"], then i=1 breaks. A
      // repeated "555" breaks at i=1 without adding.
      for(int i=0;i<contactRows.size();i++)
        {
        	if((contactRows.size() == 1)||(!contactRows.get(i).equals(number)))
        		{
        		if(i == contactRows.size()-1)
        		{
        			contactRows.add(number);
        			contacts.put(contactId, contactRows);
        		}
        		}else
        		{
        			break;
        		}
          }
              }
         phoneCursor.close();
         Iterator iter = contacts.entrySet().iterator();
         while (iter.hasNext()) {
        	    Map.Entry entry = (Map.Entry) iter.next();
        	    String key = (String) entry.getKey();
        	    ArrayList<String> val = (ArrayList<String>)entry.getValue();
        	    
        	    // Starts at 1 to skip the display name stored at index 0.
        	    for(int i = 1;i<val.size();i++)
        	      {
        	    	   String str = val.get(i);
        	    	   // numbers in region 86 are reduced to their last 11 digits
        	    	   if(regionCode.equals("86"))
        	    	   {
        	    		   // normalizePhone returns null for numbers it rejects, and addContact
        	    		   // then returns at once, so those numbers are neither uploaded nor
        	    		   // listed.
        	    		   str = normalizePhone(str);
        	    	   }
        	    	   
        	    	   // Checked before each add, so the upload stops growing after 301 entries.
        	    	   // Because the outer loop keeps going, every later contact breaks at its
        	    	   // first number, and the local list stops growing too.
        	    	   if(contactsJson.length() > 300)
        	    	   {
        	    		   break;
        	    	   }
        	    	   
        	    	   try {
        	    		   addContact(contactList, contactsJson, val.get(0), str);
        	    		} catch (JSONException e) {
        	    			e.printStackTrace();
        	    		}
        	      }
         }
        
        sortContacts(contactList);
        return contactsJson.toString();
    }
    
	/**
	 * Strips spaces only and keeps the last 11 characters, returning them only if they start with
	 * "1", and null otherwise. For example, "+86 138 0013 8000" becomes "+8613800138000", whose
	 * last 11 are "13800138000", which is returned. Input shorter than 11 characters gives null.
	 */
	private String normalizePhone(String phoneNumber) {
		String retval = null;
		
		if(phoneNumber.contains(" ")){
			phoneNumber = phoneNumber.replaceAll(" ","");
		}
		
		int len = phoneNumber.length();
		if(len >= 11){
			phoneNumber = phoneNumber.substring(len-11);
			String prefix = ""+phoneNumber.charAt(0);
			if(prefix.equals("1")){
				retval = phoneNumber;
			}
		}
		return retval;
	}
    
    /**
     * Returns without a request when CoreUtils.checkLogin fails. hideLoading runs on both
     * outcomes, and the request tag is added so the page can track the pending call.
     */
    private void requestFriend(final ListItem item,final ContactEntry contact) {
    	if (!CoreUtils.checkLogin(this)) {
			return;
		}
    	showLoading();
    	int requestId = ContactApi.requestFriendship(contact.user.userId,
    			new KTNetRequestListener() {
					
					@Override
					public void onNetRequestComplete(KTNetRequest request, boolean isSucces,
							Object result, Object error) {
						hideLoading();
				    	if (isSucces){
				    		contact.requested = true;
				    		// Marks the row as requested in place, so the list is not rebuilt.
				    		item.updateState(2, 0, contact);
				    		EventBus.post(new Event("com.elmetia.notification.friend.recommend.complete"));
				    	}
				    	else {
				    		CoreUtils.showError(error);
				    	}
					}
				});
    	addRequestTag(requestId);
	}
    
    /**
     * The JSON upload holds each number once, but the list gets an entry for every call with a
     * non-empty number. Two contacts sharing a number therefore both appear locally.
     */
    private void addContact(ArrayList<UserInfo> contactList, JSONArray contactsJson, String contactName,String phoneNumber) throws JSONException {
    	if (TextUtils.isEmpty(phoneNumber)){
    		return;
    	}
    	JSONObject contactJson = new JSONObject();
		if(TextUtils.isEmpty(contactName)){
			contactName = phoneNumber;
		}
		
		// Stays -1 when no uploaded entry has this number yet. The scan covers the whole JSON
		// array on each call.
		int flag = -1;
		for (int i = 0; i < contactsJson.length(); i++) {
			String phone_number = contactsJson.getJSONObject(i).getString("phone_number");
			if(phone_number.equals(phoneNumber)){
				flag = i;
				break;
			}
		}
		// each number is uploaded only once
		if(contactsJson.length() == 0||flag == -1){
			contactJson.put("phone_regioncode",regionCode);
			contactJson.put("phone_number",phoneNumber);
			contactsJson.put(contactJson);
		}
		
		ContactEntry contact = new ContactEntry();
		contact.name = contactName;
		contact.phoneNumber =  phoneNumber;
		contact.phoneRegionCode = regionCode;
		if (contact != null){
			contactList.add(contact);
		}
	}
    
    private void sortContacts(ArrayList<UserInfo> contacts) {
		final Collator collator = Collator.getInstance();
		
		// Each element is cast to ContactEntry, so both local and server lists must hold only
		// ContactEntry objects. Names are ordered by the default locale's Collator.
		Collections.sort(contacts, new Comparator<Object>() {
			public int compare(Object o1, Object o2) {
				return collator.compare(((ContactEntry)o1).name, ((ContactEntry)o2).name);
			}
		});
	}
    
    /**
     * The header is added only if the list has none yet; otherwise it is just made visible.
     * createContentView adds it hidden. Adding it again would put a second search box in the list.
     */
    private void showContacts(ArrayList<ListItem> items,int noMore){
		// Builds a fresh adapter on every call. updateList later edits whatever adapter the list
		// holds.
		CardAdapter adapter = new CardAdapter(getHostContext(), listView, items);
		
		if(listView.getHeaderViewsCount()<=0){
			listView.addHeaderView(searchHeader, null, false);
		}else{
			searchHeader.setVisibility(View.VISIBLE);
		}
		listView.setAdapter(adapter);
	}
    
    /**
     * Uses the searchButton view as a hint. true shows it with the search text, and false hides it
     * with the cancel text. It does nothing if the view is missing.
     */
    private void setEmptyHint(boolean showNoMatch){
	    Context context=getHostContext();
	    TextView hint=(TextView)getContentView().findViewById(ResourceIds.IdRes.searchButton);
	    if(hint!=null){
		    if (showNoMatch){
		    	hint.setText(context.getString(ResourceIds.StringRes.search));
		    	hint.setVisibility(View.VISIBLE);
		    }
		    else {
		    	hint.setText(context.getString(ResourceIds.StringRes.cancel));
		    	hint.setVisibility(View.GONE);
		    }
	    }
	}
    
    /**
     * Both lists are walked from the end, so removing at i does not shift entries not yet visited.
     * A match with friendStatus 1 is dropped from both lists; the server entry only after the walk,
     * so every local copy of its number meets it. Any other match keeps the server entry and gives
     * it the local display name. The result is the sorted server matches followed by the leftover local
     * contacts. This result becomes the new contactList.
     */
    private ArrayList<UserInfo> mergeContacts(ArrayList<UserInfo> contactsFromServer) {
    	ArrayList<UserInfo> ret = new ArrayList<UserInfo>();
    	
		for(int i = contactList.size()-1;i>=0;i--){
			ContactEntry local = (ContactEntry) contactList.get(i);
			for(int j = contactsFromServer.size()-1;j>=0;j--){
				ContactEntry server= (ContactEntry) contactsFromServer.get(j);
				server.fromServer = 1;

				// Numbers match only if the server returns them in exactly the form they were
				// uploaded. For region 86 that is the 11-digit form.
				if(local.phoneNumber.equals(server.phoneNumber)){
					if(server.isFriend == 1){
						contactList.remove(i);
					}else{
						contactList.remove(i);
						server.name = local.name;
						contactsFromServer.set(j, server);
					}
				}
			}
		}
		// Removed here rather than in the walk above, as the existing note explains.
		for(int j = contactsFromServer.size()-1;j>=0;j--){
			if(((ContactEntry) contactsFromServer.get(j)).isFriend == 1){
				contactsFromServer.remove(j);
			}
		}
		sortContacts(contactsFromServer);
		// Local contacts with no server match keep their sorted order from readPhoneContacts.
		for(int i=0;i<contactList.size();i++){
			contactsFromServer.add(contactList.get(i));
		}
		contactList = contactsFromServer;
		return contactList;
	}
    
    private void addSearchListener(View header){
	    EditText search=(EditText)header.findViewById(ResourceIds.IdRes.searchInput);
	    search.addTextChangedListener(this);
	}
	
    /**
     * With an empty contactList it returns early and leaves searchResults as it was. Callers then
     * show the previous results or null.
     */
    private void filterContacts(String text) {
		if(contactList==null || contactList.size()==0){
			return;
		}
		String textContent = text;
		if(searchResults!=null){
			searchResults.clear();
		}
		// Works on a copy, so removing non-matches never touches contactList.
		searchResults = (ArrayList<UserInfo>) contactList.clone();
		for(int i=0;i<searchResults.size();i++){
			String name = ((ContactEntry)searchResults.get(i)).name;
			String phoneNumber = ((ContactEntry)searchResults.get(i)).phoneNumber;
			if(matchesQuery(name,textContent)||phoneNumber.contains(text)){
			}else{
				// i is stepped back because remove shifts the next entry into index i.
				searchResults.remove(i);
				i--;
			}
		}
	}
	
	/**
	 * The query matches if it is a case-insensitive prefix of the name's initials, and otherwise
	 * if it is a substring of the name. When PinyinUtil gives null, the name itself is used. For
	 * example, for name "Anna", the query "an" matches the prefix, "nn" falls back to
	 * "ANNA".contains("NN"), and "annab" is longer, so the substring test is used and fails.
	 */
	private boolean matchesQuery(String name, String textContent) {
		String headChars = PinyinUtil.getInitials(name);
		if(headChars==null){
			headChars = name;
		}
		
		int i = 0;
		// The number of characters compared is the shorter length. When the initials are empty,
		// the loop never runs and the method returns true.
		int indexLength = headChars.length()>textContent.length() ? textContent.length() : headChars.length();
		
		// a query made of the name's leading initials matches; otherwise fall back to a substring test
		while(i<indexLength){
			String charAt = headChars.charAt(i)+"";
			if(!charAt.equalsIgnoreCase(textContent.charAt(i)+"") || textContent.length()>headChars.length()){
				return name.toUpperCase(Locale.ENGLISH).contains(textContent.toUpperCase(Locale.ENGLISH));
			}
			i++;
		}
		return true;
	}
	
	/**
	 * A null list gives an empty item list.
	 */
	private ArrayList<ListItem> toItems(ArrayList<UserInfo> contactList) {
		int count = contactList == null ? 0 : contactList.size();
		ArrayList<ListItem> items = new ArrayList<ListItem>();
		for (int i = 0; i < count; i++) {
			items.add(new ContactRowItem(this, (ContactEntry)contactList.get(i), true));
		}
		return items;
	}
	
	/**
	 * Accepts 1 to 100 characters. A null or empty query shows the empty-query toast, and a longer
	 * one shows the length toast filled with the two bounds.
	 */
	private boolean isValidQuery(String query){
		Context context = getHostContext();
		final int min = 1;
		final int max = 100;
		if(query==null || query.length()<min){
			AppUtils.showToast(ResourceIds.StringRes.queryEmptyError);
			return false;
		}
		else if(query.length()>max){
			AppUtils.showToast(String.format(context.getString(ResourceIds.StringRes.queryLengthError), min,max));
			return false;
		}
		return true;
	}
	
	/**
	 * Replaces the items of the adapter CardAdapter.from gives for listView, without creating a
	 * new one. showContacts must have set an adapter first.
	 */
	private void updateList(ArrayList<ListItem> items){
		CardAdapter adapter = CardAdapter.from(listView);
		adapter.clear();
		adapter.addItems(items);
		adapter.notifyDataSetChanged();
	}

	public void bindListView() {
		listView = (ListView) getContentView().findViewById(ResourceIds.IdRes.listView);
		CoreUtils.setupListView(listView);
	}
    
	/**
	 * When needRefresh is false it only redraws the cached contactList. Otherwise the contacts
	 * query and the upload run off the UI thread, with the loading indicator shown first.
	 */
	protected void syncContacts() {
		if(needRefresh){
			showLoading();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					final ArrayList<UserInfo> phoneContacts = new ArrayList<UserInfo>();
					String contactsJsonStr = readPhoneContacts(phoneContacts);
					int requestId = ContactApi.uploadAddressBook(contactsJsonStr,
							new KTNetRequestListener() {
								
								@Override
								public void onNetRequestComplete(KTNetRequest request,
										boolean isSuccess, Object result, Object error) {
									if (isSuccess){
							    		// The freshly read list becomes contactList only on
							    		// success, so a failed upload leaves any earlier list
							    		// untouched.
							    		contactList = phoneContacts;
							    		ArrayList<UserInfo> contactsFromServer = ((ContactsResponse)result).getList();
							    		ArrayList<UserInfo> contactMergeFromServer = mergeContacts(contactsFromServer);
							    		
							    		showContacts(toItems(contactMergeFromServer), 0);
							    		needRefresh = false;
							    	}
							    	else {
							    		KTError err=(KTError)error;
							    		AppUtils.showToast(err.description);
							    	}
							    	// Runs after both branches, so the loading indicator always
							    	// ends.
							    	hideLoading();
								}
							});
					addRequestTag(requestId);
				}
			}).start();
		}else{
			showContacts(toItems(contactList), 0);
		}
	}

    @Override
    protected View createHeaderView(Context context) {
		// Title bar with the left button enabled and this page as the listener.
		TabbarFactory.BarOptions barOptions = new TabbarFactory.BarOptions();
		barOptions.title = context.getResources().getString(ResourceIds.StringRes.contactFriendsTitle);
		barOptions.leftEnabled=true;
		return TabbarFactory.createActionBar(context, this, barOptions);
    }

	@Override
	protected void onViewCreated(Context context, View content) {
		super.onViewCreated(context, content);
    }
	
	@Override
	protected void onDataUpdated(Event event){
		super.onDataUpdated(event);

		// The resume event registered in the constructor is matched here but triggers nothing.
		if(event.matches("elmetia.notification.core.activity.resume")){
		}
	}

	@Override
	public void onItemAction(ListItem item, int action, Object extra) {
		switch(action){
	    	case 0:{
	    		// invite the contact by SMS
	    		ContactEntry contact = (ContactEntry)extra;
	    		// The SMS text is the invite string formatted with the app key, the create URL and
	    		// the logged-in user's nickname.
	    		String creatrUrl = AppConstants.createUrl;
				String appKey = AppConstants.appKey; 
				String smsText = String.format(AppContext.getContext().getString(ResourceIds.StringRes.smsInviteText), appKey,creatrUrl, LoginSession.currentUser().nickname);

				// ACTION_SENDTO with an smsto: URI opens an SMS app with the number and body
				// filled in, and sends nothing itself.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+contact.phoneNumber));  
				intent.putExtra("sms_body", smsText);  
				AppContext.getContext().startActivity(intent);
	    		break;
	    	}
	    	// Action 1 is a friend request. Any other action code is ignored.
	    	case 1:{
	    		ContactEntry contact=(ContactEntry)extra;
	    		requestFriend(item, contact);
	    		break;
	    	}
	    	default:
	    		break;
    	}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Guards against text events that arrive after the page is destroyed, because the views
		// below would be looked up on a torn-down page.
		if(!isDestroyed()){
			ImageView delete=(ImageView)getContentView().findViewById(ResourceIds.IdRes.clearButton);
			delete.setOnClickListener(this);
			// Empty text hides the clear button and the search hint and shows the full contactList
			// again.
			if(s.toString().length()==0){
			    delete.setVisibility(View.INVISIBLE);
			    TextView hint=(TextView)getContentView().findViewById(ResourceIds.IdRes.searchButton);
			    hint.setVisibility(View.GONE);
			    updateList(toItems(contactList));
			}else{
				// Non-empty text filters live on each change and shows the search button through
				// setEmptyHint(true).
				delete.setVisibility(View.VISIBLE);
				noMatchShown = false;
				setEmptyHint(true);
				filterContacts(s.toString());
				updateList(toItems(searchResults));
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return ResourceIds.LayoutRes.contactFriendsPage;
	}

	@Override
	public void onDestroy(Context context) {
		super.onDestroy(context);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	protected void loadContent() {
	}

	@Override
	public void onShow(final Context context) {
		super.onShow(context);
		
		// ask for contacts access until the user has enabled it
		if(!PrefsUtil.getPreferences(getHostContext()).getBoolean("kt_friend_CONTACTS_IS_ENABLE"+LoginSession.currentUser().userId,false)){
			PermissionDialog.show(getHostContext(),this,ResourceIds.LayoutRes.permissionDialog,ResourceIds.StringRes.contactsPermissionMessage,ResourceIds.StringRes.cancel,ResourceIds.StringRes.allowAccess,getHandler());
		}else{
			setupViews();
		}
	}

	@Override
	protected View createContentView(Context context) {
		View content = super.createContentView(context);
	    ListView list= (ListView)content.findViewById(ResourceIds.IdRes.listView);
	    
	    // The app context must be an Activity here, because its inflater builds the search header.
	    Activity activity =(Activity)AppContext.getContext();
		LayoutInflater inflater = activity.getLayoutInflater();
		searchHeader = (ViewGroup) inflater.inflate(ResourceIds.LayoutRes.searchHeader, null);
		TextView searchButton = (TextView)searchHeader.findViewById(ResourceIds.IdRes.searchButton);
		searchButton.setVisibility(View.GONE);
		searchButton.setOnClickListener(this);
		this.addSearchListener(searchHeader);
		// The header starts hidden, and showContacts makes it visible once a list is shown.
		list.addHeaderView(searchHeader, null, false);
		searchHeader.setVisibility(View.GONE);
	    
		return content;
	}

	@Override
	protected boolean hasMore() {
		return false;
	}

	@Override
	protected boolean canLoadMore() {
		return false;
	}

	@Override
	public int[] getClickViewIds() {
		return new int[] {
				ResourceIds.IdRes.topBarButton
		};
	}

	@Override
	public boolean handleMessage(Message message) {
		// The dialog answers through getHandler. 1 means access was allowed and starts loading,
		// and 2 leaves the page. Every message is still passed on to super.
		switch(message.what){
			// contacts access granted
			case 1: {
				this.setupViews();
				break;
			}
			// contacts access refused
			case 2: {
				exitPage(getHostContext(),null,null);
				break;
			}
	    }
		return super.handleMessage(message);
	}

	@Override
	public void onClick(View view) {
		int viewId=view.getId();
		// An explicit search validates the query and hides the search button. If nothing matches,
		// it only shows a toast and leaves the list as it was.
		if(viewId==ResourceIds.IdRes.searchButton) {
			EditText searchKey=(EditText)getContentView().findViewById(ResourceIds.IdRes.searchInput);
			String query=searchKey.getText().toString();
			if(isValidQuery(query)){
				setEmptyHint(false);
				filterContacts(query);
				if (searchResults == null || searchResults.size() == 0){
					AppUtils.showToast(ResourceIds.StringRes.noSearchResult);
				}
				else {
					updateList(toItems(searchResults));
				}
			}
		}else if(viewId==ResourceIds.IdRes.clearButton) {
			EditText searchKey=(EditText)getContentView().findViewById(ResourceIds.IdRes.searchInput);
			// Clearing the text fires afterTextChanged with an empty string, which restores the
			// full list.
			searchKey.setText("");
			KeyboardUtil.hideKeyboard(getContentView());
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
