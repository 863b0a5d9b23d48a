/*
 * Tests FeedbackActivity opened for poll "poll-42" from the big widget. The send button is enabled
 * only while the text is not empty. Sending records a POLLUX-NREVIEW event with the text and the
 * poll id and flips the view flipper to its second child. The last test runs the poll flow against
 * PortalServer: the fetched poll documents are saved and a "no" answer opens FeedbackActivity for
 * the poll. The stored vote is then posted to /sps/poll/votes and cleared.
 */
package com.ixvoza.smhs.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.ixvoza.lib.sec.SecLibState;
import com.ixvoza.lib.sec.persistence.datatypes.PersistedEvent;
import com.ixvoza.smhs.DiscoverApplication;
import com.ixvoza.smhs.R;
import com.ixvoza.smhs.database.SettingsStore;
import com.ixvoza.smhs.e.request.AppSettings;
import com.ixvoza.smhs.event.SmapiManager;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.poll.HomeDocument;
import com.ixvoza.smhs.poll.MyNextItem;
import com.ixvoza.smhs.poll.PollManager;
import com.ixvoza.stubs.PortalServer;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private DiscoverApplication app;

    @Before
    public void setUp() throws Exception {
        app = (DiscoverApplication) RuntimeEnvironment.getApplication();
        SecLibState.reset();
        // Reset and init come before each test, so the event checks read only events logged in
        // that test.
        SmapiManager.init(app);
    }

    private FeedbackActivity open() {
        Intent intent = new Intent(app, FeedbackActivity.class)
                .putExtra("viewtype", "WIDGET_BIG").putExtra("extra_pollId", "poll-42");
        // setup() takes the activity through create, start and resume, so its views can be found.
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }

    @Test
    public void emptyFeedbackCannotBeSent() {
        FeedbackActivity activity = open();
        EditText text = activity.findViewById(R.id.edit_msg);

        // Text goes in first and is then cleared; starting from empty would not show that the
        // button goes back to disabled.
        text.setText("x");
        assertTrue(activity.findViewById(R.id.bt_send).isEnabled());
        text.setText("");
        assertFalse(activity.findViewById(R.id.bt_send).isEnabled());
    }

    @Test
    public void sentFeedbackIsRecordedAndThanked() {
        FeedbackActivity activity = open();
        ((EditText) activity.findViewById(R.id.edit_msg)).setText("More data offers please");

        activity.findViewById(R.id.bt_send).performClick();
        // Runs what the click queued on the main looper before the flipper and the event store are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(Looper.getMainLooper()).idle();

        // Child 1 of the flipper is the page shown after sending.
        assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.viewflipper)).getDisplayedChild());
        PersistedEvent[] events = SecLibState.storedEvents(app);
        Map<String, String> payload = events[events.length - 1].payload;
        // The last stored event is the review that was just sent.
        assertEquals("POLLUX-NREVIEW", payload.get("event-description"));
        assertEquals("More data offers please", payload.get("review-text"));
        assertEquals("poll-42", payload.get("pollId"));
    }

    @Test
    public void pollNoWithoutLinkOpensFeedbackAndTheVoteReachesThePortal() throws Exception {
        // Port 0 lets the server pick a free port; getBaseUrl includes the one chosen.
        PortalServer portal = new PortalServer(new File("stubs/portal"), 0).start();
        try {
            // the poll documents named by the profile's otherServices
            AppSettings settings = new AppSettings(app);
            // Maps the sps relation of otherServices to the server's /sps/home, so the poll
            // documents come from stubs/portal.
            JSONObject otherServices = new JSONObject()
                    .put("http://a42.ixvoza.com/rels/sps", portal.getBaseUrl() + "/sps/home");
            HomeDocument home = new HomeDocument(otherServices, app.getContentResolver());
            // refresh returns true once a document has been fetched; it is saved so the next item
            // and PollManager can read it.
            assertTrue(home.refresh(app, settings, ViewType.WIDGET_BIG));
            home.save(app.getContentResolver());
            MyNextItem nextItem = new MyNextItem(app.getContentResolver());
            // The next item is fetched and saved the same way, and it names the poll that
            // PollManager reads.
            assertTrue(nextItem.refresh(app, settings, ViewType.WIDGET_BIG));
            nextItem.save();

            PollManager polls = new PollManager(app);
            // The question comes from the poll files served from stubs/portal.
            assertEquals("Are you happy with our network?", polls.getPollItem().getQuestion());
            // Answering no to this poll, which has no link, starts FeedbackActivity with the poll
            // id and view type as extras.
            polls.answerNo(ViewType.WIDGET_BIG);

            Intent feedback = shadowOf(app).getNextStartedActivity();
            assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
            // The portal's poll id "poll-7" replaces any id in the intent.
            assertEquals("poll-7", feedback.getStringExtra("extra_pollId"));
            assertEquals("WIDGET_BIG", feedback.getStringExtra("viewtype"));

            // the data refresh fetches the next item again (unchanged until the vote arrives),
            // then posts the stored vote
            assertFalse(new MyNextItem(app.getContentResolver()).refresh(app, settings, ViewType.WIDGET_BIG));
            // submitVote posts the stored vote and then removes pollux_user_vote.
            assertTrue(new PollManager(app).submitVote(app, ViewType.WIDGET_BIG));
            assertNull(SettingsStore.getString(app.getContentResolver(), "pollux_user_vote", null));
            List<PortalServer.Request> posts = portal.getPosts();
            // The vote is the last POST the server recorded.
            PortalServer.Request post = posts.get(posts.size() - 1);
            assertEquals("/sps/poll/votes", post.path);
            JSONObject vote = new JSONObject(post.body);
            assertEquals("poll-7", vote.getString("pollId"));
            // A no answer is sent as "n".
            assertEquals("n", vote.getString("answer"));
        } finally {
            portal.stop();
        }
    }
}
