package sstream.lib.objs;

/**
 * Stand-in for the story-stream SDK (not available here): who a story comes from, with an optional
 * image.
 */
public class Author {

    private final String name;
    private final Image image;

    public Author(String name, Image image) {
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public Image getImage() {
        return image;
    }
}
