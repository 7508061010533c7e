package com.zalvarel.goonj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.PicassoProvider;
import com.zalvarel.goonj.adapters.GenericFeedAdapter;
import com.zalvarel.goonj.ads.PreRollAdsManager;
import com.zalvarel.goonj.analytics.ReportEvent;
import com.zalvarel.goonj.backend.BackendServer;
import com.zalvarel.goonj.exo.ExoPlayerManager;
import com.zalvarel.goonj.exo.ExoPlayerManagerForPlayerActivity;
import com.zalvarel.goonj.models.TabsModel;
import com.zalvarel.goonj.refactor.paywall.GoonjAlarmManager;
import com.zalvarel.goonj.refactor.screens.splash.SplashActivity;
import com.zalvarel.goonj.refactor.screens.welcome.WelcomeActivity;
import com.zalvarel.goonj.storage.GoonjPrefs;
import com.zalvarel.goonj.utility.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as Android would, from its launcher activity, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static BackendServer backend;

    /**
     * Each test starts as a new process would: a fresh backend, and the app's shared state and
     * singletons as they start out.
     */
    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start();
        Constants.IS_DATA_SYNCED_ON_SPLASH = false;
        Constants.IS_PAYMENT_PROCESSING_STARTED = false;
        Constants.LIVE_CHANNEL_DEFAULT_INDEX = 0;
        Constants.TAB_INDEX = 0;
        for (Class<?> type : new Class<?>[]{GoonjAlarmManager.class, ExoPlayerManager.class,
                ExoPlayerManagerForPlayerActivity.class, PreRollAdsManager.class, ReportEvent.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * On a device Retrofit sees the Dalvik VM and answers on the main thread; the host JVM is told
     * the same while Retrofit picks its platform.
     */
    @Before
    public void runRetrofitAsOnAndroid() throws Exception {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, getClass().getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Android creates the providers that the manifest declares at start; Robolectric does not.
     */
    @Before
    public void createProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.zalvarel.goonj.com.squareup.picasso");
    }

    /**
     * Starts the app from its launcher activity, through a link when one is given, and follows it
     * to the first screen after the splash.
     */
    protected static Activity startApp(String link) {
        launch(link);
        return followStartedActivity();
    }

    /**
     * Runs the splash screen, through a link when one is given, until it hands on.
     */
    protected static void launch(String link) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (link != null) intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        waitFor(splash::isFinishing);
    }

    /**
     * The intent of the activity that the app last asked to start.
     */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Creates and shows the activity that the app last asked to start, as Android would.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T followStartedActivity() {
        Intent next = nextStarted();
        try {
            Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static GoonjPrefs prefs() {
        return new GoonjPrefs(RuntimeEnvironment.getApplication());
    }

    /**
     * The screen in the Welcome screen's content frame.
     */
    protected static Fragment content(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Taps an item of the Welcome screen's bottom menu.
     */
    protected static void tapMenu(WelcomeActivity welcome, int index) {
        GridView menu = welcome.getBottomGrid();
        menu.performItemClick(menu.getChildAt(index), index, index);
    }

    /**
     * Shows the tab and gives its page's view once the page has its adapter.
     */
    protected static View page(WelcomeActivity welcome, int tab) {
        ViewPager pager = content(welcome).getView().findViewById(R.id.viewpager);
        pager.setCurrentItem(tab);
        waitFor(() -> pageView(welcome, tab) != null);
        return pageView(welcome, tab);
    }

    private static View pageView(WelcomeActivity welcome, int tab) {
        String name = ((TabLayout) content(welcome).getView().findViewById(R.id.tabLayout)).getTabAt(tab).getText().toString();
        for (Fragment fragment : content(welcome).getChildFragmentManager().getFragments()) {
            TabsModel model = (TabsModel) fragment.getArguments().getSerializable("tab");
            if (model.getTabName().equals(name) && fragment.getView() != null) {
                RecyclerView feed = fragment.getView().findViewById(R.id.feed);
                if (feed == null || feed.getAdapter() != null) return fragment.getView();
            }
        }
        return null;
    }

    protected static GenericFeedAdapter feed(View page) {
        return (GenericFeedAdapter) ((RecyclerView) page.findViewById(R.id.feed)).getAdapter();
    }

    protected static View item(View page, int position) {
        RecyclerView feed = page.findViewById(R.id.feed);
        feed.scrollToPosition(position);
        waitFor(() -> feed.findViewHolderForAdapterPosition(position) != null);
        return feed.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Runs the main thread, and lets the backend answer, until the condition holds.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting");
            sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Moves the app's clock on in small steps, giving the player's thread and the backend time in
     * between, until the condition holds.
     */
    protected static void playUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out playing");
            advance(200);
            sleep(20);
        }
    }

    /**
     * The text of the latest toast, empty when none was shown.
     */
    protected static String toast() {
        String text = ShadowToast.getTextOfLatestToast();
        return text == null ? "" : text;
    }

    /**
     * Moves the app's clock on, running what falls due on the way.
     */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
