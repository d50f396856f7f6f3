package com.elmetia.model;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A user as the session saves it (toJSON) reads back (fromJSON) with the same values.
 */
@RunWith(RobolectricTestRunner.class)
public class UserModelTest {
    @Test
    public void aSavedUserReadsBackTheSame() throws Exception {
        // last_like_date is in seconds and lastLikeDateMillis is that value times 1000, so
        // 1700000000 becomes 1700000000000. friendCount is read from the nested friends.count, and
        // the round trip keeps all three.
        UserModel user = UserModel.parse(new JSONObject(
                "{\"user_id\":\"7\",\"last_like_date\":1700000000,\"friends\":{\"count\":3}}"));
        UserModel saved = UserModel.parse(user.toJSON());
        assertEquals(1700000000L, saved.lastLikeDate);
        assertEquals(1700000000000L, saved.lastLikeDateMillis);
        assertEquals(3, saved.friendCount);
    }
}
