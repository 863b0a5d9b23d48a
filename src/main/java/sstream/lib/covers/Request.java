/*
 * A pending stream update: the bundle sent to the service, the listener waiting for its reply, and
 * whether it has been sent yet.
 */
package sstream.lib.covers;

import android.os.Bundle;

class Request {
    Bundle mBundle;
    StreamUpdateListener mListener;
    boolean mIsSent;
    final MessengerProvider provider;

    Request(MessengerProvider provider, Bundle bundle,
            StreamUpdateListener streamUpdateListener, boolean isSent) {
        this.provider = provider;
        mBundle = bundle;
        mListener = streamUpdateListener;
        mIsSent = isSent;
    }
}
