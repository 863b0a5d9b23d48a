package sstream.lib.covers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

class MessengerProvider {

    private static final String TAG = "CoverLockLibrary";

    /** Version of the Library */
    private final static String LIB_VERSION = "1.2";

    /** Command to the service to register a client, receiving callbacks from the service. */
    static final int MSG_REGISTER_CLIENT = 1;

    /** Command to the service to unregister a client. */
    static final int MSG_UNREGISTER_CLIENT = 2;

    /** Command to the publisher to update stories at client side cache. */
    static final int MSG_TRIGGER_UPDATE = 3;

    private final static String REMOTE_SERVICE = "sstream.flipboard.service.MessengerService";

    static Messenger mService = null;
    static Context mContext = null;
    static boolean mIsBound = false;
    static Map<String, Request> userRequests;
    Bundle mCurrentRequest;
    static StreamUpdateListener mStreamUpdateListener = null;

    /**
     * Handler of incoming messages from service.
     */
    static Messenger mMessenger = new Messenger(new IncomingHandler());

    /**
     * Class for interacting with the main interface of the service.
     */
    private static ServiceConnection mConnection = new ServiceConnection() {

        // Called when the connection with the service is established
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            synchronized (userRequests) {
                mService = new Messenger(service);
                Bundle requestBundle = new Bundle();
                requestBundle.putString("library_version", LIB_VERSION);
                requestBundle.putString("app_package_name", mContext
                        .getApplicationInfo().packageName);
                sendMessage(MSG_REGISTER_CLIENT, requestBundle);
                for (Request request : userRequests.values()) {
                    if (!request.mIsSent) {
                        sendMessage(MSG_TRIGGER_UPDATE, request.mBundle);
                        request.mIsSent = true;
                    }
                }
            }
        }

        // Called when the connection with the service disconnects
        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
            disconnectServer();
        }
    };

    MessengerProvider(Context context) {
        mContext = context;
        userRequests = new LinkedHashMap<String, Request>();
    }

    /**
     * Connect to the stream publisher for updating stories
     *
     * @return true if connect to stream publisher.
     */
    boolean connectServer() {
        Intent intent = new Intent(REMOTE_SERVICE);
        // A service intent must be explicit, so the publisher serving the action is looked up.
        ResolveInfo publisher = mContext.getPackageManager().resolveService(intent, 0);
        if (publisher == null) {
            return false;
        }
        intent.setClassName(publisher.serviceInfo.packageName, publisher.serviceInfo.name);
        mIsBound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        return mIsBound;
    }

    /**
     * Disconnect from the stream publisher and fail all pending requests.
     *
     * @return whether still bound to the stream publisher (always false).
     */
    static boolean disconnectServer() {
        synchronized (userRequests) {
            if (mIsBound) {
                sendMessage(MSG_UNREGISTER_CLIENT, null);
                mContext.unbindService(mConnection);
                mIsBound = false;
            }
            for (Request request: userRequests.values()) {
                request.mListener.onFailure(StreamUpdateListener.ErrorMessage.DISCONNECTED_FROM_SSTREAM);
            }
            mService = null;
            userRequests.clear();
            return mIsBound;
        }
    }

    static void sendMessage(int messageType, Bundle requestBundle) {

        if (mIsBound && mService != null) {
            try {
                Message msg = Message.obtain(null, messageType);
                msg.replyTo = mMessenger;
                if (requestBundle != null) {
                    msg.setData(requestBundle);
                }
                mService.send(msg);
            } catch (RemoteException e) {
                // nothing to do
            }
        }
    }

    void updateStoryItems(String streamId, StreamUpdateListener streamUpdateListener) {
        synchronized (userRequests) {
            // Replies are looked up by the lower-cased stream id
            String requestKey = streamId.toLowerCase(Locale.US);
            if (!userRequests.containsKey(requestKey)) {

                Bundle requestBundle = new Bundle();
                requestBundle.putString("stream_id", streamId);

                Request request = new Request(this, requestBundle, streamUpdateListener, false);
                userRequests.put(requestKey, request);

                if (mService == null) {
                    connectServer();
                    if (mIsBound) {
                        Log.d(TAG, "Binding");
                    } else {
                        disconnectServer();
                    }
                } else {
                    for (Request userRequest: userRequests.values()) {
                        if (!userRequest.mIsSent) {
                            sendMessage(MSG_TRIGGER_UPDATE, userRequest.mBundle);
                            userRequest.mIsSent = true;
                        }
                    }
                }

            } else {
                streamUpdateListener.onFailure(StreamUpdateListener.ErrorMessage.DUPLICATE_REQUEST);
            }
        }

    }

}
