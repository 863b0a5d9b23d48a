package com.htc.blinkfeed.data;

import android.content.Intent;

/**
 * Stand-in for the HTC BlinkFeed plug-in SDK (not available here): one story of a plug-in's
 * timeline, as the feed host shows it (title, cover images, publisher, and the intent started when
 * it is tapped).
 */
public class Story {

    public enum Type {
        ARTICLE, PHOTO
    }

    /** The images of a story: a high quality one for full-width photos, a low quality one for tiles. */
    public static class Cover {
        private String highQualityImage;
        private String lowQualityImage;

        public void setHighQualityImage(String url) {
            highQualityImage = url;
        }

        public void setLowQualityImage(String url) {
            lowQualityImage = url;
        }

        public String getHighQualityImage() {
            return highQualityImage;
        }
    }

    /** Who the story comes from, shown under it by the host. */
    public static class Publisher {
        private String name;

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private String id;
    private String title;
    private long created;
    private boolean highlight;
    private Type type = Type.ARTICLE;
    private Intent action;
    private final Cover cover = new Cover();
    private final Publisher publisher = new Publisher();

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setAction(Intent action) {
        this.action = action;
    }

    public Cover getCover() {
        return cover;
    }

    public Publisher getPublisher() {
        return publisher;
    }

    public String getTitle() {
        return title;
    }

    public Type getType() {
        return type;
    }

    public Intent getAction() {
        return action;
    }

    @Override
    public String toString() {
        return "Story[id=" + id + ", type=" + type + ", title=" + title + ", created=" + created
                + ", highlight=" + highlight + ", publisher=" + publisher.getName()
                + ", image=" + (cover.getHighQualityImage() != null ? cover.getHighQualityImage() : cover.lowQualityImage)
                + ", action=" + (action == null ? null : action.toUri(0)) + "]";
    }
}
