package com.elmetia.leaderboard.api;

import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.elmetia.core.ApiUrls;
import com.elmetia.login.LoginSession;
import com.elmetia.model.RankedUser;
import com.elmetia.net.defaults.NetRequestFactory;
import com.elmetia.parser.response.LeaderboardResponse;

/**
 * Network requests used by the leaderboard module.
 */
public class LeaderboardRequests
{
	/**
	 * Get friends leaderboard data from the "last" endpoint.
	 * 
	 * @param startIndex
	 *            cursor to start from

	 * @param getCount
	 * 
	 * @param listener
	 * 
	 * @return request id
	 */
	public static int requestFriendsLeaderboard(String leaderboardId, int startIndex, int getCount, KTNetRequestListener listener)
	{
		// The leaderboard id, cursor and count are always sent. "user_id" is added only for a
		// logged-in session.
		KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("leaderboard/friends/list/last"), true, listener);
		if (LoginSession.isLoggedIn())
		{
			request.addParameter("user_id", LoginSession.currentUser().userId);
		}
		request.addParameter("leaderboard_id", leaderboardId);
		request.addParameter("cursor", startIndex);
		request.addParameter("count", getCount);
		// Every request here parses the "leaderboards" field of the reply into RankedUser entries.
		request.setSuccessObject(new LeaderboardResponse("leaderboards", RankedUser.class));

		// Returns the id of the sent request.
		return NetRequestFactory.execute(request);
	}

	/**
	 * Method requestUsersLeaderboard.
	 * <p>
	 * This API is deprecated.
	 * 
	 * @param userId
	 *            String
	 * @param leaderboardId
	 *            String
	 * @param pageIndex
	 *            int
	 * @param pageSize
	 *            int
	 * @param listener
	 *            KTNetRequestListener
	 * @return int
	 */
	@Deprecated
	public static int requestUsersLeaderboard(String userId, String leaderboardId, int pageIndex, int pageSize,
			KTNetRequestListener listener)
	{
		KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("leaderboard/users/list/last"), false, listener);
		// The caller's user id is added as given, with no login check.
		request.addParameter("user_id", userId);
		request.addParameter("leaderboard_id", leaderboardId);
		// This endpoint pages with "pageindex" and "pagesize", not with "cursor" and "count".
		request.addParameter("pageindex", pageIndex);
		request.addParameter("pagesize", pageSize);
		request.setSuccessObject(new LeaderboardResponse("leaderboards", RankedUser.class));

		return NetRequestFactory.execute(request);
	}

	/**
	 * Method requestScoreSubmit.
	 * 
	 * @param leaderboardId
	 *            String
	 * @param scores
	 *            String
	 * @param listener
	 *            KTNetRequestListener
	 * @return int
	 */
	public static int requestScoreSubmit(String leaderboardId, String scores, KTNetRequestListener listener)
	{
		KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("leaderboard/score/submit"), true, listener);
		request.addParameter("leaderboard_id", leaderboardId);
		// Scores travel as a string under "scores", so the caller does the conversion.
		request.addParameter("scores", scores);
		// Unlike the list requests, this one sets an explicit HTTP method.
		request.setHttpMethod(KTNetRequest.METHOD_POST);
		request.setSuccessObject(new LeaderboardResponse("leaderboards", RankedUser.class));
		return NetRequestFactory.execute(request);
	}

	/**
	 * Method requestUsersList.
	 * 
	 * @param userId
	 *            userId
	 * @param leaderboardId
	 *            String
	 * @param type
	 *            type
	 * @param startIndex
	 *            int
	 * @param userCount
	 *            int
	 * @param listener
	 *            KTNetRequestListener
	 * @return int
	 */
	public static int requestUsersList(String userId, String leaderboardId, String type, int startIndex, int userCount,
			KTNetRequestListener listener)
	{
		KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("leaderboard/users/list"), false, listener);
		// Optional values are left out entirely when null, not sent empty.
		if (null != userId)
		{
			request.addParameter("user_id", userId);
		}
		request.addParameter("leaderboard_id", leaderboardId);
		if (null != type)
		{
			request.addParameter("type", type);
		}
		// Cursor and count are sent as decimal strings here. The "last" endpoints pass the ints
		// directly.
		request.addParameter("cursor", "" + startIndex);
		request.addParameter("count", "" + userCount);
		request.setSuccessObject(new LeaderboardResponse("leaderboards", RankedUser.class));

		return NetRequestFactory.execute(request);
	}

	/**
	 * get friends leaderboard data
	 * 
	 * @param leaderboardId
	 * @param type
	 * @param startIndex
	 * @param userCount
	 * @param listener
	 * @return request id
	 */
	public static int requestFriendsList(String leaderboardId, String type, String startIndex, String userCount,
			KTNetRequestListener listener)
	{
		KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("leaderboard/friends/list"), true, listener);
		if (LoginSession.isLoggedIn())
		{
			request.addParameter("user_id", LoginSession.currentUser().userId);
		}
		request.addParameter("leaderboard_id", leaderboardId);
		if (null != type)
		{
			request.addParameter("type", type);
		}
		// Cursor and count arrive already formatted as strings by the caller.
		request.addParameter("cursor", startIndex);
		request.addParameter("count", userCount);
		request.setSuccessObject(new LeaderboardResponse("leaderboards", RankedUser.class));
		return NetRequestFactory.execute(request);
	}

	/**
	 * get users leaderboard data from the "last" endpoint, sending the
	 * current user id when logged in.
	 * 
	 * @param leaderboardId
	 * @param startIndex
	 * @param getCount
	 * @param listener
	 * @return request id
	 */
	public static int requestUsersListLast(String leaderboardId, int startIndex, int getCount,
			KTNetRequestListener listener)
	{
		// Uses the same "last" endpoint as requestUsersLeaderboard, but pages by cursor and count
		// and takes the user id from the session.
		KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("leaderboard/users/list/last"), false, listener);
		if (LoginSession.isLoggedIn())
		{
			request.addParameter("user_id", LoginSession.currentUser().userId);
		}
		request.addParameter("leaderboard_id", leaderboardId);
		request.addParameter("cursor", startIndex);
		request.addParameter("count", getCount);
		request.setSuccessObject(new LeaderboardResponse("leaderboards", RankedUser.class));
		return NetRequestFactory.execute(request);
	}

	/**
	 * Get a paged list of users on the specified leaderboard.
	 * 
	 * @param leaderboardId
	 *            leaderboard id
	 * @param type
	 *            list type
	 * @param pageIndex
	 *            page index
	 * @param pageSize
	 *            size of one page
	 * @param listener
	 *            request result listener
	 * @deprecated
	 * @return request id
	 */
	@Deprecated
	public static int requestUsersListPaged(String leaderboardId, String type, String pageIndex, String pageSize,
			KTNetRequestListener listener)
	{
		KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("leaderboard/users/list"), false, listener);
		if (LoginSession.isLoggedIn())
		{
			request.addParameter("user_id", LoginSession.currentUser().userId);
		}
		request.addParameter("leaderboard_id", leaderboardId);
		if (null != type)
		{
			request.addParameter("type", type);
		}
		// Page index and size arrive as strings and are sent unchanged.
		request.addParameter("pageindex", pageIndex);
		request.addParameter("pagesize", pageSize);
		request.setSuccessObject(new LeaderboardResponse("leaderboards", RankedUser.class));
		return NetRequestFactory.execute(request);
	}
}
