// Stand-in for the OneSignal push SDK: the real SDK is served but cannot run here, as it needs an
// app id and com.android.support libraries that clash with androidx, and it calls an outside host
// from init and every 30 s. Sent tags are kept in memory (getTags) and a notification handed to
// notificationReceived goes to the handler registered at init.
package com.onesignal;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class OneSignal {

    private static final String TAG = "OneSignal";

    private static final Map<String, String> sTags = new HashMap<>();
    private static NotificationReceivedHandler sReceivedHandler;

    public enum OSInFocusDisplayOption {
        Notification
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public static class Builder {
        private OSInFocusDisplayOption mDisplayOption;
        private NotificationReceivedHandler mReceivedHandler;
        private boolean mUnsubscribeWhenDisabled;

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            mDisplayOption = displayOption;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            mReceivedHandler = handler;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            mUnsubscribeWhenDisabled = unsubscribe;
            return this;
        }

        public void init() {
            synchronized (OneSignal.class) {
                sReceivedHandler = mReceivedHandler;
            }
            Log.i(TAG, "init: inFocusDisplaying=" + mDisplayOption
                    + ", unsubscribeWhenNotificationsAreDisabled=" + mUnsubscribeWhenDisabled);
        }
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /** As with the service, a null or empty value deletes the tag. */
    public static synchronized void sendTag(String key, String value) {
        if (value == null || value.isEmpty()) {
            sTags.remove(key);
        } else {
            sTags.put(key, value);
        }
        Log.i(TAG, "sendTag " + key + "=" + value);
    }

    /** A copy of the tags sent so far. */
    public static synchronized Map<String, String> getTags() {
        return new HashMap<>(sTags);
    }

    /** Delivers a received notification to the handler registered at init, if any. */
    public static void notificationReceived(OSNotification notification) {
        NotificationReceivedHandler handler;
        synchronized (OneSignal.class) {
            handler = sReceivedHandler;
        }
        if (handler != null) {
            handler.notificationReceived(notification);
        }
    }
}
