package sstream.lib.objs;

/**
 * Stand-in for the story-stream SDK (not available here): one story an app sends to the story-stream
 * host, with the id the host gives back to the app when the story is tapped.
 */
public class StoryItem {

    public enum StoryType {
        ARTICLE, MESSAGE
    }

    private final String itemId;
    private final String streamId;
    private final String packageName;
    private final String title;
    private final String description;
    private final StoryType storyType;
    private final Author author;
    private final Image image;
    private final long timeStamp;
    private final int priority;
    private final String appName;
    private final String intentId;

    public StoryItem(String itemId, String streamId, String packageName, String title, String description,
            StoryType storyType, Author author, Image image, long timeStamp, int priority, String appName,
            String intentId) {
        this.itemId = itemId;
        this.streamId = streamId;
        this.packageName = packageName;
        this.title = title;
        this.description = description;
        this.storyType = storyType;
        this.author = author;
        this.image = image;
        this.timeStamp = timeStamp;
        this.priority = priority;
        this.appName = appName;
        this.intentId = intentId;
    }

    /** The story type of that name (any case), or null when there is none. */
    public static StoryType getTypeFromString(String type) {
        for (StoryType storyType : StoryType.values()) {
            if (storyType.name().equalsIgnoreCase(type)) {
                return storyType;
            }
        }
        return null;
    }

    public String getItemId() {
        return itemId;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public StoryType getStoryType() {
        return storyType;
    }

    public Author getAuthor() {
        return author;
    }

    public Image getImage() {
        return image;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public int getPriority() {
        return priority;
    }

    public String getAppName() {
        return appName;
    }

    public String getIntentId() {
        return intentId;
    }
}
