/*
 * Shows the user's message box as a paged list of notification cards and handles the actions on
 * each card. On creation the page binds its list view and calls loadContent. On first load that
 * asks for the latest messages, then requestMessages fetches pages of 15 after the cursor
 * lastMsgId. Each page is wrapped into NotificationItemView cards, shown or appended, and its
 * unread messages are reported as read. Card actions go through onItemAction to delete, reward,
 * deeplink, promotion or image requests, and each returned request id is registered with
 * addRequestTag. The header's right action depends on guest mode and login state.
 */
package com.elmetia.messagebox.page;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kryptanium.event.Event;
import com.kryptanium.event.EventBus;
import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.kryptanium.util.KTLog;
import com.kryptanium.util.PrefsUtil;
import com.kryptanium.util.SysUtils;
import com.elmetia.cards.NotificationItemView;
import com.elmetia.core.AppContext;
import com.elmetia.core.CardAdapter;
import com.elmetia.core.CoreFeatures;
import com.elmetia.core.CoreSettings;
import com.elmetia.core.ListItem;
import com.elmetia.core.NetResultHandler;
import com.elmetia.core.NotificationManager;
import com.elmetia.core.api.GameApi;
import com.elmetia.core.tabbar.ActionListener;
import com.elmetia.core.tabbar.ActionRouter;
import com.elmetia.core.tabbar.BaseListPage;
import com.elmetia.core.tabbar.CoreUtils;
import com.elmetia.core.tabbar.TabbarFactory;
import com.elmetia.login.LoginSession;
import com.elmetia.model.AppConstants;
import com.elmetia.model.NoticeContent;
import com.elmetia.model.NotificationModel;
import com.elmetia.model.UserInfo;
import com.elmetia.model.UserModel;
import com.elmetia.open.KTError;
import com.elmetia.open.ElmeTia;
import com.elmetia.open.KTRewardItem;
import com.elmetia.parser.response.MessageListResponse;
import com.elmetia.parser.response.RewardResponse;
import com.elmetia.profile.PermissionDialog;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.AppUtils;
import com.elmetia.ui.settings.AccountSettingsPage;

import java.util.ArrayList;

public class MessageBoxPage extends BaseListPage implements ActionListener
{
	/**
	 * Cursor sent to getMessages. After each successful page it takes the value of
	 * response.lastMessageId. The value 0 makes loadContent first run the latest-messages query,
	 * and onPause sets it back to 0 before reloading.
	 */
	private int						lastMsgId		= 0;

	/**
	 * showMessages clears this flag, and onPause reads it to choose between resetting and
	 * reloading or only closing the refresh header.
	 */
	private boolean					loadingMessages;

	/**
	 * Backing list handed to the CardAdapter on the first page. Later pages are appended to this
	 * same list, so the adapter sees them after notifyDataSetChanged. onDestroy sets it to null.
	 */
	private ArrayList<ListItem>		messages;
	ListView listView;
	View footerView = getHeaderView();
	
	/**
	 * Fetches up to 15 messages after lastMsgId. The callback does nothing once the page is
	 * destroyed, so a late response cannot touch released views.
	 */
	private void requestMessages()
	{
		int requestId = GameApi.getMessages(lastMsgId, 15, new KTNetRequestListener()
		{
			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean success, final Object successObject, Object errorObject)
			{
				if(!isDestroyed())
				{
					MessageListResponse response = null;
					// Taken before showMessages changes the list, so it still holds the count
					// before this page and tells showMessages whether to replace the list or
					// append to it.
					int prevCount = getCurrentCount();
					
					hideLoading();
					
					getPullRefreshView().stopRefresh();
					
					if (success)
					{
						response = (MessageListResponse) successObject;
						if(response != null)
						{
							ArrayList<UserInfo> messages = response.getList();
							
							// The "no messages" label is shown only when this page is empty and
							// the list was empty before it. An empty later page hides the label
							// and keeps the items already shown.
							if ((null == messages || messages.size() == 0) && isEmpty(prevCount))
							{
								TextView emptyView = (TextView) getContentView().findViewById(ResourceIds.IdRes.empty_view);
								emptyView.setVisibility(View.VISIBLE);
								emptyView.setText(ResourceIds.StringRes.no_messages);
							}
							else
							{
								TextView emptyView = (TextView) getContentView().findViewById(ResourceIds.IdRes.empty_view);
								emptyView.setVisibility(View.GONE);
							}
							
							// Integer.parseInt throws NumberFormatException unless the value is a
							// decimal integer string. For example "120" makes the next request ask
							// for messages after id 120.
							lastMsgId = Integer.parseInt(response.lastMessageId);
							ArrayList<ListItem> msgItems = wrapMessages(messages);
							
							showMessages(msgItems, prevCount);
							
							markAsRead(messages);
						}
					}
					else
					{
						KTError error = (KTError) errorObject;
						KTLog.d("YpMsgBoxListPage", "postRequestStoreData failed, errorCode = " + error.code);
						AppUtils.showToast(error.description);
					}
					
					// Runs after both success and failure: on failure the response is null and the
					// second argument is true. The 15 matches the page size requested above.
					onDataLoaded(response, !success, 15);
				}
			}
		});
		
		addRequestTag(requestId);
	}
	
	/**
	 * Casts every UserInfo to NotificationModel, so any other subtype would throw
	 * ClassCastException. A null or empty input gives an empty list.
	 */
	private ArrayList<ListItem> wrapMessages(ArrayList<UserInfo> models)
	{
		int count = models == null ? 0 : models.size();
		ArrayList<ListItem> items = new ArrayList<ListItem>();
		
		for(int i=0; i<count; i++)
		{
			NotificationModel model = (NotificationModel)models.get(i);
			NotificationItemView item = new NotificationItemView(this, model);
			items.add(item);
		}
		
		return items;
	}
	
	/**
	 * Runs only if the login check passes. On success it removes the card from the adapter through
	 * updateItem instead of reloading the page.
	 */
	private void deleteMessage(final ListItem item, final NotificationModel model)
	{
		if(CoreUtils.checkLogin(this))
		{
			showLoading();
			int requestId = GameApi.deleteMessage(model.msgId, new KTNetRequestListener()
			{
				@Override
				public void onNetRequestComplete(KTNetRequest request, boolean success, Object successObject, Object errorObject)
				{
					hideLoading();
					if (success)
					{
						updateItem((NotificationItemView) item);
						AppUtils.showToast(ResourceIds.StringRes.message_deleted);
					}
					else
					{
						CoreUtils.showError(errorObject);
					}
				}
			});
			addRequestTag(requestId);
		}
	}
	
	/**
	 * When startIndex counts as empty, the new list replaces this.messages and gets a fresh
	 * adapter. Otherwise each item is bound to the existing adapter and appended, followed by a
	 * single notifyDataSetChanged.
	 */
	private void showMessages(ArrayList<ListItem> messages, int startIndex)
	{
		loadingMessages = false;
		final ListView messageList = (ListView) getContentView().findViewById(ResourceIds.IdRes.message_list);
		
		CardAdapter adapter = null;
		if (isEmpty(startIndex))
		{
			this.messages = messages;
			adapter = new CardAdapter(getHostContext(), messageList, this.messages);
			messageList.setAdapter(adapter);
		}
		else
		{
			adapter = CardAdapter.from(messageList);
			if(messages != null)
			{
				int count = messages.size();
				for(int i=0; i<count; i++)
				{
					ListItem item = messages.get(i);
					item.setAdapter(adapter);
					this.messages.add(item);
				}
			}
			
			adapter.notifyDataSetChanged();
		}
	}
	
	/** Collect a reward.
	 * 
	 * @param item
	 * 			list item representing this message
	 * 
	 * @param model
	 * 			NotificationModel
	 */
	private void collectReward(final ListItem item, final NotificationModel model)
	{
		// hideLoading is skipped when the page is already destroyed, but the rest of the result is
		// still processed.
		if(CoreUtils.checkLogin(MessageBoxPage.this))
		{
			showLoading();
			GameApi.requestReward(model.msgId, new KTNetRequestListener()
			{
				@Override
				public void onNetRequestComplete(KTNetRequest request, boolean success, final Object successObject, Object errorObject)
				{
					if(!MessageBoxPage.this.isDestroyed())
					{
						hideLoading();
					}
					
					if (success)
					{
						RewardResponse response = (RewardResponse) successObject;
						if(response.isSuccessful())
						{
							item.updateState(1, 0, null);
							
							// Copies each reward out of the response with a cast to KTRewardItem,
							// then passes the list to NotificationManager.
							ArrayList<KTRewardItem> awards = new ArrayList<KTRewardItem>();
							if(response != null)
							{
								for(int j=0; j<response.getRewards().size(); j++)
								{
									awards.add((KTRewardItem) response.getRewards().get(j));
								}
							}
							
							NotificationManager.getInstance().onRewardsReceived(awards);
							
							Context context = MessageBoxPage.this.getHostContext();
							String message = context.getString(ResourceIds.StringRes.reward_received);
							
							// A null click listener means the dialog only informs the user and
							// runs no action on confirm.
							PermissionDialog.showAlertDialog(context, message, ResourceIds.StringRes.confirm, ResourceIds.StringRes.cancel, null, false);
						}
					}
					else
					{
						CoreUtils.showError(errorObject);
					}
								
				}
			});
		}
	}
	
	/** Opens the deeplink of a deeplink message.
	 * 
	 * @param notice
	 * 			notice info
	 */
	public  void openDeeplink(NotificationModel notice)
	{
		// Sends the message id together with a device id from SysUtils. On success the returned
		// deeplink goes to NotificationManager, then the UI is dismissed.
		String msgId = notice.msgId;
		String uuid = SysUtils.generateDeviceId(AppContext.getContext());
		int requestId = GameApi.requestDeeplink(msgId, uuid, new KTNetRequestListener()
		{
			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean success, Object successObject, Object errorObject)
			{
				if (success)
				{
					NoticeContent content = (NoticeContent) successObject;
					NotificationManager.getInstance().handleNoticeContent(content.deeplink);
					
					// Closes the ElmeTia UI once the notice content has been handled.
					ElmeTia.dismiss();
				}
				else
				{
					KTError error = (KTError) errorObject;
					String msg = error.description;
					int errorCode = error.code;
					AppUtils.showToast(msg);
					KTLog.e("YpMsgBoxListPage", "getRewards failed, errorCode = " + errorCode);
				}
			}
		});
		addRequestTag(requestId);
	}

	/**
	 * Builds a string of the ids of messages whose status is "0" and whose id is not null, each id
	 * preceded by a comma. For example, unread ids 7 and 9 give ",7,9".
	 */
	private void markAsRead(ArrayList<UserInfo> messages)
	{
		int sz = messages.size();
		String ids = "";
		
		for(int i=0; i<sz; i++)
		{
			NotificationModel model = (NotificationModel)messages.get(i);
			String status = model.status;
			String  msgId = model.msgId;
			
			if(status != null && msgId != null)
			{
				if( status.equals("0") )
				{
					ids += "," + msgId;
				}
			}
		}
		
		String udid = SysUtils.generateDeviceId(getHostContext());
		String appName = "" + AppConstants.appName;
		
		UserModel user = LoginSession.currentUser();
		String userToken = null;
		
		if(user != null)
		{
			userToken =  user.userToken;
		}
	
		// The read report is sent only when at least one unread id was collected. Its null
		// listener means the result is not handled.
		if(!TextUtils.isEmpty(ids))
		{
			GameApi.readMessages(ids, null);
		}
	}

	public MessageBoxPage(Context context, Intent data)
	{
		super(context, data);
		CoreFeatures.setFlag(1, false);
	}

	@Override
	protected int getLayoutId()
	{
		return ResourceIds.LayoutRes.message_box_page;
	}

	@Override
	public void onClick(View v)
	{
	}
	
	/**
	 * Right action: in guest mode a clear-messages icon, enabled only when allowClearMessages is
	 * set. When logged in, an account icon that opens AccountSettingsPage. Otherwise a login text
	 * that opens the login flow.
	 */
	@Override
	protected View createHeaderView(final Context context)
	{
		TabbarFactory.BarOptions opt = new TabbarFactory.BarOptions();
		
		opt.title = context.getString(ResourceIds.StringRes.message_box_title);
		
		if(CoreSettings.guestMode)
		{
			if(CoreSettings.allowClearMessages)
			{
				opt.rightEnabled = true;
			}
			
			opt.iconRes = ResourceIds.DrawableIds.clear_icon;
			
			View.OnClickListener clearMessages = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					final ListView messageList = (ListView) getContentView().findViewById(ResourceIds.IdRes.message_list);
					
					String message = context.getString(ResourceIds.StringRes.clear_messages_confirm);
					
					// The confirmation is shown only when the list has an adapter holding at least
					// one item. Otherwise the click does nothing.
					if (messageList != null && CardAdapter.from(messageList)  != null && CardAdapter.from(messageList).getCount() > 0)
					{
						PermissionDialog.showAlertDialog(context, message, ResourceIds.StringRes.clear, ResourceIds.StringRes.cancel, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Login is checked again when the user confirms, because the state
								// may have changed while the dialog was open.
								if (CoreUtils.checkLogin(MessageBoxPage.this))
								{
									int requestId = GameApi.emptyMessages(new KTNetRequestListener()
									{
										@Override
										public void onNetRequestComplete(KTNetRequest request, boolean success, Object successObject, Object errorObject)
										{
											if (success)
											{
												// On success the adapter is cleared in place and the
												// empty label shown, with no reload.
												CardAdapter adapter =  CardAdapter.from(messageList);
												
												adapter.clear();
												adapter.notifyDataSetChanged();
												
												TextView noMessages = (TextView) getContentView().findViewById(ResourceIds.IdRes.empty_view);
												noMessages.setVisibility(View.VISIBLE);
												noMessages.setText(ResourceIds.StringRes.no_messages);
											}
											else
											{
												CoreUtils.showError(errorObject);
											}
										}
									});

									MessageBoxPage.this.addRequestTag(requestId);
									// Called right after the request is sent, not in its callback.
									// It hides the footer view, and its return value is not used
									// here.
									MessageBoxPage.this.canLoadMore();
								}
							}
						}, true);
					}
				}
			};
			
			opt.clickListener =  clearMessages;
		}
		else if(LoginSession.isLoggedIn())
		{
			opt.iconRes = ResourceIds.DrawableIds.account_icon;
		
			View.OnClickListener personal = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					AccountSettingsPage page = new AccountSettingsPage(context, null);
					MessageBoxPage.this.openPage(context,page);
				}
			};
			
			opt.clickListener = personal;
		
		}
		else
		{
			opt.text = context.getString(ResourceIds.StringRes.login); 
			
			View.OnClickListener login = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					CoreUtils.showLogin(MessageBoxPage.this);
				}
			};
			
			opt.clickListener = login;
		}
		
		return TabbarFactory.createActionBar(context, this, opt);
	}
	
	@Override
	protected void onViewCreated(Context context, View view)
	{
		super.onViewCreated(context, view);
		
		ActionRouter.route("action-open-msgbox");
		
		// The login-status event is registered only outside guest mode. onDataUpdated answers it
		// by replacing the content view.
		if(!CoreSettings.guestMode)
		{
			EventBus.register(this, "elmetia.notification.account.loginstatuschanged");
		}
		
		
		 listView = (ListView) view.findViewById(ResourceIds.IdRes.message_list);
		
		 // The view from getHeaderView is attached as the list footer, then hidden and collapsed
		 // with a negative top padding equal to its height. hasMore and canLoadMore toggle it
		 // later.
		 listView.addFooterView(getHeaderView());
		getHeaderView().setVisibility(View.GONE);
		getHeaderView().setPadding(0, - getHeaderView().getHeight(), 0,0);
		bindList(listView);
		// The loading indicator shown here is hidden in the requestMessages callback.
		showLoading();
		
		loadContent();
	}
	
	@Override
	protected void onDataUpdated(Event event)
	{
		if("elmetia.notification.account.loginstatuschanged".equals(event.name))
		{
			replaceContentView();
		}
	}
	
	@Override
	public void onItemAction(ListItem item, int action, Object data)
	{
		// data is cast to NotificationModel for every action. Action values not matched below do
		// nothing.
		NotificationModel model = (NotificationModel)data;
		
		switch(action)
		{
			// user
			case 0:
			{
				CoreUtils.openImage(null, null, model.iconUrl);
			}
			break;
			
			// promotion
			case 3:
			{
				// The promotion is reported with no listener, and the URL opens at once without
				// waiting for the result.
				int requestId = GameApi.promoteMessage(model.msgId, null);
				addRequestTag(requestId);
				
				String url = model.downloadUrl;
				AppUtils.openUrl(url);
			}
			break;
			
			// delete
			case 2:
			{
				deleteMessage(item, model);
			}
			break;
			
			// rewards
			case 4:
			{
				collectReward(item, model);
			}
			break;
			
			// deeplink
			case 5:
			{
				openDeeplink(model);
			}
			break;
		}
	}
	
	@Override
	public void onDestroy(Context context)
	{
		CoreFeatures.setFlag(1, false);
		messages = null;
		// Clears NotificationManager's static reward and notice caches when the page is destroyed.
		NotificationManager.rewardCache.clear();
		NotificationManager.noticeCache.clear();
		super.onDestroy(context);
	}
	
	@Override
	protected int[] getClickViewIds()
	{
		return null;
	}
	
	@Override
	protected void loadContent()
	{
		// On first load it reads "kt_query_last_msgid" (default "0") and queries the latest
		// messages. NetResultHandler receives the result whether or not it succeeded, and only
		// then does requestMessages run, so the paged fetch always follows that query.
		if(lastMsgId == 0)
		{
			String lastQueriedId = PrefsUtil.getPreferences(AppContext.getContext()).getString("kt_query_last_msgid", "0");
			
			int requestId = GameApi.getLatestMessages(lastQueriedId, new KTNetRequestListener()
			{
				@Override
				public void onNetRequestComplete(KTNetRequest request, boolean success, Object successObject, Object errorObject)
				{
					NetResultHandler.getInstance().handleResult(success, successObject, errorObject);
					requestMessages();
				}
			});
			addRequestTag(requestId);
		}
		else
		{
			requestMessages();
		}
	}
	
	@Override
	public void onShow(Context context)
	{
		super.onShow(context);
	}

	@Override
	protected boolean hasMore()
	{
		 // Always returns true. As a side effect it shows the footer view with 20 pixels of top
		 // and bottom padding.
		 getHeaderView().setVisibility(View.VISIBLE);
		 getHeaderView().setPadding(0, 20, 0,20);
		 return true;
	}

	@Override
	protected boolean canLoadMore()
	{
		 // Always returns true. As a side effect it hides the footer and collapses it with a
		 // negative top padding equal to its height.
		 getHeaderView().setVisibility(View.GONE);
		 getHeaderView().setPadding(0, -getHeaderView().getHeight(), 0,0);
		return true;
	}
	
	@Override
	public int[] getAdapterViewIds()
	{
		return new int[]{ResourceIds.IdRes.message_list};
	}
	
	@Override
	public void onPause(Context context)
	{
		super.onPause(context);
		
		// Unless loadingMessages is set, pausing resets the cursor to 0 and reloads from the first page.
		// Otherwise only the pull-to-refresh header is closed.
		if(!loadingMessages)
		{
			lastMsgId = 0;
			reload();
		}
		else{
			
			// close the pull-to-refresh header
			getPullRefreshView().stopRefresh();
		}
		
	}
	
	/**
	 * Removes the card from the list's adapter and refreshes it. It does nothing when the list
	 * view is not found.
	 */
	public void updateItem(NotificationItemView item)
	{
		
		ListView messageList = (ListView) getContentView().findViewById(ResourceIds.IdRes.message_list);
		if(messageList != null)
		{
			CardAdapter adapter = CardAdapter.from(messageList);
			adapter.removeItem(item);
			adapter.notifyDataSetChanged();
		}
	}
}
