/*
 * Checks that a click on the placeholder story "sstream_fake_stream_id", built as the story-stream
 * host builds click intents, makes StreamClickActivity start HostActivity.
 */
package com.ixvoza.smhs.sstream;

import android.app.Application;
import android.content.Intent;

import com.ixvoza.smhs.activities.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sstream.host.StoryStreamHostProvider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StreamClickActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void clickOnThePlaceholderStoryOpensTheLauncher() {
        Intent click = StoryStreamHostProvider.buildClickIntent(app, app.getPackageName(), "sstream_fake_stream_id");

        Robolectric.buildActivity(StreamClickActivity.class, click).create();

        // Reads the first activity start queued after create.
        assertEquals(HostActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
