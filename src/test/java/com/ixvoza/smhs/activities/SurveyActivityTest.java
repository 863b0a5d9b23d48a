/*
 * Robolectric test of the survey flow, from a stored next-item link to the posted answer. A portal
 * server started on a free port serves the survey document; MyNextItem fetches and saves it,
 * SurveyActivity shows it for the WIDGET_BIG view and stores the chosen rating on submit, and
 * PollManager.submitVote later posts that rating. The portal is started before each test and
 * stopped after it.
 */
package com.ixvoza.smhs.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvoza.lib.sec.SecLibState;
import com.ixvoza.smhs.DiscoverApplication;
import com.ixvoza.smhs.R;
import com.ixvoza.smhs.database.SettingsStore;
import com.ixvoza.smhs.e.request.AppSettings;
import com.ixvoza.smhs.event.SmapiManager;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.poll.MyNextItem;
import com.ixvoza.smhs.poll.PollManager;
import com.ixvoza.stubs.PortalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SurveyActivityTest {

    private DiscoverApplication app;
    private PortalServer portal;

    @Before
    public void setUp() throws Exception {
        app = (DiscoverApplication) RuntimeEnvironment.getApplication();
        SecLibState.reset();
        SmapiManager.init(app);
        // Port 0 lets the system choose a free port, and getBaseUrl carries that port, so every
        // link in the test is built from it.
        portal = new PortalServer(new File("stubs/portal"), 0).start();
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    @Test
    public void submittedRatingIsStoredAndReachesThePortal() throws Exception {
        // a next-item link naming the survey document
        ContentResolver resolver = app.getContentResolver();
        SettingsStore.putString(resolver, "pollux_my_next_item_href", portal.getBaseUrl() + "/sps/my-next-survey");
        MyNextItem nextItem = new MyNextItem(resolver);
        // refresh must report success for this view type, and save must run before the activity is
        // built, as the activity is expected to show the survey just fetched.
        assertTrue(nextItem.refresh(app, new AppSettings(app), ViewType.WIDGET_BIG));
        nextItem.save();

        // The viewtype extra names the same ViewType that was used for the refresh.
        Intent intent = new Intent(app, SurveyActivity.class).putExtra("viewtype", "WIDGET_BIG");
        SurveyActivity activity = Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
        assertEquals("How likely are you to recommend us to a friend?",
                ((TextView) activity.findViewById(R.id.survey_question)).getText().toString());
        RadioGroup ratings = activity.findViewById(R.id.survey_radio_rating);
        // Eleven rating buttons are expected, and submit stays disabled until one of them is
        // checked.
        assertEquals(11, ratings.getChildCount());
        assertFalse(activity.findViewById(R.id.survey_bt_submit).isEnabled());

        // The child at index 7 is later posted as answer "7", so button indices line up with
        // rating values 0 to 10.
        ratings.getChildAt(7).performClick();
        assertTrue(((RadioButton) ratings.getChildAt(7)).isChecked());
        assertTrue(activity.findViewById(R.id.survey_bt_submit).isEnabled());
        activity.findViewById(R.id.survey_bt_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        // Submit finishes the activity and leaves "pollux_survey_answers" in the
        // "pollux_user_vote" setting.
        assertEquals("pollux_survey_answers", SettingsStore.getString(resolver, "pollux_user_vote", null));
        // the data refresh posts the stored vote
        assertTrue(new PollManager(app).submitVote(app, ViewType.WIDGET_BIG));
        List<PortalServer.Request> posts = portal.getPosts();
        // The portal records every POST of the run, so the newest one is taken as the vote's.
        PortalServer.Request post = posts.get(posts.size() - 1);
        assertEquals("/sps/survey/answers", post.path);
        JSONObject vote = new JSONObject(post.body);
        assertEquals("survey-3", vote.getString("surveyId"));
        assertEquals("7", vote.getJSONObject("answers").getJSONArray("q-recommend").getString(0));
    }
}
