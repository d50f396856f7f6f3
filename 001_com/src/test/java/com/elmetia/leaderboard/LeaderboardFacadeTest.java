/*
 * Reports two scores to the "stars" leaderboard from two registered accounts, reads the game
 * leaderboard one entry per page and then the friends leaderboard, checking rank, nickname and
 * score. Every callback writes its reply into one shared result slot. Each helper clears that slot
 * before sending and await polls until it is filled, so requests run one at a time. The second
 * test sends page requests with a null listener, first while logged out and then with the server
 * stopped, and passes if nothing throws.
 */
package com.elmetia.leaderboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elmetia.Community;
import com.elmetia.open.KTLeaderboard;
import com.elmetia.open.KTLeaderboardPaginator;
import com.elmetia.open.KTUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game reports two players' scores through KTLeaderboard, then reads the game leaderboard page
 * by page, best first, and the friends leaderboard, which holds only the player's own score.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardFacadeTest {
    /**
     * One-element holder that the callbacks write into, since a lambda cannot assign a local; null
     * means no reply yet.
     */
    private final Object[] result = new Object[1];

    @After
    public void tearDown() {
        Community.close();
    }

    @Test
    public void reportedScoresAreRankedInPages() throws Exception {
        Community.open();
        Community.register("ann", "pw1");
        report(700);
        // Registering again switches the session to this account, so the next report is filed
        // under it and the friends leaderboard later holds only this account.
        String bob = Community.register("bob", "pw1").getUserId();
        report(1500);

        // With a page size of 1, the first page holds the top score (1500, rank 1), a total of 2
        // and more to come; its next cursor leads to rank 2.
        KTLeaderboardPaginator first = game(0);
        assertEquals(2, first.getTotal());
        assertTrue(first.hasMore());
        assertRanked(first.getUsers().get(0), 1, "bob", "1500");
        KTLeaderboardPaginator second = game(first.getNextCursor());
        assertFalse(second.hasMore());
        assertRanked(second.getUsers().get(0), 2, "ann", "700");

        // Cleared so that await cannot return the previous page's paginator.
        result[0] = null;
        KTLeaderboard.getFriendsLeaderboard("stars", 0, 10, (success, id, paginator, error) -> result[0] = paginator);
        KTLeaderboardPaginator friends = (KTLeaderboardPaginator) await();
        assertEquals(1, friends.getTotal());
        assertEquals(bob, friends.getUsers().get(0).getUserId());
        assertEquals(1, friends.getUsers().get(0).getRank());
    }

    @Test
    public void aFailedPageWithoutAListenerIsDropped() throws Exception {
        Community.open();
        // Logged out, the friends page is refused; with the server gone, the game page fails.
        LeaderboardFacade.getFriendsLeaderboardPage("stars", 0, 10, null);
        Community.idle();
        Community.server.stop();
        LeaderboardFacade.getGameLeaderboardPage("stars", 0, 10, null);
        Community.idle();
        // Brings a server back before tearDown closes the community.
        Community.serve();
    }

    private void report(long score) throws Exception {
        result[0] = null;
        // The callback stores the success flag, so await returns a Boolean and the assert compares
        // it with true.
        KTLeaderboard.reportScore("stars", score, (success, id, s, error) -> result[0] = success);
        assertEquals(true, await());
    }

    private KTLeaderboardPaginator game(int cursor) throws Exception {
        result[0] = null;
        KTLeaderboard.getLeaderboard("stars", cursor, 1, (success, id, paginator, error) -> result[0] = paginator);
        KTLeaderboardPaginator page = (KTLeaderboardPaginator) await();
        // Every page requested with size 1 must hold exactly one user.
        assertEquals(1, page.getUsers().size());
        return page;
    }

    private Object await() throws Exception {
        Community.await("leaderboard reply", () -> result[0] != null);
        return result[0];
    }

    private static void assertRanked(KTUser user, long rank, String nickname, String score) {
        assertEquals(rank, user.getRank());
        assertEquals(nickname, user.getNickname());
        assertEquals(score, user.getScore());
    }
}
