package sstream.lib.covers;

/**
 * Stand-in for the story-stream SDK (not available here): the callback CoverLockManager's update
 * request reports to, with a success flag or the reason it failed.
 */
public interface StreamUpdateListener {

    enum ErrorMessage {
        UNKNOWN, DISCONNECTED_FROM_SSTREAM, DUPLICATE_REQUEST
    }

    void onSuccess(boolean status);

    void onFailure(ErrorMessage errorMessage);
}
