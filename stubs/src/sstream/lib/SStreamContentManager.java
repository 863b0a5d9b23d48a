package sstream.lib;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import sstream.lib.constants.StreamProviderConstants;
import sstream.lib.objs.Author;
import sstream.lib.objs.Image;
import sstream.lib.objs.StoryItem;

/**
 * Stand-in for the story-stream SDK (not available here): sends an app's stories to the story-stream
 * host, which keeps them in its content provider at {@link StreamProviderConstants#STORY_URI}, and
 * reads back the story id the host puts in the intent it starts when a story is tapped.
 */
public final class SStreamContentManager {

    /** Action of the intent the host starts in the story's app when a story is tapped. */
    public static final String ACTION_STORY_CLICK = "sstream.app.STORY_CLICK";

    /** Extra of that intent: the last id the app gave the tapped {@link StoryItem}. */
    public static final String EXTRA_STORY_ITEM_ID = "sstream.app.STORY_ITEM_ID";

    private SStreamContentManager() {
    }

    /** Removes every story the package has sent to the stream. */
    public static void deleteAllStoryItemsFromStream(Context context, String packageName, String streamId) {
        if (context == null || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(streamId)) {
            throw new IllegalArgumentException("Invalid package or stream id: " + packageName + ", " + streamId);
        }
        context.getContentResolver().delete(StreamProviderConstants.STORY_URI,
                "package_name = ? AND stream_id = ?", new String[] { packageName, streamId });
    }

    /** Adds the story to the stream, replacing one of the same id the package sent before. */
    public static void sendStoryItem(Context context, StoryItem item) throws InvalidStoryItemException {
        if (item == null) {
            throw new InvalidStoryItemException("No story item");
        }
        if (TextUtils.isEmpty(item.getItemId()) || TextUtils.isEmpty(item.getStreamId())
                || TextUtils.isEmpty(item.getPackageName())) {
            throw new InvalidStoryItemException("A story item needs an item id, a stream id and a package name");
        }
        if (item.getStoryType() == null || item.getAuthor() == null) {
            throw new InvalidStoryItemException("A story item needs a story type and an author");
        }

        ContentValues values = new ContentValues();
        values.put("story_id", item.getItemId());
        values.put("stream_id", item.getStreamId());
        values.put("package_name", item.getPackageName());
        values.put("title", item.getTitle());
        values.put("description", item.getDescription());
        values.put("story_type", item.getStoryType().name());
        Author author = item.getAuthor();
        values.put("author_name", author.getName());
        Image authorImage = author.getImage();
        if (authorImage != null) {
            values.put("author_image_url", authorImage.getUrl());
            values.put("author_image_width", authorImage.getWidth());
            values.put("author_image_height", authorImage.getHeight());
        }
        Image image = item.getImage();
        if (image != null) {
            values.put("image_url", image.getUrl());
            values.put("image_alt_url", image.getAltUrl());
            values.put("image_width", image.getWidth());
            values.put("image_height", image.getHeight());
        }
        values.put("time_stamp", item.getTimeStamp());
        values.put("priority", item.getPriority());
        values.put("app_name", item.getAppName());
        values.put("intent_id", item.getIntentId());
        if (context.getContentResolver().insert(StreamProviderConstants.STORY_URI, values) == null) {
            throw new InvalidStoryItemException("The story-stream host did not take story " + item.getItemId());
        }
    }

    /** The story id the host put in a click intent, or null when it holds none. */
    public static String getStoryItemIdFromIntent(Intent intent) {
        return intent == null ? null : intent.getStringExtra(EXTRA_STORY_ITEM_ID);
    }
}
