package sstream.lib.objs;

/**
 * Stand-in for the story-stream SDK (not available here): an image of a story or an author, with
 * its size and an alternative URL.
 */
public class Image {

    private final String url;
    private final int width;
    private final int height;
    private final String altUrl;

    public Image(String url, int width, int height, String altUrl) {
        this.url = url;
        this.width = width;
        this.height = height;
        this.altUrl = altUrl;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getAltUrl() {
        return altUrl;
    }
}
