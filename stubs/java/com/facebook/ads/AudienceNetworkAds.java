// Stand-in for Facebook Audience Network's AudienceNetworkAds: the real SDK is served, but it
// cannot initialise on the JVM, as it loads Android dex code. It only logs the initialisation.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AudienceNetworkAds {

    private static final String TAG = "AudienceNetworkAds";

    public static void initialize(Context context) {
        Log.i(TAG, "initialize for " + context.getPackageName());
    }
}
