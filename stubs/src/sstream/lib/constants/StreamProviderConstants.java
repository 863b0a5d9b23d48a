package sstream.lib.constants;

import android.net.Uri;

/**
 * Stand-in for the story-stream SDK (not available here): where the story-stream host keeps the
 * stories apps send it, and the columns read back, in the order
 * {@link sstream.lib.covers.CoverLockManager} reads them.
 */
public final class StreamProviderConstants {

    public static final String AUTHORITY = "sstream.flipboard.provider";

    public static final Uri STORY_URI = Uri.parse("content://" + AUTHORITY + "/stories");

    public static final String[] STORY_PROJECTION = new String[] {
            "story_id",
            "title",
            "user_supplied",
            "story_type",
            "status_id",
            "status_reason",
            "image_url",
            "image_alt_url",
            "image_height",
            "image_width",
            "author_name",
            "author_image_url",
            "author_image_height",
            "author_image_width",
            "time_stamp",
            "story_type_int",
            "feed_item_url",
            "stream_id"
    };

    private StreamProviderConstants() {
    }
}
