/*
 * Tests TopicDetailsPage and PublishReplyPage as reached through Forum.open. setUp creates one
 * account with a topic and one reply, then registers a second account that every test acts as. The
 * tests cover reply paging at ten per page, posting a reply, a picture removed before sending,
 * likes, reports and deletes. They compare Forum.rows strings of "content +likes|" with what
 * ForumApi reads back from the server. confirm checks the message of the dialog on top and accepts
 * it.
 */
package com.elmetia.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.Community;
import com.elmetia.activity.GetPhotoActivity;
import com.elmetia.d.api.ForumApi;
import com.elmetia.model.ContactsResponse;
import com.elmetia.model.FeedModel;
import com.elmetia.model.ItemWrapper;
import com.elmetia.model.ReplyModel;
import com.elmetia.res.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * A topic's page as a player reaches it from the topic tab: the topic with its replies, and the
 * reply, like, report and delete actions on both, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailsPageTest {
    /**
     * Id of the first account's topic, used to seed replies and to read them back from the server.
     */
    private long aliceTopic;

    @Before
    public void setUp() throws Exception {
        Community.open();
        Community.register("alice@example.com", "secret1");
        aliceTopic = Forum.topic("Alice's topic", 1);
        Forum.reply(aliceTopic, "Alice's reply");
        // Registering switches the session, so the tests act as someone other than the topic's
        // author.
        Community.register("bob@example.com", "secret1");
    }

    @After
    public void tearDown() {
        Community.close();
    }

    /** Confirms the dialog on top, after checking its message. */
    static void confirm(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_positive).performClick();
        // Idling lets the confirmed action run before the caller checks toasts or rows.
        Community.idle();
    }

    @Test
    public void readsTheTopicAndItsRepliesTenAPage() throws Exception {
        // Eleven more replies make 12, so the first page of ten leaves two for the next page.
        for (int i = 2; i <= 12; i++) {
            Forum.reply(aliceTopic, "Reply " + i);
        }
        Forum.open("Alice's topic");
        String screen = Community.screen();
        assertTrue(screen, screen.contains("Topic\nalice@example.com\n"));
        assertTrue(screen, screen.contains("Alice's topic"));
        // Rows end with "|", and String.split drops the trailing empty string, so ten rows split
        // into exactly 10 parts.
        Community.await("the first ten replies", () -> Forum.rows(R.id.reply_list).split("\\|").length == 10);
        assertTrue(Forum.rows(R.id.reply_list).startsWith("Alice's reply +0|Reply 2 +0|"));
        // Scrolling to the end of the list loads the next page.
        ListView list = (ListView) Community.find(R.id.reply_list);
        // Selecting the last row reaches the end of the list, which loads the next page.
        list.setSelection(list.getCount() - 1);
        Community.await("the last two replies", () -> Forum.rows(R.id.reply_list).endsWith("|Reply 11 +0|Reply 12 +0|"));
        assertEquals(12, Forum.rows(R.id.reply_list).split("\\|").length);
    }

    @Test
    public void repliesToATopic() throws Exception {
        Forum.open("Alice's topic");
        Community.click(R.id.topic_details_reply_btn);
        assertTrue(Community.top() instanceof PublishReplyPage);
        Community.click(R.id.action_bar_right);
        // An empty reply is refused with a toast, and the publish page stays open.
        assertEquals("Please enter a reply", Community.toast());
        Community.type(R.id.reply_input, "Bob's reply");
        Community.click(R.id.action_bar_right);

        assertTrue(Community.top() instanceof TopicDetailsPage);
        Community.await("the reply", () -> Forum.rows(R.id.reply_list).equals("Alice's reply +0|Bob's reply +0|"));
        assertEquals("bob@example.com", ((TextView) Forum.row(R.id.reply_list, 1).findViewById(R.id.topicTitle)).getText().toString());
        assertEquals("Bob's reply", ((TextView) Forum.row(R.id.reply_list, 1).findViewById(R.id.topicContent)).getText().toString());
        Community.click(R.id.action_bar_left);
        // Back on the topic list, the row shows 0 likes and 2 replies: the seeded reply and the
        // new one.
        Community.await("the topic's reply count", () -> Community.screen().contains("Alice's topic\n0 likes, 2 replies"));
    }

    @Test
    public void aPictureRemovedRightAfterPickingIsNotSent() throws Exception {
        Forum.open("Alice's topic");
        Community.click(R.id.topic_details_reply_btn);
        Community.click(R.id.reply_add_image);
        // Advances the main looper by 200 ms so that delayed work runs and the picker intent has
        // been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The reply page's started intent builds GetPhotoActivity; that activity starts its own
        // activity, whose result is then fed back with the photo's file Uri.
        GetPhotoActivity picker = Robolectric.buildActivity(GetPhotoActivity.class,
                shadowOf(Community.cell).getNextStartedActivity()).setup().get();
        File photo = File.createTempFile("reply", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 600 by 600 PNG is written as the picked picture.
            Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // Removed at once, while the picture may still be encoding.
        Community.click(R.id.attachment_delete);
        // The add-image button shows again once the attachment is removed.
        assertEquals(View.VISIBLE, Community.find(R.id.reply_add_image).getVisibility());
        Community.type(R.id.reply_input, "Bob's reply");
        Community.click(R.id.action_bar_right);
        Community.await("the reply", () -> Community.top() instanceof TopicDetailsPage);
        ContactsResponse replies = (ContactsResponse) Forum.call(l -> ForumApi.getReplyList(aliceTopic, 0, 10, 0, 0, 0, l));
        // Index 1 is the new reply after the seeded one, and it must carry no images.
        assertEquals(0, ((ReplyModel) replies.getList().get(1)).images.size());
    }

    @Test
    public void afterAReplyLoadMoreShowsTheRestOfTheReplies() throws Exception {
        // Ten more replies make 11 existing ones, and the reply posted below is the twelfth.
        for (int i = 2; i <= 11; i++) {
            Forum.reply(aliceTopic, "Reply " + i);
        }
        Forum.open("Alice's topic");
        Community.click(R.id.topic_details_reply_btn);
        Community.type(R.id.reply_input, "Bob's reply");
        Community.click(R.id.action_bar_right);
        // After posting, only the first ten show; the new reply sits on the next page.
        Community.await("the first ten replies", () -> Forum.rows(R.id.reply_list).split("\\|").length == 10);
        ListView list = (ListView) Community.find(R.id.reply_list);
        list.setSelection(list.getCount() - 1);
        Community.await("the last two replies", () -> Forum.rows(R.id.reply_list).endsWith("|Reply 11 +0|Bob's reply +0|"));
    }

    @Test
    public void likesATopicAndAReplyButNotOwnReply() throws Exception {
        Forum.reply(aliceTopic, "Bob's reply");
        Forum.open("Alice's topic");
        Community.await("the replies", () -> Forum.rows(R.id.reply_list).equals("Alice's reply +0|Bob's reply +0|"));
        Community.click(R.id.profileThirdAction);
        assertEquals("Liked", Community.toast());
        assertEquals("1", ((TextView) Community.find(R.id.profileCount)).getText().toString());
        Forum.row(R.id.reply_list, 0).findViewById(R.id.topicOwnerActionSecondary).performClick();
        Community.idle();
        assertEquals("Liked", Community.toast());
        Forum.row(R.id.reply_list, 1).findViewById(R.id.topicOwnerActionSecondary).performClick();
        Community.idle();
        assertEquals("You cannot like your own reply", Community.toast());
        // The topic's like and the first reply's like counted, but the like on the acting
        // account's own reply did not.
        assertEquals("Alice's reply +1|Bob's reply +0|", Forum.rows(R.id.reply_list));

        // The stand-in holds the likes.
        ContactsResponse topics = (ContactsResponse) Forum.call(l -> ForumApi.getTopicList(1, 0, 15, 0, l));
        // The server must hold the topic's like as well as the reply's.
        assertEquals(1, ((FeedModel) ((ItemWrapper) topics.getList().get(0)).content).likeCount);
        ContactsResponse replies = (ContactsResponse) Forum.call(l -> ForumApi.getReplyList(aliceTopic, 0, 10, 0, 0, 0, l));
        assertEquals(1, ((ReplyModel) replies.getList().get(0)).likeCount);
    }

    @Test
    public void reportsAnothersTopicAndReply() throws Exception {
        Forum.open("Alice's topic");
        Community.await("the reply", () -> Forum.rows(R.id.reply_list).equals("Alice's reply +0|"));
        Community.click(R.id.profilePrimaryAction);
        confirm("Report this topic?");
        assertEquals("Reported", Community.toast());
        Forum.row(R.id.reply_list, 0).findViewById(R.id.topicGuestAction).performClick();
        confirm("Report this reply?");
        assertEquals("Reported", Community.toast());
    }

    @Test
    public void deletesOwnReplyAndTopic() throws Exception {
        long bobTopic = Forum.topic("Bob's topic", 1);
        Forum.reply(bobTopic, "Bob's reply");
        Forum.open("Bob's topic");
        Community.await("the reply", () -> Forum.rows(R.id.reply_list).equals("Bob's reply +0|"));
        // Toast count is taken first so the test can check that the delete shows exactly one
        // toast.
        int toasts = ShadowToast.shownToastCount();
        Forum.row(R.id.reply_list, 0).findViewById(R.id.topicOwnerActionPrimary).performClick();
        confirm("Delete this reply?");
        assertEquals("", Forum.rows(R.id.reply_list));
        assertEquals("Deleted", Community.toast());
        assertEquals(1, ShadowToast.shownToastCount() - toasts);
        ContactsResponse replies = (ContactsResponse) Forum.call(l -> ForumApi.getReplyList(bobTopic, 0, 10, 0, 0, 0, l));
        assertEquals(0, replies.getList().size());

        Community.click(R.id.profileSecondaryAction);
        confirm("Delete this topic?");
        assertEquals("Deleted", Community.toast());
        assertTrue(Community.top() instanceof TopicMainPage);
        // After the topic is deleted, the page returns to TopicMainPage and the list holds only
        // the other topic.
        Community.await("the list without the topic", () -> Forum.rows(R.id.topicList).equals("Alice's topic|"));
    }

    @Test
    public void leavesWhileAReplyIsBeingDeleted() throws Exception {
        Forum.reply(aliceTopic, "Bob's reply");
        Forum.open("Alice's topic");
        Community.await("the replies", () -> Forum.rows(R.id.reply_list).equals("Alice's reply +0|Bob's reply +0|"));
        Forum.row(R.id.reply_list, 1).findViewById(R.id.topicOwnerActionPrimary).performClick();
        // Confirmed without idling, so leaving the page happens before the delete's answer
        // arrives.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // Back before the stand-in answers.
        Community.click(R.id.action_bar_left);
        assertTrue(Community.top() instanceof TopicMainPage);
    }
}
