/*
 * A leaderboard page parsed like the other list replies, then turned for the game into a
 * KTLeaderboardPaginator.
 */
package com.elmetia.parser.response;

import com.elmetia.model.ContactsResponse;
import com.elmetia.model.RankedUser;
import com.elmetia.model.UserInfo;
import com.elmetia.open.KTLeaderboardPaginator;
import com.elmetia.open.KTUser;

import java.util.ArrayList;

/**
 * A page of a leaderboard; the game gets it as a KTLeaderboardPaginator.
 */
public class LeaderboardResponse extends ContactsResponse {

    public LeaderboardResponse(String arrayKey, Class clazz) {
        super(arrayKey, clazz);
    }

    public KTLeaderboardPaginator getPaginator() {
        ArrayList<KTUser> users = new ArrayList<KTUser>();
        // With no list the paginator gets an empty user list, not null.
        if (list != null) {
            for (UserInfo item : list) {
                // Every entry is cast to RankedUser, so the constructor's class must produce
                // RankedUser items or this throws ClassCastException.
                users.add(((RankedUser) item).toKTUser());
            }
        }
        return new KTLeaderboardPaginator(users, total, nextCursor);
    }
}
