package sstream.lib.covers;

import android.content.Context;
import android.database.Cursor;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import sstream.lib.constants.StreamProviderConstants;
import sstream.lib.objs.Author;
import sstream.lib.objs.Image;
import sstream.lib.objs.StoryItem;

/**
 * This class is used to retrieve the stories from Sstream and keep it updated.
 * CoverLockManager is the central entity behind the scenes for retrieving and updating the stories.
 *
 */
public class CoverLockManager {

    /**
     * Holds the application context rather than the caller's, so this static field never keeps an
     * activity alive. It is replaced on every getInstance call.
     */
    private static Context mContext;

    /**
     * This shared instance is returned only when streamId is null. Every other path returns a new
     * list.
     */
    private static final List<StoryItem> EMPTY_STORY_LIST = new ArrayList<StoryItem>();
    private static final CoverLockManager INSTANCE = new CoverLockManager();
    private static MessengerProvider mMessenger;
    private static boolean mIsStreamCompatible = false;

    private CoverLockManager() {
        // NO-OP
    }

    /**
     * Get instance of the CoverLockManger
     *
     * @param context a reference to the calling activity.
     * @return an instance of CoverLockManager
     */
    public static CoverLockManager getInstance(Context context) {

        mContext = context.getApplicationContext();
        // The messenger is built once, with the first context seen. Later calls only update
        // mContext.
        if (mMessenger == null) {
            mMessenger = new MessengerProvider(mContext);
        }
        return INSTANCE;
    }

    /**
     * This method returns the list of story items (list of news story items or list of social story
     * items) that Sstream has sent for a given stream id in the client application's cache. If
     * Sstream does not have any items, then a list of size zero is returned.
     *
     * @param context a reference to the calling activity
     * @param streamId the stream id which is either "flipboard.temporary.will.change.later.social"
     *        or "flipboard.temporary.will.change.later.news"
     * @param numberOfCoverItems the number of cover items to be returned; 0 selects the default
     *        of 3 items.
     * @return a list of story items
     */
    public List<StoryItem> getCoverItems(Context context, String streamId, int numberOfCoverItems) {
        // Stream ids are matched ignoring case, but the id is passed to the query exactly as
        // given.
        if (context == null
                || streamId == null
                || !("flipboard.temporary.will.change.later.news".equalsIgnoreCase(streamId) || "flipboard.temporary.will.change.later.social"
                        .equalsIgnoreCase(streamId))) {
            throw new IllegalArgumentException("Invalid Stream Id: " + streamId);
        }
        // Only zero selects the default. A negative count is not changed and goes into the LIMIT
        // clause as it is.
        if (numberOfCoverItems == 0) {
            numberOfCoverItems = 3;
        }
        return queryStories(context, streamId, numberOfCoverItems);
    }

    /**
     * Returns list of story items from client application's local cache, newest first
     */
    private List<StoryItem> queryStories(Context context, String streamId, int numberOfCoverItems) {
        List<StoryItem> mStoryItems = EMPTY_STORY_LIST;
        if (streamId != null) {
            mStoryItems = new ArrayList<StoryItem>();
            // The row limit is carried in the sort-order argument, so the provider must append
            // sortOrder to its SQL unchanged. The count is an int, so only a number reaches that
            // text; for example, 3 gives "time_stamp DESC LIMIT 3".
            final Cursor cursor = context.getContentResolver()
                    .query(StreamProviderConstants.STORY_URI,
                            StreamProviderConstants.STORY_PROJECTION,
                            "stream_id IN(?)", new String[] {
                                streamId
                            },
                            "time_stamp DESC LIMIT "
                                    + numberOfCoverItems);
            // A null cursor yields an empty, modifiable list instead of an exception.
            if (cursor == null) {
                return mStoryItems;
            }
            // The count check stops the do-while from reading a row when the cursor is empty.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String storyId = null;
                    String title = null;
                    String userSupplied = null;
                    String statusId = null;
                    String statusReason = null;
                    String storyTypeString = null;
                    String authorName = null;

                    String authorImageUrl = null;
                    int authorImageHeight = 0;
                    int authorImageWidth = 0;

                    int storyTypeInt = 0;
                    String imageUrl = null;
                    String imageAltUrl = null;
                    long storyTime;
                    int imageHeight = 0;
                    int imageWidth = 0;

                    // These indexes must follow the column order of STORY_PROJECTION. Reordering
                    // either one breaks every field read below.
                    storyId = cursor.getString(0);
                    title = cursor.getString(1);
                    userSupplied = cursor.getString(2);
                    storyTypeString = cursor.getString(3);
                    statusId = cursor.getString(4);
                    statusReason = cursor.getString(5);
                    imageUrl = cursor.getString(6);
                    imageAltUrl = cursor.getString(7);
                    imageHeight = cursor.getInt(8);
                    imageWidth = cursor.getInt(9);
                    authorName = cursor.getString(10);
                    authorImageUrl = cursor.getString(11);
                    authorImageHeight = cursor.getInt(12);
                    authorImageWidth = cursor.getInt(13);
                    storyTime = cursor.getLong(14);
                    storyTypeInt = cursor.getInt(15);
                    String feedItemUrl = cursor.getString(16);
                    final String streamIdFromCursor = cursor.getString(17);
                    Image image = null;
                    Author author = null;
                    // An author is built only for a non-blank name, and its image only for a
                    // non-blank URL. A blank image URL leaves the story with no image.
                    if (isStringEmptyOrNull(authorName) == false) {
                        Image authorImage = null;
                        if (isStringEmptyOrNull(authorImageUrl) == false) {
                            authorImage = new Image(authorImageUrl, authorImageWidth, authorImageHeight, null);
                        }
                        author = new Author(authorName, authorImage);
                    }
                    if (isStringEmptyOrNull(imageUrl) == false) {
                        image = new Image(imageUrl, imageWidth, imageHeight, imageAltUrl);
                    }
                    storyTime = new Timestamp(storyTime).getTime();
                    StoryItem item = new StoryItem(storyId, title, userSupplied, statusId, statusReason,
                            StoryItem.getTypeFromString(storyTypeString), author, image, storyTime, storyTypeInt,
                            feedItemUrl, streamIdFromCursor);
                    mStoryItems.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return mStoryItems;
    }

    /**
     * Returns true if the string is null, empty or only whitespace, else false
     */
    private boolean isStringEmptyOrNull(String str) {
        // Whitespace-only strings count as empty, so "  " gives true.
        boolean isEmptyOrNull = true;
        if (str != null && (str.trim()).length() > 0) {
            isEmptyOrNull = false;
        }
        return isEmptyOrNull;
    }

    /**
     * Keeps the story items in the client's cache updated when provided with appropriate
     * streamId(either "flipboard.temporary.will.change.later.social" or
     * "flipboard.temporary.will.change.later.news") A status of success is returned to the
     * application only when the client's cache was updated successfully.
     *
     * @param context a reference to the calling activity.
     * @param streamId the stream id which is either "flipboard.temporary.will.change.later.social"
     *        or "flipboard.temporary.will.change.later.news"
     * @param listener a callback function to return the success or error message(if any)
     */
    public void updateItemsFromSever(Context context, String streamId,
            StreamUpdateListener listener) {
        if (context == null
                || streamId == null
                || !("flipboard.temporary.will.change.later.news".equalsIgnoreCase(streamId) || "flipboard.temporary.will.change.later.social"
                        .equalsIgnoreCase(streamId))) {
            throw new IllegalArgumentException("Invalid Stream Id: " + streamId);
        }
        // mMessenger is never null here: this instance is reachable only through getInstance,
        // which creates it.
        mMessenger.updateStoryItems(streamId, listener);
    }

    /**
     * Determine whether the user phone has SStream.
     *
     * @return a boolean value indicating whether user phone has SStream.
     */
    public boolean isSstreamAvailable() {
        // Only a positive result is cached, so each false answer tries a new bind on the next
        // call. The probe disconnects at once, and disconnectServer fails every pending update
        // with DISCONNECTED_FROM_SSTREAM. Calling this while an update is waiting therefore ends
        // that update.
        if (mIsStreamCompatible == false) {
            if (mMessenger.connectServer()) {
                MessengerProvider.disconnectServer();
                mIsStreamCompatible = true;
            } else {
                return false;
            }
        }
        return true;
    }
}
