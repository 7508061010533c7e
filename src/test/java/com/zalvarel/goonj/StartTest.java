/*
 * Covers the app's start and shell through the running app: the splash's data fetch chain, the
 * terms dialog, bottom-menu navigation and back handling, geo-restriction on a 504, push logging,
 * delayed pixels, and orientation handling. Most tests call startApp, which runs the splash and
 * follows it into WelcomeActivity, and then check the requests the local backend received, stored
 * preferences, dialogs, logs or started intents. The rotation test builds the Welcome screen
 * itself from the intent the splash started, so it can pause, stop and destroy it at the end.
 */
package com.zalvarel.goonj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.GridView;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;
import com.zalvarel.goonj.activities.GeoRestrictedActivity;
import com.zalvarel.goonj.activities.TermsAndPrivacyPolicyActivity;
import com.zalvarel.goonj.fragment.bottom_menu.SettingsFragment;
import com.zalvarel.goonj.models.BottomMenu;
import com.zalvarel.goonj.network.RestClient;
import com.zalvarel.goonj.refactor.screens.fragments.channels.ChannelsFragment;
import com.zalvarel.goonj.refactor.screens.fragments.masterfeed.MasterFeedFragment;
import com.zalvarel.goonj.refactor.screens.splash.SplashActivity;
import com.zalvarel.goonj.refactor.screens.welcome.WelcomeActivity;
import com.zalvarel.goonj.storage.GoonjPrefs;
import com.zalvarel.goonj.utility.Constants;
import com.zalvarel.goonj.utility.JSONParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.net.InetSocketAddress;
import java.util.List;

/**
 * Jobs 1, 3, 4, 17, 18, 19 and 20: the start, the terms, the bottom menu, geo restriction, push,
 * tracking and rotation.
 */
public class StartTest extends AppTestBase {

    @Test
    public void startFetchesTheDataChainThenOpensLiveTv() {
        WelcomeActivity welcome = (WelcomeActivity) startApp(null);

        // The base URL points at the local test backend.
        assertEquals("http://localhost:8765/api/", Constants.API_BASE_URL);
        List<String> requests = backend.requests();
        // The splash fetches in a fixed chain, videos first and then anchors, programs and topics,
        // storing each in GoonjPrefs; the synced flag is set only once the whole chain has
        // finished.
        assertEquals(List.of("GET /api/video?limit=100&skip=0", "GET /api/anchor", "GET /api/program", "GET /api/topic"),
                requests.subList(0, 4));
        GoonjPrefs prefs = new GoonjPrefs(welcome);
        assertFalse(prefs.getRecentVideos(100).isEmpty());
        assertFalse(prefs.getAnchors().isEmpty());
        assertFalse(prefs.getPrograms().isEmpty());
        assertFalse(prefs.getTopics().isEmpty());
        assertTrue(Constants.IS_DATA_SYNCED_ON_SPLASH);

        // Four tiles, with live TV active and ChannelsFragment shown on start.
        GridView menu = welcome.getBottomGrid();
        assertEquals(4, menu.getCount());
        assertTrue(((BottomMenu) menu.getAdapter().getItem(0)).isActive());
        assertTrue(content(welcome) instanceof ChannelsFragment);
    }

    @Test
    public void cachedVideosSkipTheFetchOnTheSplash() {
        // With recent videos already cached, the splash makes no requests, leaves the synced flag
        // false and goes straight to the Welcome screen.
        prefs().setRecentVideos(JSONParser.getFeed("[{\"_id\":\"v1\"}]"));
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(splash::isFinishing);

        assertTrue(backend.requests().isEmpty());
        assertFalse(Constants.IS_DATA_SYNCED_ON_SPLASH);
        assertTrue(followStartedActivity() instanceof WelcomeActivity);
    }

    @Test
    public void splashSentAwayAndBackDuringTheFetchStillOpensTheWelcomeScreen() {
        // Backgrounding and resuming the splash while the video fetch is in flight must not break
        // the chain: the splash still finishes and sets the synced flag.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> backend.requests().contains("GET /api/video?limit=100&skip=0"));
        splash.pause().stop().start().resume();
        waitFor(splash.get()::isFinishing);
        assertTrue(Constants.IS_DATA_SYNCED_ON_SPLASH);
    }

    @Test
    public void termsDialogStoresAgreementAndOpensItsPages() {
        WelcomeActivity welcome = (WelcomeActivity) startApp(null);
        // On a first run the Welcome screen shows the terms dialog at once; its links start
        // TermsAndPrivacyPolicyActivity with a page extra of privacy policy or terms.
        AlertDialog terms = (AlertDialog) ShadowAlertDialog.getLatestDialog();

        terms.findViewById(R.id.privacyPolicies).performClick();
        Intent page = shadowOf(welcome).getNextStartedActivity();
        assertEquals(TermsAndPrivacyPolicyActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("privacy policy", page.getStringExtra("page"));
        terms.findViewById(R.id.termsAndConditions).performClick();
        assertEquals("terms", shadowOf(welcome).getNextStartedActivity().getStringExtra("page"));

        // Agreeing clears the first-time flag, so the dialog is not shown on the next start.
        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertFalse(new GoonjPrefs(welcome).isFirstTime());
    }

    @Test
    public void disagreeingToTheTermsClosesTheApp() {
        WelcomeActivity welcome = (WelcomeActivity) startApp(null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void bottomMenuSwitchesScreensAndBackReturnsToLiveTv() {
        WelcomeActivity welcome = (WelcomeActivity) startApp(null);
        GridView menu = welcome.getBottomGrid();

        // Tile 1 opens the feed with menu argument comedy, makes only that tile active and swaps
        // its icon to ic_follow_on.
        tapMenu(welcome, 1);
        waitFor(() -> content(welcome) instanceof MasterFeedFragment);
        assertEquals("comedy", content(welcome).getArguments().getString("menu"));
        assertTrue(((BottomMenu) menu.getAdapter().getItem(1)).isActive());
        assertFalse(((BottomMenu) menu.getAdapter().getItem(0)).isActive());
        View icon = menu.getAdapter().getView(1, null, menu).findViewById(R.id.icon);
        assertEquals(R.drawable.ic_follow_on, shadowOf(((android.widget.ImageView) icon).getDrawable()).getCreatedFromResId());

        tapMenu(welcome, 2);
        waitFor(() -> content(welcome) instanceof MasterFeedFragment && !content(welcome).getArguments().containsKey("menu"));
        tapMenu(welcome, 3);
        waitFor(() -> content(welcome) instanceof SettingsFragment);

        // Back from any other tab first returns to live TV; only back pressed on live TV finishes
        // the activity.
        welcome.onBackPressed();
        waitFor(() -> content(welcome) instanceof ChannelsFragment);
        assertFalse(welcome.isFinishing());
        welcome.onBackPressed();
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void answerWithStatus504OpensTheGeoRestrictedScreen() throws Exception {
        startApp(null);
        // A separate server on a free port answers every request with 504 and an empty body.
        HttpServer geo = HttpServer.create(new InetSocketAddress(0), 0);
        geo.createContext("/", exchange -> {
            exchange.sendResponseHeaders(504, -1);
            exchange.close();
        });
        geo.start();
        try {
            // A 504 on any call made through RestClient is expected to start GeoRestrictedActivity
            // from the application context; the server is stopped in finally even if the wait
            // fails.
            new RestClient(RuntimeEnvironment.getApplication(), "http://localhost:" + geo.getAddress().getPort() + "/video", "GET", null, null).executeReq();
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            assertEquals(GeoRestrictedActivity.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        } finally {
            geo.stop(0);
        }
    }

    @Test
    public void pushIsInitialisedAndReceivedNotificationsAreLogged() {
        startApp(null);
        // Received notifications are logged with the prefix Notification Received: followed by
        // their content.
        OneSignal.notificationReceived(new OSNotification("Breaking", "News"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("Notification Received: ") && log.msg.contains("Breaking")));
    }

    @Test
    public void pixelsFireFiveSecondsAfterStart() {
        startApp(null);
        // No MMSDK log exists at start; after advancing the clock by 5000 ms the pixels have
        // fired.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.tag.equals("MMSDK")));
        advance(5000);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.tag.equals("MMSDK")));
    }

    @Test
    public void landscapeHidesTheMenuAndSystemBars() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Adding an accelerometer lets the Welcome screen register its orientation listener, which
        // is checked below and must be removed on destroy.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        launch(null);
        // launch runs the splash; the intent it started builds a controller that is kept so the
        // activity can be destroyed at the end.
        ActivityController<WelcomeActivity> screen = Robolectric.buildActivity(WelcomeActivity.class, nextStarted()).setup();
        WelcomeActivity welcome = screen.get();
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        // Landscape hides the bottom menu and sets the fullscreen UI flag; portrait shows the menu
        // again and leaves only LAYOUT_STABLE.
        RuntimeEnvironment.setQualifiers("+land");
        welcome.onConfigurationChanged(welcome.getResources().getConfiguration());
        assertEquals(View.GONE, welcome.getBottomGrid().getVisibility());
        assertTrue((welcome.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);

        RuntimeEnvironment.setQualifiers("+port");
        welcome.onConfigurationChanged(welcome.getResources().getConfiguration());
        assertEquals(View.VISIBLE, welcome.getBottomGrid().getVisibility());
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE, welcome.getWindow().getDecorView().getSystemUiVisibility());

        screen.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
