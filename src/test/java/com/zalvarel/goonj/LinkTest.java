/*
 * Drives the app through its web links. Each test hands a link to startApp, runs the clock past
 * the one-second routing delay where needed, and then polls with waitFor until the expected
 * fragment or activity appears. The checks combine the intent extras the link produced, the
 * requests the shared backend recorded, the arguments given to the shown fragment, and which
 * bottom-menu item is active. The open-screen test instead builds the welcome activity once and
 * feeds later links to it with newIntent.
 */
package com.zalvarel.goonj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import com.zalvarel.goonj.fragment.bottom_menu.SettingsFragment;
import com.zalvarel.goonj.models.BottomMenu;
import com.zalvarel.goonj.models.Video;
import com.zalvarel.goonj.refactor.screens.fragments.channels.ChannelsFragment;
import com.zalvarel.goonj.refactor.screens.fragments.masterfeed.MasterFeedFragment;
import com.zalvarel.goonj.refactor.screens.videoscreen.VideoLandingScreenActivity;
import com.zalvarel.goonj.refactor.screens.welcome.WelcomeActivity;
import com.zalvarel.goonj.utility.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 2: the app's links, each through the splash screen to its screen.
 */
public class LinkTest extends AppTestBase {

    /**
     * Base of every link in these tests. Paths such as "news/3" or "live/goonj-news" are appended
     * straight to it, so the trailing slash must stay.
     */
    private static final String WEB = "https://www.livetv.example/";

    /**
     * Reads the active flag of the bottom-menu item at a position. As the tests pair them, 0 goes
     * with Live TV, 1 with the comedy menu, 2 with News and 3 with Settings.
     */
    private static boolean menuActive(WelcomeActivity welcome, int index) {
        return ((BottomMenu) welcome.getBottomGrid().getAdapter().getItem(index)).isActive();
    }

    /**
     * After the link's 1000 ms delay, News tab N shows with News the active menu item.
     */
    private static void assertNewsTabShows(WelcomeActivity welcome, int tab) {
        // The clock has to move past the delay first, because polling alone does not move it and
        // the delayed routing would never fire.
        advance(1000);
        // The conditions are checked in order. The getView null check guards the findViewById
        // call, so a feed fragment that is not yet inflated keeps the wait going instead of
        // throwing.
        waitFor(() -> content(welcome) instanceof MasterFeedFragment
                && content(welcome).getView() != null
                && ((ViewPager) content(welcome).getView().findViewById(R.id.viewpager)).getCurrentItem() == tab);
        assertTrue(menuActive(welcome, 2));
    }

    @Test
    public void unsubscribeLinkOpensSettingsForUnsubscribe() {
        // The unsubscribe link carries the number as an msisdn query parameter.
        WelcomeActivity welcome = (WelcomeActivity) startApp(WEB + "unsubscribe?msisdn=03001234567");
        advance(1000);
        waitFor(() -> content(welcome) instanceof SettingsFragment);
        // The Settings fragment gets "sms" as its unsubscribe source, which marks that it was
        // opened from a link.
        assertEquals("sms", content(welcome).getArguments().getString("unsub_source"));
        assertTrue(menuActive(welcome, 3));
    }

    @Test
    public void subscribeLinkOpensLiveTv() {
        WelcomeActivity welcome = (WelcomeActivity) startApp(WEB + "subscribe");
        // The link is turned into an action extra on the activity's intent at start, so this is
        // checked before the clock moves.
        assertEquals("open_live_menu", welcome.getIntent().getStringExtra("action"));
        advance(1000);
        waitFor(() -> content(welcome) instanceof ChannelsFragment);
        assertTrue(menuActive(welcome, 0));
    }

    @Test
    public void newsLinkOpensThatNewsTab() {
        WelcomeActivity welcome = (WelcomeActivity) startApp(WEB + "news/3");
        assertNewsTabShows(welcome, 3);
    }

    @Test
    public void videoLinkLoadsTheVideoAndOpensThePlayer() {
        // A video link skips the welcome screen: the app fetches the video by id and then opens
        // the player, so startApp returns the player activity here.
        Activity player = startApp(WEB + "video/v103");
        assertTrue(backend.requests().contains("GET /api/video?_id=v103"));
        assertTrue(player instanceof VideoLandingScreenActivity);
        assertEquals("v103", ((Video) player.getIntent().getSerializableExtra("videoObject")).getId());
    }

    @Test
    public void comedyVideoLinkOpensTheComedyMenu() {
        // Same link shape as the v103 test, yet this one lands on the welcome screen with the
        // comedy action. The route therefore depends on the video the backend returns for the id.
        WelcomeActivity welcome = (WelcomeActivity) startApp(WEB + "video/v201");
        assertEquals("open_comedy_video", welcome.getIntent().getStringExtra("action"));
        advance(1000);
        waitFor(() -> content(welcome) instanceof MasterFeedFragment);
        assertEquals("comedy", content(welcome).getArguments().getString("menu"));
        assertTrue(menuActive(welcome, 1));
    }

    @Test
    public void failedVideoLoadFallsBackToTheWelcomeScreen() {
        // An id the backend does not know makes the load fail, and the app opens the welcome
        // screen instead of the player.
        assertTrue(startApp(WEB + "video/unknown") instanceof WelcomeActivity);
    }

    @Test
    public void channelLinkOpensLiveTvOnThatChannel() {
        WelcomeActivity welcome = (WelcomeActivity) startApp(WEB + "live/goonj-news");
        // The slug is looked up on the backend and resolved to channel id c02, which travels first
        // as the "ID" extra and then as the Channels fragment argument.
        assertTrue(backend.requests().contains("GET /api/live?slug=goonj-news"));
        assertEquals("c02", welcome.getIntent().getStringExtra("ID"));
        waitFor(() -> content(welcome) instanceof ChannelsFragment);
        assertEquals("c02", content(welcome).getArguments().getString("ID"));
    }

    @Test
    public void linksReachingTheOpenWelcomeScreenOpenTheirOwnChannelAndVideo() {
        // The first launch plays the base link so that an activity can be built from the intent it
        // started. Later links are handed to that same instance through newIntent instead of
        // starting new screens.
        launch(WEB);
        ActivityController<WelcomeActivity> open = Robolectric.buildActivity(WelcomeActivity.class, nextStarted()).setup();
        launch(WEB + "live/goonj-news");
        open.newIntent(nextStarted());
        // The arguments null check lets the wait keep polling while the fragment exists but has
        // not yet received its bundle.
        waitFor(() -> content(open.get()) instanceof ChannelsFragment && content(open.get()).getArguments() != null
                && "c02".equals(content(open.get()).getArguments().getString("ID")));

        launch(WEB + "video/v201");
        open.newIntent(nextStarted());
        // The video route into the open screen uses the same delay as a fresh start.
        advance(1000);
        waitFor(() -> content(open.get()) instanceof MasterFeedFragment);
        // On an already-open welcome screen, the comedy video itself is passed to the feed
        // fragment as its videoObject argument.
        assertEquals("v201", ((Video) content(open.get()).getArguments().getSerializable("videoObject")).getId());
    }

    @Test
    public void mappedLinksOpenTheirMenus() {
        // A bare live path maps to the same action as the subscribe link.
        assertEquals("open_live_menu", startApp(WEB + "live").getIntent().getStringExtra("action"));
        WelcomeActivity tab = (WelcomeActivity) startApp(WEB + "tab/2");
        assertEquals("open_tab", tab.getIntent().getStringExtra("action"));
        // The tab index is also kept in the static Constants.TAB_INDEX, which survives beyond this
        // activity.
        assertEquals(2, Constants.TAB_INDEX);
        assertNewsTabShows(tab, 2);
        // The bare base link maps to nothing, so the intent carries no extras at all.
        assertTrue(startApp(WEB).getIntent().getExtras() == null);
    }
}
