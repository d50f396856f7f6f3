package com.elmetia.open;

import java.util.ArrayList;

/**
 * One page of a leaderboard: its users with score and rank, the total and the next cursor.
 */
public class KTLeaderboardPaginator {
    private final ArrayList<KTUser> users;
    private final int total;
    private final int nextCursor;

    public KTLeaderboardPaginator(ArrayList<KTUser> users, int total, int nextCursor) {
        this.users = users;
        this.total = total;
        this.nextCursor = nextCursor;
    }

    public ArrayList<KTUser> getUsers() {
        return users;
    }

    public int getTotal() {
        return total;
    }

    public int getNextCursor() {
        return nextCursor;
    }

    public boolean hasMore() {
        // A cursor of 0 or less, or at or past total, ends the list: with total 50, cursor 20 has
        // more, while 50 or 0 has none.
        return nextCursor > 0 && nextCursor < total;
    }
}
