/*
 * Sets up app-wide services when the process starts and keeps a static handle to itself. onCreate
 * stores the instance, builds an ExoPlayer user-agent string and schedules pixel setup five
 * seconds later on the main thread. It then starts analytics, push notifications, the injection
 * root, feedback surveys and ad SDKs, in that order. Cookie handling is opt-in: setCookies
 * installs a process-wide CookieManager and expireCookies empties its store. getInstance returns
 * null until onCreate has run.
 */
package com.zalvarel.goonj;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import androidx.multidex.MultiDex;

import com.zalvarel.goonj.analytics.AnalyticsTrackers;
import com.zalvarel.goonj.pixels.Pixels;
import com.zalvarel.goonj.receivers.NotificationReceiver;
import com.zalvarel.goonj.refactor.di.InjectionRoot;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.OneSignal;
import com.survicate.surveys.Survicate;

import java.net.CookieHandler;
import java.net.CookieManager;

public class AppController extends Application {
    protected String userAgent;
    private CookieManager defaultCookieManager;
    private static AppController mInstance;

    private InjectionRoot injectionRoot;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that code reached from the rest of onCreate can already use
        // getInstance.
        mInstance = this;
        userAgent = Util.getUserAgent(this, "ExoPlayerDemo");

        // A Handler built with no Looper binds to the calling thread's looper, here the main
        // thread, so the delayed runnable runs on the main thread after 5000 ms.
        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Pixels.getInstance(AppController.this).initPixels();
            }
        }, 5000);

        // initialize must come before getInstance; the tracker fetched on the next line is
        // discarded.
        AnalyticsTrackers.initialize(this);
        AnalyticsTrackers.getInstance().
                get(AnalyticsTrackers.Target.APP);

        OneSignal.startInit(this).
                inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).
                setNotificationReceivedHandler(new NotificationReceiver()).
                unsubscribeWhenNotificationsAreDisabled(true).init();

        // Until this runs, getInjectionRoot returns null.
        injectionRoot = new InjectionRoot(this);

        //For Feedback
        Survicate.init(this);

        //Facebook Audience Network
        AudienceNetworkAds.initialize(this);
    }

    public InjectionRoot getInjectionRoot() {
        return injectionRoot;
    }

    public void setCookies() {
        // Each call installs a fresh, empty manager as the JVM default, so cookies held by an
        // earlier manager are no longer used.
        defaultCookieManager = new CookieManager();
        CookieHandler.setDefault(defaultCookieManager);
    }

    public void expireCookies() {
        // Does nothing if setCookies was never called.
        if (defaultCookieManager != null) {
            defaultCookieManager.getCookieStore().removeAll();
        }
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    synchronized public Tracker getGoogleAnalyticsTracker() {
        return AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate so classes in secondary dex files can be loaded by the time
        // onCreate starts.
        MultiDex.install(this);
    }
}
