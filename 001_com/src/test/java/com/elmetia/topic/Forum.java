package com.elmetia.topic;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elmetia.Community;
import com.elmetia.core.CardAdapter;
import com.elmetia.core.ItemModel;
import com.elmetia.d.api.ForumApi;
import com.elmetia.model.FeedModel;
import com.elmetia.model.ReplyModel;
import com.elmetia.open.KTError;
import com.elmetia.res.R;
import com.kryptanium.net.KTNetRequestListener;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Seeds and reads the stand-in through the program's own ForumApi calls, and reaches topics the
 * way a player does: the topic tab, then a tap on the row.
 */
public class Forum {
    /**
     * Sends one request with the given listener; the int it returns is not used here.
     */
    public interface Call {
        int send(KTNetRequestListener listener);
    }

    /** Sends one call as the logged-in user and waits for its answer. */
    public static Object call(Call call) throws Exception {
        // answer[2] holds the boxed success flag, so it is null until the callback runs and the
        // wait polls only it.
        final Object[] answer = new Object[3];
        call.send((request, success, result, error) -> {
            answer[0] = result;
            answer[1] = error;
            answer[2] = success;
        });
        Community.await("the stand-in's answer", () -> answer[2] != null);
        // On failure, the assertion message carries the server's error description.
        assertTrue(answer[1] == null ? "" : ((KTError) answer[1]).description, (Boolean) answer[2]);
        return answer[0];
    }

    public static long topic(String text, int category) throws Exception {
        JSONObject data = (JSONObject) call(l -> ForumApi.createTopic(text, category, null, l));
        // The server's answer to createTopic lists the new topic first in "topics".
        return data.getJSONArray("topics").getJSONObject(0).getLong("topic_id");
    }

    static void reply(long topicId, String text) throws Exception {
        call(l -> ForumApi.createReply(text, null, topicId, l));
    }

    /** The rows of a list on the top page: topic or reply texts with their like counts. */
    static String rows(int listId) {
        CardAdapter adapter = CardAdapter.from((ListView) Community.find(listId));
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            ItemModel model = adapter.getItem(i).getModel();
            if (model instanceof ReplyModel) {
                out.append(((ReplyModel) model).content).append(" +").append(((ReplyModel) model).likeCount);
            } else {
                out.append(((FeedModel) model).content);
            }
            out.append('|');
        }
        return out.toString();
    }

    /** The view a row of the list on the top page shows, bound to its item as the list binds it. */
    static View row(int listId, int position) {
        ListView list = (ListView) Community.find(listId);
        // A null convertView builds a fresh view bound the way the adapter binds it, so a click
        // goes through the list's own handlers even when the row is off screen.
        return CardAdapter.from(list).getView(position, null, list);
    }

    /** Taps the topic tab, waits for the topic in its list and taps its row. */
    static TopicDetailsPage open(String text) throws Exception {
        ((ViewGroup) Community.cell.findViewById(R.id.tab_bar)).getChildAt(1).performClick();
        Community.await(text + " in the list", () -> rows(R.id.topicList).contains(text + "|"));
        // Since rows() adds one entry per adapter item, the entry's index is the adapter position;
        // a text containing '|' would shift it.
        row(R.id.topicList, Arrays.asList(rows(R.id.topicList).split("\\|")).indexOf(text)).performClick();
        Community.idle();
        return (TopicDetailsPage) Community.top();
    }
}
