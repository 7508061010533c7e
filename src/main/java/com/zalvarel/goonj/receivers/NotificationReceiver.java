/*
 * Logs each received OneSignal notification through its toString and does nothing else with it.
 */
package com.zalvarel.goonj.receivers;

import com.zalvarel.goonj.utility.Utility;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

public class NotificationReceiver implements OneSignal.NotificationReceivedHandler {

    @Override
    public void notificationReceived(OSNotification notification) {
        Utility.log("Notification Received: "+notification.toString());
    }
}
