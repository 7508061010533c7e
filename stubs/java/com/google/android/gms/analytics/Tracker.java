// Stand-in for Google Analytics' Tracker: play-services-analytics is not served by any registry
// reachable here. The app only creates and holds a tracker (AnalyticsTrackers,
// AppController.getGoogleAnalyticsTracker) and sends no hits through it, so it has no other members.
package com.google.android.gms.analytics;

import android.content.Context;

public class Tracker {

    public Tracker(Context context) {
    }
}
