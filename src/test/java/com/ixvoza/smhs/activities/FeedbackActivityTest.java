package com.ixvoza.smhs.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.ixvoza.lib.sec.SecLibState;
import com.ixvoza.lib.sec.persistence.datatypes.PersistedEvent;
import com.ixvoza.smhs.DiscoverApplication;
import com.ixvoza.smhs.R;
import com.ixvoza.smhs.event.SmapiManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private DiscoverApplication app;

    @Before
    public void setUp() throws Exception {
        app = (DiscoverApplication) RuntimeEnvironment.getApplication();
        SecLibState.reset();
        SmapiManager.init(app);
    }

    private FeedbackActivity open() {
        Intent intent = new Intent(app, FeedbackActivity.class)
                .putExtra("viewtype", "WIDGET_BIG").putExtra("extra_pollId", "poll-42");
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }

    @Test
    public void emptyFeedbackCannotBeSent() {
        FeedbackActivity activity = open();
        EditText text = activity.findViewById(R.id.edit_msg);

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

        assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.viewflipper)).getDisplayedChild());
        PersistedEvent[] events = SecLibState.storedEvents(app);
        Map<String, String> payload = events[events.length - 1].payload;
        assertEquals("POLLUX-NREVIEW", payload.get("event-description"));
        assertEquals("More data offers please", payload.get("review-text"));
        assertEquals("poll-42", payload.get("pollId"));
    }
}
