/*
 * Game-facing leaderboard calls that hand their arguments unchanged to LeaderboardFacade. Each
 * result returns through a listener that names the leaderboard it concerns, with a
 * KTLeaderboardPaginator page for reads and the score for reports.
 */
package com.elmetia.open;

import com.elmetia.leaderboard.LeaderboardFacade;

/**
 * The game's entry to leaderboards: read the friends' or everyone's ranking, and report a score.
 */
public class KTLeaderboard {

    public interface OnGetFriendsLeaderboardListener {
        void onGetFriendsLeaderboardResult(boolean success, String leaderboardId, KTLeaderboardPaginator paginator, KTError error);
    }

    public interface OnGetLeaderboardListener {
        void onGetLeaderboardResult(boolean success, String leaderboardId, KTLeaderboardPaginator paginator, KTError error);
    }

    public interface OnGetGameLeaderboardListener {
        void onGetGameLeaderboardResult(boolean success, String leaderboardId, KTLeaderboardPaginator paginator, KTError error);
    }

    public interface OnReportScoreListener {
        void onReportScoreResult(boolean success, String leaderboardId, long score, KTError error);
    }

    /**
     * startIndex and count are passed on as given; the returned paginator's hasMore says whether
     * nextCursor is positive and still below total.
     */
    public static void getFriendsLeaderboard(String leaderboardId, int startIndex, int count, OnGetFriendsLeaderboardListener listener) {
        LeaderboardFacade.getFriendsLeaderboard(leaderboardId, startIndex, count, listener);
    }

    public static void getLeaderboard(String leaderboardId, int startIndex, int count, OnGetLeaderboardListener listener) {
        LeaderboardFacade.getLeaderboard(leaderboardId, startIndex, count, listener);
    }

    /**
     * Reports one score for the leaderboard; the listener gets the leaderboard id and score along
     * with the outcome.
     */
    public static void reportScore(String leaderboardId, long score, OnReportScoreListener listener) {
        LeaderboardFacade.reportScore(leaderboardId, score, listener);
    }
}
