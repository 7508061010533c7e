/*
 * Drives the news tabs, My Feed, the comedy feed, its episodes and the comedy paywall through real
 * taps and pull-to-refresh calls. The assertions read the backend's request log, feed adapters and
 * toasts. Each test opens a bottom menu item through openMenu, picks a tab with page, and then
 * checks either the exact request lines the backend recorded or the feed adapter's item counts and
 * view types. Some tests swap the static backend for another server mid-test.
 */
package com.zalvarel.goonj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.zalvarel.goonj.activities.SearchResultActivity;
import com.zalvarel.goonj.backend.BackendServer;
import com.zalvarel.goonj.exo.ExoPlayerManager;
import com.zalvarel.goonj.refactor.di.InjectionRootController;
import com.zalvarel.goonj.refactor.screens.fragments.comedy.ComedyFragment;
import com.zalvarel.goonj.refactor.screens.fragments.comedy_paywall.ComedyPayFragment;
import com.zalvarel.goonj.refactor.screens.fragments.episodes.EpisodeFragment;
import com.zalvarel.goonj.refactor.screens.videoscreen.VideoLandingScreenActivity;
import com.zalvarel.goonj.refactor.screens.welcome.WelcomeActivity;
import com.zalvarel.goonj.storage.DBHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Jobs 7, 8 and 9: the news and comedy feeds, episodes and the comedy paywall.
 */
public class FeedsTest extends AppTestBase {

    /**
     * The whole request line is compared in count, so the query must match exactly, including
     * parameter order and encoding; later pages differ only in skip, which grows by 15.
     */
    private static final String TOP_STORIES = "GET /api/video?category=topstories&limit=15&skip=0";

    /**
     * Marks the app as already opened before it starts, because startApp's result is cast to
     * WelcomeActivity. The tests use menu index 2 for the news tabs, 1 for comedy and 0 as a start
     * for the comedy screen reached through the navigator.
     */
    private WelcomeActivity openMenu(int index) {
        prefs().setFirstTime(false);
        WelcomeActivity welcome = (WelcomeActivity) startApp(null);
        tapMenu(welcome, index);
        waitFor(() -> content(welcome).getView() != null);
        return welcome;
    }

    /**
     * The pull gesture ends in the layout's refresh listener.
     */
    private static void pullToRefresh(SwipeRefreshLayout layout) {
        // Reads SwipeRefreshLayout's private listener field and calls onRefresh directly, so no
        // gesture runs and the refreshing indicator is not switched on by this call; a library
        // that renames the field ends in an AssertionError here.
        try {
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The backend keeps every request since it started, so this counts repeats of one exact line;
     * a fresh backend starts its count again from zero.
     */
    private static long count(String request) {
        return backend.requests().stream().filter(request::equals).count();
    }

    @Test
    public void newsTabsPageRefreshAndLoadMore() {
        WelcomeActivity welcome = openMenu(2);
        TabLayout tabs = content(welcome).getView().findViewById(R.id.tabLayout);
        assertEquals(6, tabs.getTabCount());
        assertEquals("Top Stories", tabs.getTabAt(0).getText().toString());

        View topStories = page(welcome, 0);
        assertEquals(1, feed(topStories).getItemViewType(0));
        assertEquals(8, feed(topStories).getItemViewType(3));

        // Opening the tab fetches the first page once, and the refresh must send the same skip=0
        // line again rather than a next page.
        assertEquals(1, count(TOP_STORIES));
        pullToRefresh(topStories.findViewById(R.id.swipeRefresh));
        waitFor(() -> count(TOP_STORIES) == 2 && feed(topStories).getItemCount() > 0);

        // Moves the app clock on so anything still due from the refresh runs. The large scroll
        // then reaches the end of the list, which must ask for the second page exactly once.
        advance(1500);
        ((RecyclerView) topStories.findViewById(R.id.feed)).scrollBy(0, 100000);
        waitFor(() -> count("GET /api/video?category=topstories&limit=15&skip=15") == 1);
    }

    @Test
    public void failedLoadMoreAndRefreshTakeTheirLoadersAway() {
        WelcomeActivity welcome = openMenu(2);
        View topStories = page(welcome, 0);
        int count = feed(topStories).getItemCount();
        // With the feed path failing, the load-more request must still be sent once, and the item
        // count must return to its earlier value, so nothing added while loading stays in the
        // list.
        backend.fail("/api/video");
        advance(1500);
        ((RecyclerView) topStories.findViewById(R.id.feed)).scrollBy(0, 100000);
        waitFor(() -> count("GET /api/video?category=topstories&limit=15&skip=15") == 1
                && feed(topStories).getItemCount() == count);

        SwipeRefreshLayout refresh = topStories.findViewById(R.id.swipeRefresh);
        // The indicator is switched on by hand because pullToRefresh bypasses the gesture; the
        // failed refresh must switch it off again.
        refresh.setRefreshing(true);
        pullToRefresh(refresh);
        waitFor(() -> !refresh.isRefreshing());
    }

    @Test
    public void tileOpensThePlayerScreenAndProgramTileItsList() {
        WelcomeActivity welcome = openMenu(2);
        View topStories = page(welcome, 0);
        item(topStories, 1).findViewById(R.id.thumbMainLayout).performClick();
        // The shadow only hands back the intent without starting the activity, so the Welcome
        // screen stays current for the programs tab that follows.
        Intent player = shadowOf(welcome).getNextStartedActivity();
        assertEquals(VideoLandingScreenActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("v101", ((com.zalvarel.goonj.models.Video) player.getSerializableExtra("videoObject")).getId());

        View programs = page(welcome, 3);
        assertEquals(3, feed(programs).getItemViewType(0));
        RecyclerView carousel = item(programs, 0).findViewById(R.id.guestCarousel);
        // The carousel inside the first row fills after that row is bound, so the test waits for
        // it to have children before tapping one.
        waitFor(() -> carousel.getChildCount() > 0);
        carousel.getChildAt(0).findViewById(R.id.anchor_layout).performClick();
        Intent list = shadowOf(welcome).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("Program", list.getStringExtra("TYPE"));
    }

    @Test
    public void myFeedListsTheFollowedAndMergesTopStoriesWhenMany() throws IOException {
        // The second argument files a name as a topic with 0 or an anchor with 1, as the requests
        // show: topics go into topics= joined by encoded commas, and Sana Malik goes into anchor=.
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.insertUserFollowing("Weather", 0);
        db.insertUserFollowing("Technology", 0);
        WelcomeActivity welcome = openMenu(2);
        View myFeed = page(welcome, 1);
        // With two topics only the myfeed request is sent, and the six results show without the
        // loader.
        assertTrue(backend.requests().contains("GET /api/video?category=myfeed&anchor=&topics=Weather%2CTechnology&program=&limit=25&skip=0"));
        assertEquals(6, feed(myFeed).getItemCount());
        assertEquals(1, feed(myFeed).getItemViewType(0));
        assertEquals(View.GONE, myFeed.findViewById(R.id.loader).getVisibility());

        for (String topic : new String[]{"Politics", "Economy", "Sports", "Health"}) {
            db.insertUserFollowing(topic, 0);
        }
        db.insertUserFollowing("Sana Malik", 1);
        pullToRefresh(myFeed.findViewById(R.id.swipeRefresh));
        // After six topics and one anchor, the refresh also fetches top stories with limit 25, and
        // the feed grows to 27 items.
        waitFor(() -> backend.requests().contains("GET /api/video?category=topstories&limit=25&skip=0")
                && feed(myFeed).getItemCount() == 27);
        assertTrue(backend.requests().contains("GET /api/video?category=myfeed&anchor=Sana%20Malik"
                + "&topics=Weather%2CTechnology%2CPolitics%2CEconomy%2CSports%2CHealth&program=&limit=25&skip=0"));

        // The static field is reassigned so the @After hook stops this second server. Its videos
        // override cuts only the topstories category to three videos and leaves the myfeed answer
        // unchanged, so the drop from 27 to 20 items comes from the merged top stories.
        backend.stop();
        backend = new BackendServer() {
            @Override
            protected List<JsonObject> videos(Map<String, String> query) {
                List<JsonObject> videos = super.videos(query);
                return "topstories".equals(query.get("category")) ? videos.subList(0, 3) : videos;
            }
        };
        pullToRefresh(myFeed.findViewById(R.id.swipeRefresh));
        waitFor(() -> backend.requests().contains("GET /api/video?category=topstories&limit=25&skip=0")
                && feed(myFeed).getItemCount() == 20);
    }

    @Test
    public void coronaTabShowsItsBannerAndTheLiveTabPlaysUntilHidden() {
        WelcomeActivity welcome = openMenu(2);
        // Tab 5 must show its banner, which depends on CORONA_BANNER_VISIBILITY from the remote
        // config.
        assertEquals(View.VISIBLE, page(welcome, 5).findViewById(R.id.corona_banner_layout).getVisibility());

        page(welcome, 2);
        // Showing tab 2 makes the shared player request the live playlist. After moving back to
        // tab 0, that same player, from the singleton that AppTestBase clears before each test,
        // must be idle.
        waitFor(() -> backend.requests().contains("GET /live/goonj.m3u8"));
        page(welcome, 0);
        assertEquals(Player.STATE_IDLE, ExoPlayerManager.getDefault(welcome).getPlayer().getPlaybackState());
    }

    @Test
    public void comedyShowLeadsThroughItsEpisodesToTheComedyPaywall() {
        WelcomeActivity welcome = openMenu(1);
        View pranks = page(welcome, 0);
        assertTrue(backend.requests().contains("GET /comedy/rest-api/v100/videos?category=pranks"));
        assertEquals(6, feed(pranks).getItemViewType(0));

        View shows = page(welcome, 1);
        item(shows, 0).findViewById(R.id.thumbMainLayout).performClick();
        // Tapping a show replaces the content frame with EpisodeFragment. The wait also requires
        // the first episode row to be bound, because that row is clicked next.
        waitFor(() -> content(welcome) instanceof EpisodeFragment && content(welcome).getView() != null);
        RecyclerView episodes = content(welcome).getView().findViewById(R.id.episodes);
        waitFor(() -> episodes.getAdapter() != null && episodes.getAdapter().getItemCount() == 3
                && episodes.findViewHolderForAdapterPosition(0) != null);

        episodes.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> content(welcome) instanceof ComedyPayFragment && content(welcome).getView() != null
                && ((TextView) content(welcome).getView().findViewById(R.id.pp)).length() > 0);
        assertEquals("Weekly Comedy at Rs. 20", ((TextView) content(welcome).getView().findViewById(R.id.pp)).getText().toString());

        content(welcome).getView().findViewById(R.id.clickToPay).performClick();
        // Both dialogs come from ShadowAlertDialog, so each lookup takes the newest one: first the
        // number dialog, then the OTP dialog once the toast reports the code was sent.
        Dialog number = ShadowAlertDialog.getLatestDialog();
        ((EditText) number.findViewById(R.id.mobileNum)).setText("03001234567");
        number.findViewById(R.id.forward).performClick();
        waitFor(() -> "OTP Sent".equals(toast()));
        Dialog otp = ShadowAlertDialog.getLatestDialog();
        // The code is the one the backend issued for this number under the comedy slug, and the
        // loop puts one digit into each of the four fields.
        String code = backend.sentCode("comedy", "03001234567");
        int[] digits = {R.id.et1, R.id.et2, R.id.et3, R.id.et4};
        for (int i = 0; i < 4; i++) {
            ((EditText) otp.findViewById(digits[i])).setText(code.substring(i, i + 1));
        }
        otp.findViewById(R.id.forward).performClick();
        // With a correct code but no subscription on this backend, the app reports it and stays on
        // the paywall.
        waitFor(() -> "No active subscription".equals(toast()));
        assertTrue(content(welcome) instanceof ComedyPayFragment);
    }

    @Test
    public void comedyFeedRetriesAFailedPageFromThatPage() throws IOException {
        backend.stop();
        // LiveTvTest's paid backend plus a stored number, package and validated OTP for the comedy
        // slug lead the comedy screen to its feed. The screen is opened through the app's own
        // navigator rather than the bottom menu.
        backend = new LiveTvTest.PaidBackend();
        prefs().setMsisdn("03001234567", "comedy");
        prefs().setSubscribedPackageId("pkg-live-daily", "comedy");
        prefs().setOtpValidated(true);
        WelcomeActivity welcome = openMenu(0);
        new InjectionRootController(((AppController) welcome.getApplication()).getInjectionRoot(), welcome)
                .getScreensNavigator().toComedyTab(null);
        waitFor(() -> content(welcome) instanceof ComedyFragment && content(welcome).getView() != null
                && feed(content(welcome).getView()) != null);
        View comedy = content(welcome).getView();
        int count = feed(comedy).getItemCount();

        backend.fail("/api/video");
        advance(1500);
        ((RecyclerView) comedy.findViewById(R.id.feed)).scrollBy(0, 100000);
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        // A working backend is in place before the dialog's retry is tapped. Because the new
        // server's log starts empty, a count of exactly one shows the retry re-requested the
        // failed page at skip=15 rather than restarting or moving past it.
        backend.stop();
        backend = new LiveTvTest.PaidBackend();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> count("GET /api/video?category=comedy&limit=15&skip=15") == 1
                && feed(comedy).getItemCount() == count);
    }

    @Test
    public void comedyFeedScreenChecksTheSubscriptionAndShowsItsPaywall() {
        // With nothing stored for the comedy slug, the screen must fetch both the first comedy
        // page and the slug's default package, then show the pay layout with the package's price
        // text.
        WelcomeActivity welcome = openMenu(0);
        new InjectionRootController(((AppController) welcome.getApplication()).getInjectionRoot(), welcome)
                .getScreensNavigator().toComedyTab(null);
        waitFor(() -> content(welcome) instanceof ComedyFragment && content(welcome).getView() != null
                && content(welcome).getView().findViewById(R.id.payLayout).isShown());
        assertTrue(backend.requests().containsAll(java.util.List.of("GET /api/video?category=comedy&limit=15&skip=0",
                "GET /paywall/package?slug=comedy&is_default=true")));
        assertEquals("Rs. 4 per day", ((TextView) content(welcome).getView().findViewById(R.id.pp)).getText().toString());
    }
}
