package sstream.lib;

/**
 * Exception thrown when one of the objects used by the API is invalid
 */
public class InvalidItemException extends Exception {

    /**
     * Same value as in InvalidStoryItemException; each class keeps its own serialization identity.
     */
    private static final long serialVersionUID = 8836356534763072338L;

    public InvalidItemException(String message) {
        super(message);
    }
}
