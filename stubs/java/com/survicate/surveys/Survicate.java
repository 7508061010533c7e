// Stand-in for the Survicate surveys SDK: that SDK is not served by any registry reachable here,
// and its surveys come from an outside service. It logs the init and each event the app invokes.
package com.survicate.surveys;

import android.content.Context;
import android.util.Log;

public class Survicate {

    private static final String TAG = "Survicate";

    public static void init(Context context) {
        Log.i(TAG, "init for " + context.getPackageName());
    }

    public static void invokeEvent(String eventName) {
        Log.i(TAG, "event: " + eventName);
    }
}
