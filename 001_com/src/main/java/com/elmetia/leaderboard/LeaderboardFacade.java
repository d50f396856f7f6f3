package com.elmetia.leaderboard;

import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.elmetia.analytics.Analytics;
import com.elmetia.core.AppContext;
import com.elmetia.leaderboard.api.LeaderboardRequests;
import com.elmetia.login.LoginSession;
import com.elmetia.open.KTError;
import com.elmetia.open.KTLeaderboard;
import com.elmetia.open.KTLeaderboardPaginator;
import com.elmetia.parser.response.LeaderboardResponse;

/**
 * Public entry points for leaderboard operations:<br>
 * friends leaderboards, game leaderboards and score reporting.
 */
public class LeaderboardFacade
{
	/** Get the friends leaderboard of the specified leaderboard.
	 * 
	 * @param leaderboardId
	 * 			leaderboard identifier
	 * @param startIndex
	 * 			cursor to start from
	 * @param getCount
	 * 			number of users to get
	 * @param listener
	 * 			callback listener
	 */
	public static final void getFriendsLeaderboard(final String leaderboardId, int startIndex, int getCount, final KTLeaderboard.OnGetFriendsLeaderboardListener listener)
	{
		// Access is counted when the request is issued, whether or not it later succeeds.
		Analytics.trackLeaderboardAccess(AppContext.getContext());
		
		// Paging here is cursor based. startIndex is sent as "cursor" and getCount as "count" to
		// the friends "last" endpoint.
		LeaderboardRequests.requestFriendsLeaderboard(leaderboardId, startIndex, getCount, new KTNetRequestListener()
		{
			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean success, Object successObject, Object errorObject)
			{
				// On success the listener gets the parsed paginator and a null error. On failure
				// it gets a null paginator and the KTError. A null listener drops the result, but
				// the request is still sent.
				if(success)
				{
					if(listener != null)
					{
						LeaderboardResponse response = (LeaderboardResponse) successObject;
						listener.onGetFriendsLeaderboardResult(success, leaderboardId, response.getPaginator(), null);
					}					
				}
				else
				{
					if(listener != null)
					{
						listener.onGetFriendsLeaderboardResult(success, leaderboardId, null, (KTError) errorObject);						
					}
				}
			}
		});
	}

	/** Get the specified leaderboard information, page by page.
	 */	
	public static void getLeaderboard(final String leaderboardId, int startIndex, int getCount, final KTLeaderboard.OnGetLeaderboardListener listener)
	{
		Analytics.trackLeaderboardAccess(AppContext.getContext());
		
		// The user id is only sent for a logged-in session, because requestUsersList leaves out
		// "user_id" when it is null.
		String userId = LoginSession.isLoggedIn() ? LoginSession.currentUser().userId : null;
		
		// A null type leaves the "type" parameter out of the request.
		LeaderboardRequests.requestUsersList(userId, leaderboardId, null, startIndex, getCount, new KTNetRequestListener()
		{
			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean success, Object successObject, Object errorObject)
			{
				if(success)
				{
					if(listener != null)
					{
						LeaderboardResponse response = (LeaderboardResponse) successObject;
						listener.onGetLeaderboardResult(success, leaderboardId, response.getPaginator(), null);
					}					
				}
				else
				{
					if(listener != null)
					{
						listener.onGetLeaderboardResult(success, leaderboardId, null, (KTError) errorObject);						
					}
				}
			}
		});
	}

	/** Get a game leaderboard.
	 * <p>
	 * Note: This API is deprecated.
	 * 
	 * @param leaderboardId
	 * @param startIndex
	 * @param getCount
	 * @param listener
	 * @deprecated
	 */
	@Deprecated
	public static final void getGameLeaderboard(final String leaderboardId, int startIndex, int getCount, final KTLeaderboard.OnGetGameLeaderboardListener listener)
	{
		Analytics.trackLeaderboardAccess(AppContext.getContext());
		
		// Pages with page index and page size on the users "last" endpoint, not with cursor and
		// count.
		LeaderboardRequests.requestUsersLeaderboard(LoginSession.currentUser().userId, leaderboardId, startIndex, getCount, new KTNetRequestListener()
		{
			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean success, Object successObject, Object errorObject)
			{
				if(success)
				{
					if(listener != null)
					{
						LeaderboardResponse response = (LeaderboardResponse) successObject;
						listener.onGetGameLeaderboardResult(success, leaderboardId, response.getPaginator(), null);
					}					
				}
				else
				{
					if(listener != null)
					{
						listener.onGetGameLeaderboardResult(success, leaderboardId, null, (KTError) errorObject);						
					}
				}
			}
		});
	}
	
	/** Get a paged list of friends on the specified leaderboard.
	 * 
	 * @param leaderboardId
	 * 			leaderboard identifier
	 * @param pageindex
	 * 			cursor to start from
	 * @param pagesize
	 * 			number of users to get
	 * @param listener
	 * 			callback listener
	 */
	public static void getFriendsLeaderboardPage(final String leaderboardId, int pageindex, int pagesize, final KTLeaderboard.OnGetFriendsLeaderboardListener listener)
	{
		Analytics.trackLeaderboardAccess(AppContext.getContext());
		
		// The request API takes strings, so page index and size are formatted in decimal, e.g. 2
		// and 20 become "2" and "20". A null type leaves out "type".
		LeaderboardRequests.requestFriendsList(leaderboardId, null, "" + pageindex, "" + pagesize, new KTNetRequestListener()
		{
			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean success, Object successObject, Object errorObject)
			{
				if(success)
				{
					if(listener != null)
					{
						LeaderboardResponse listModel = (LeaderboardResponse) successObject;
						KTLeaderboardPaginator paginator = listModel.getPaginator();
						listener.onGetFriendsLeaderboardResult(success, leaderboardId, paginator, null);
					}
				}
				else if(listener != null)
				{
					listener.onGetFriendsLeaderboardResult(success, leaderboardId, null, (KTError) errorObject);
				}
			}
		});
	}
	
	/** Get a paged list of users on the specified game leaderboard.
	 * 
	 * @param leaderboardId
	 * 			leaderboard identifier
	 * 
	 * @param startIndex
	 * 			page index
	 * 
	 * @param getCount
	 * 			page size
	 *    
	 * @param listener
	 * 			callback listener
	 */
	public static void getGameLeaderboardPage(final String leaderboardId, int startIndex, int getCount, final KTLeaderboard.OnGetGameLeaderboardListener listener)
	{
		Analytics.trackLeaderboardAccess(AppContext.getContext());
		
		// Uses the same string formatting as the friends page. The result flag is passed as a
		// literal true or false.
		LeaderboardRequests.requestUsersListPaged(leaderboardId, null, "" + startIndex, "" + getCount, new KTNetRequestListener()
		{
			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean success, Object successObject, Object errorObject)
			{
				if(success)
				{
					if(listener != null)
					{
						LeaderboardResponse listModel = (LeaderboardResponse) successObject;
						KTLeaderboardPaginator paginator = listModel.getPaginator();
						listener.onGetGameLeaderboardResult(true, leaderboardId, paginator, null);
					}
				}
				else if(listener != null)
				{
					listener.onGetGameLeaderboardResult(false, leaderboardId, null, (KTError) errorObject);
				}
			}
		});
	}

	/**
	 * Get a leaderboard from the users list, sending the current user id when logged in.
	 * @param leaderboardId
	 * @param startIndex
	 * @param getCount
	 * @param listener
	 */
	public static final void getLeaderboardPage(final String leaderboardId, int startIndex, int getCount, final KTLeaderboard.OnGetLeaderboardListener listener){
		Analytics.trackLeaderboardAccess(AppContext.getContext());
		
		// Sends cursor and count to the users "last" endpoint, adding the user id only when logged
		// in.
		LeaderboardRequests.requestUsersListLast(leaderboardId, startIndex, getCount, new KTNetRequestListener()
		{
			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean success, Object successObject, Object errorObject)
			{
				if(success)
				{
					if(listener != null)
					{
						LeaderboardResponse response = (LeaderboardResponse) successObject;
						listener.onGetLeaderboardResult(success, leaderboardId, response.getPaginator(), null);
					}					
				}
				else
				{
					if(listener != null)
					{
						listener.onGetLeaderboardResult(success, leaderboardId, null, (KTError) errorObject);						
					}
				}
			}
		});
	}

	/** Report a new score.
	 * 
	 * @param leaderboardId
	 * 				target leaderboard identifier
	 * 
	 * @param score
	 * 				the score to report
	 * 
	 * @param listener
	 * 				a OnReportScoreListener listener
	 */
	public static void reportScore(final String leaderboardId, final long score, final KTLeaderboard.OnReportScoreListener listener)
	{
		// The score goes out as its decimal string, e.g. 1500 becomes "1500", so the full long
		// range is kept.
		LeaderboardRequests.requestScoreSubmit(leaderboardId, String.valueOf(score), new KTNetRequestListener()
		{
			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean success, Object successObject, Object errorObject)
			{
				if(success)
				{
					// Unlike the read calls, access is counted here only after the submit
					// succeeds.
					Analytics.trackLeaderboardAccess(AppContext.getContext());
					
					listener.onReportScoreResult(success, leaderboardId, score, null);
				}
				else
				{
					listener.onReportScoreResult(success, leaderboardId, score, (KTError) errorObject);
				}
			}
		});
	}
}
