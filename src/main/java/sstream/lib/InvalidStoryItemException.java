package sstream.lib;

/**
 * Exception thrown when a StoryItem is invalid
 */
public class InvalidStoryItemException extends Exception {

    /**
     * Fixed so that serialized instances stay compatible while the class shape is unchanged.
     */
    private static final long serialVersionUID = 8836356534763072338L;

    public InvalidStoryItemException(String message) {
        super(message);
    }
}
