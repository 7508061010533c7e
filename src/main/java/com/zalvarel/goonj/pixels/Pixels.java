/*
 * Sends three launch-time tracking reports: an "app_open" analytics event stamped with the current
 * time, a MediaMath report built from the configured ids, and a TapAd GET request built from the
 * device's advertising id. getInstance must run before initPixels, because every report reads the
 * Application held in the static field that getInstance sets. The TapAd report is sent from a new
 * thread after the advertising id lookup, and failures there are only printed.
 */
package com.zalvarel.goonj.pixels;

import android.app.Application;
import android.os.Bundle;

import com.zalvarel.goonj.network.NetworkOperationListener;
import com.zalvarel.goonj.network.RestClient;
import com.zalvarel.goonj.utility.Utility;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mediamath.MMSDK;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

public class Pixels {
    private static Pixels pixels;
    private static Application application;

    /**
     * Creates the shared instance on the first call only, but every call replaces the stored
     * Application, so the most recent context passed is the one the reports use.
     */
    public static synchronized Pixels getInstance(Application context) {
        if (pixels == null) pixels = new Pixels();
        application = context;
        return pixels;
    }

    public void initPixels() {

        initGoogleAdWord();
        initMediaMathPixel();
        // The Play services advertising id lookup blocks and is not allowed on the main thread, so
        // it runs here; the two other reports have already been sent by then.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(application.getApplicationContext());
                    initTapAdPixel(adInfo.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    private void initGoogleAdWord() {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(application.getApplicationContext());
        Bundle bundle = new Bundle();
        // start_date holds the local time as Date.toString() text, not a numeric timestamp.
        bundle.putString("start_date", Calendar.getInstance().getTime().toString());
        firebaseAnalytics.logEvent("app_open", bundle);
    }

    private void initMediaMathPixel() {
        MMSDK.report(application.getApplicationContext(), PixelsConfigurations.MEDIA_MATH_PIXEL_ID, PixelsConfigurations.MEDIA_MATH_ADVERTISER_ID);
    }

    private void initTapAdPixel(String adId) throws UnsupportedEncodingException {
        String url = PixelsConfigurations.getTapAdPixelUrl(adId);
        // Both callbacks only log, so neither the response nor the failure changes any state.
        RestClient restClient = new RestClient(application, url, "GET", null, new NetworkOperationListener() {
            @Override
            public void onSuccess(String success) {
                Utility.log("TapAd onVideosSuccess: " + success);

            }

            @Override
            public void onFailed(int code, String error) {
                Utility.log("TapAd onFailed: " + error);
            }
        });
        restClient.executeReq();
    }


}
