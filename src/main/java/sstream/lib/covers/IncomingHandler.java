/*
 * Receives the Sstream service's replies on this handler's thread. Each update result goes to the
 * listener of the matching pending request, which is then dropped, and the service is unbound once
 * none remain. The shared request map is only touched under its lock, so this cannot interleave
 * with new requests or a disconnect.
 */
package sstream.lib.covers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Locale;

class IncomingHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        synchronized (MessengerProvider.userRequests) {
            switch (msg.what) {
                case MessengerProvider.MSG_TRIGGER_UPDATE:
                    onFeedItemUpdate(msg.getData());
                    // The request is removed only after its listener has been told. The key is
                    // lower-cased with Locale.US to match how the request was stored.
                    String streamId = msg.getData().getString("stream_id");
                    MessengerProvider.userRequests.remove(streamId.toLowerCase(Locale.US));
                    // With the map empty, disconnectServer has no pending listeners to fail, so it
                    // only unregisters and unbinds.
                    if (MessengerProvider.userRequests.isEmpty()) {
                        MessengerProvider.disconnectServer();
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Reports the result of a stream update from Sstream to the waiting listener
     */
    private void onFeedItemUpdate(Bundle msg) {
        synchronized (MessengerProvider.userRequests) {
            boolean status = msg.getBoolean("result");
            String streamId = msg.getString("stream_id");
            // If there is no entry, for example after a disconnect cleared the map, no listener is
            // called.
            Request request = MessengerProvider.userRequests.get(streamId.toLowerCase(Locale.US));
            if (request != null) {
                if (status) {
                    request.mListener.onSuccess(status);
                } else {
                    String errorMessageString = msg.getString("errorMessage");
                    StreamUpdateListener.ErrorMessage errorMessage = StreamUpdateListener.ErrorMessage.UNKNOWN;
                    // valueOf throws for a missing or unknown name, which leaves UNKNOWN in place.
                    try {
                        errorMessage = StreamUpdateListener.ErrorMessage.valueOf(errorMessageString);
                    } catch (Exception e) {
                        // Leave as default: Error Message unknown.
                        Log.d("CoverLockLibrary", "Invalid error code: " + errorMessageString
                                + ", using UNKNOWN instead");
                    }
                    request.mListener.onFailure(errorMessage);
                }
            }
        }
    }
}
