// Stand-in for the MediaMath pixel SDK: that SDK is not served by any registry reachable here, and
// its pixel goes to an outside host. It logs each report instead of sending it.
package com.mediamath;

import android.content.Context;
import android.util.Log;

public class MMSDK {

    private static final String TAG = "MMSDK";

    public static void report(Context context, String pixelId, String advertiserId) {
        Log.i(TAG, "report pixel " + pixelId + " for advertiser " + advertiserId);
    }
}
