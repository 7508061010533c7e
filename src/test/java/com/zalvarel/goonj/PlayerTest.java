/*
 * Covers search, the video player screen, and the lists opened for an anchor, program, topic or
 * channel. openSearch reaches the search fragment through the News menu; play builds the player's
 * intent from the recent videos cached after startup, the way a feed does; listOf builds a
 * SearchResultActivity intent as a Top Stories tile does. Results are judged by the requests,
 * views and likes the backend recorded, by the activities started next, and by the text on screen.
 */
package com.zalvarel.goonj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.onesignal.OneSignal;
import com.zalvarel.goonj.activities.SearchResultActivity;
import com.zalvarel.goonj.exo.ui.PlayerView;
import com.zalvarel.goonj.models.Video;
import com.zalvarel.goonj.refactor.screens.fragments.masterfeed.MasterFeedFragment;
import com.zalvarel.goonj.refactor.screens.fragments.search.SearchFragment;
import com.zalvarel.goonj.refactor.screens.videoscreen.VideoLandingScreenActivity;
import com.zalvarel.goonj.refactor.screens.welcome.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.List;

/**
 * Jobs 10, 11 and 12: search, the player screen, and the lists by anchor, program, topic or
 * channel.
 */
public class PlayerTest extends AppTestBase {

    /**
     * The results list lives in the current content fragment's view, so this only works while the
     * search fragment is shown.
     */
    private static RecyclerView searchResults(WelcomeActivity welcome) {
        return content(welcome).getView().findViewById(R.id.searchRecycler);
    }

    /**
     * The search screen, from the search button of the News menu.
     */
    private static WelcomeActivity openSearch() {
        // The News menu is opened first because the search button sits on its feed fragment.
        prefs().setFirstTime(false);
        WelcomeActivity welcome = (WelcomeActivity) startApp(null);
        tapMenu(welcome, 2);
        waitFor(() -> content(welcome) instanceof MasterFeedFragment && content(welcome).getView() != null);
        content(welcome).getView().findViewById(R.id.search).performClick();
        waitFor(() -> content(welcome) instanceof SearchFragment && content(welcome).getView() != null);
        return welcome;
    }

    /**
     * The player screen as a feed opens it: on the video with the feed's videos.
     */
    private static VideoLandingScreenActivity play(String id) {
        prefs().setFirstTime(false);
        startApp(null);
        // The feed is the 15 recent videos cached during startup. The id must be among them, or
        // video stays null and getCategory fails.
        List<Video> feed = prefs().getRecentVideos(15);
        Video video = null;
        for (Video v : feed) if (v.getId().equals(id)) video = v;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoLandingScreenActivity.class);
        intent.putExtra("videoObject", video);
        intent.putExtra("feed_list", (Serializable) feed);
        // The feed extra is set to the video's own category, as a feed screen would set it.
        intent.putExtra("feed", video.getCategory());
        VideoLandingScreenActivity player = Robolectric.buildActivity(VideoLandingScreenActivity.class, intent).setup().get();
        // Text in the likes field means the video's details have loaded.
        waitFor(() -> ((TextView) player.findViewById(R.id.totalLikes)).getText().length() > 0);
        return player;
    }

    @Test
    public void searchFindsVideosAndOpensTheTappedOne() {
        WelcomeActivity welcome = openSearch();

        EditText keyword = content(welcome).getView().findViewById(R.id.searchText);
        keyword.setText("rain");
        // The keyboard's search action starts the first page: 15 results from offset 0.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> searchResults(welcome).getAdapter() != null
                && searchResults(welcome).findViewHolderForAdapterPosition(0) != null);
        assertTrue(backend.requests().contains("GET /api/search?term=rain&limit=15&skip=0"));
        assertTrue(searchResults(welcome).getAdapter().getItemCount() > 0);

        searchResults(welcome).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumbMainLayout).performClick();
        Intent player = shadowOf(welcome).getNextStartedActivity();
        assertEquals(VideoLandingScreenActivity.class.getName(), player.getComponent().getClassName());
        // A player opened from search gets "search" as its feed name.
        assertEquals("search", player.getStringExtra("feed"));

        content(welcome).getView().findViewById(R.id.backButton).performClick();
        waitFor(() -> content(welcome) instanceof MasterFeedFragment);
    }

    @Test
    public void failedSearchIsToldToTheUser() {
        WelcomeActivity welcome = openSearch();
        // The server is stopped after the screen is open, so only the search call fails; here it
        // is started from the search button.
        backend.stop();
        EditText keyword = content(welcome).getView().findViewById(R.id.searchText);
        keyword.setText("rain");
        content(welcome).getView().findViewById(R.id.search).performClick();
        waitFor(() -> toast().startsWith("Error: "));
    }

    @Test
    public void playerPlaysTheVideoWithItsDetails() {
        VideoLandingScreenActivity player = play("v101");

        waitFor(() -> backend.requests().contains("GET /vod/news/budget_debate.mp4/index.m3u8")
                && backend.views().containsKey("v101"));
        assertEquals("Budget debate runs late into the night", ((TextView) player.findViewById(R.id.title)).getText().toString());
        assertEquals("Sana Malik", ((TextView) player.findViewById(R.id.hostName)).getText().toString());
        assertEquals("Goonj", ((TextView) player.findViewById(R.id.source)).getText().toString());
        assertTrue(((TextView) player.findViewById(R.id.timeAgo)).getText().toString().endsWith("ago"));
        // Two topic chips for v101.
        assertEquals(2, ((FlexboxLayout) player.findViewById(R.id.flexBoxTopics)).getChildCount());
        assertEquals("Members argue over the new tax measures before the vote.",
                ((TextView) player.findViewById(R.id.description)).getText().toString());
        net.cachapa.expandablelayout.ExpandableLayout description = player.findViewById(R.id.expandable_layout);
        player.findViewById(R.id.tapToExpand).performClick();
        assertTrue(description.isExpanded());
        player.findViewById(R.id.tapToExpand).performClick();
        assertFalse(description.isExpanded());
        // Watching a program sets the OneSignal viewer tag.
        assertEquals("true", OneSignal.getTags().get("program_viewer"));
    }

    @Test
    public void likeToggleShareAndTopicChip() {
        VideoLandingScreenActivity player = play("v101");
        assertEquals("Likes: 0", ((TextView) player.findViewById(R.id.totalLikes)).getText().toString());

        // The like count updates on screen at once; the backend's like set is synced afterwards,
        // so it is polled.
        player.findViewById(R.id.likeButton).performClick();
        assertEquals("Likes: 1", ((TextView) player.findViewById(R.id.totalLikes)).getText().toString());
        waitFor(() -> backend.likes().containsKey("v101") && backend.likes().get("v101").size() == 1);
        player.findViewById(R.id.likeButton).performClick();
        assertEquals("Likes: 0", ((TextView) player.findViewById(R.id.totalLikes)).getText().toString());
        waitFor(() -> backend.likes().getOrDefault("v101", java.util.Collections.emptySet()).isEmpty());

        player.findViewById(R.id.shareButton).performClick();
        Intent share = shadowOf(player).getNextStartedActivity();
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).endsWith("video/v101"));

        ((FlexboxLayout) player.findViewById(R.id.flexBoxTopics)).getChildAt(0).performClick();
        Intent topic = shadowOf(player).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("Politics", topic.getStringExtra("TOPIC_NAME"));
    }

    @Test
    public void sourceHostOpensTheChannelsList() {
        VideoLandingScreenActivity player = play("v102");
        player.findViewById(R.id.hostName).performClick();
        // For v102, tapping the host starts nothing. For v104, whose host shows a channel name, it
        // opens that channel's list.
        assertTrue(shadowOf(player).getNextStartedActivity() == null);

        VideoLandingScreenActivity geo = play("v104");
        assertEquals("Geo News", ((TextView) geo.findViewById(R.id.hostName)).getText().toString());
        geo.findViewById(R.id.hostName).performClick();
        Intent channel = shadowOf(geo).getNextStartedActivity();
        assertEquals("Landing", channel.getStringExtra("TYPE"));
        assertEquals("Geo News", channel.getStringExtra("CHANNEL_NAME"));
    }

    @Test
    public void recommendationsWalkNextAndPreviousAndTheEndPlaysTheNext() {
        VideoLandingScreenActivity player = play("v101");
        ListView recommended = player.findViewById(R.id.relatedShows);
        for (int i = 0; i < recommended.getCount(); i++) {
            // Recommendations never include the video being played.
            assertFalse("v101".equals(((Video) recommended.getItemAtPosition(i)).getId()));
        }
        assertTrue(recommended.getCount() > 0);

        PlayerView view = player.findViewById(R.id.playerView);
        Video next = (Video) recommended.getItemAtPosition(0);
        // Next plays recommendation 0, and the topic chips are rebuilt for it. Previous returns to
        // v101, whose view count reaches 2.
        view.getController().findViewById(R.id.exo_next_video).performClick();
        waitFor(() -> backend.views().containsKey(next.getId()));
        assertEquals(next.getTopics().length, ((FlexboxLayout) player.findViewById(R.id.flexBoxTopics)).getChildCount());
        view.getController().findViewById(R.id.exo_previous_video).performClick();
        waitFor(() -> backend.views().get("v101") == 2);

        // Item 0 is read again after returning, and the video is played to its end, which must
        // start that recommendation.
        String following = ((Video) recommended.getItemAtPosition(0)).getId();
        int before = backend.views().getOrDefault(following, 0);
        playUntil(() -> backend.views().getOrDefault(following, 0) > before);
    }

    @Test
    public void fullscreenTurnsToLandscapeAndBackLeaves() {
        VideoLandingScreenActivity player = play("v101");
        PlayerView view = player.findViewById(R.id.playerView);
        view.getController().findViewById(R.id.exo_fullscreen_button).performClick();
        // This screen asks for sensor landscape, whereas Live TV uses fixed landscape. The back
        // button hides in landscape and returns in portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        player.onConfigurationChanged(player.getResources().getConfiguration());
        assertEquals(player.getResources().getDisplayMetrics().heightPixels, view.getLayoutParams().height);
        assertEquals(View.GONE, player.findViewById(R.id.back).getVisibility());

        RuntimeEnvironment.setQualifiers("+port");
        player.onConfigurationChanged(player.getResources().getConfiguration());
        assertEquals(View.VISIBLE, player.findViewById(R.id.back).getVisibility());
        player.findViewById(R.id.back).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void backFromALinkedVideoOpensTheWelcomeScreen() {
        Activity player = startApp("https://www.livetv.example/video/v103");
        // A video opened from a link has no screen below it, so back finishes the player and
        // starts the welcome screen.
        player.onBackPressed();
        assertTrue(player.isFinishing());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The list of one anchor, program, topic or channel, as a Top Stories tile opens it.
     */
    private static Intent listOf(String type, String key, String name) {
        // The app is started first so that its state and data are in place before the list opens.
        startApp(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
        intent.putExtra("tab", "topstories");
        intent.putExtra("TYPE", type);
        intent.putExtra(key, name);
        return intent;
    }

    @Test
    public void channelListAsksForTheNextPageAtItsEnd() {
        Intent intent = listOf("Landing", "CHANNEL_NAME", "Goonj");
        SearchResultActivity list = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        RecyclerView results = list.findViewById(R.id.searchRecycler);
        waitFor(() -> results.getAdapter() != null);
        // Scrolling far past the end makes the list ask for its next page.
        results.scrollBy(0, 100000);
        waitFor(() -> backend.requests().contains("GET /api/video?source=Goonj&limit=15&skip=11"));
    }

    @Test
    public void anchorListShowsItsHeaderAndOpensTheTappedVideo() {
        Intent intent = listOf("Anchor", "ANCHOR_NAME", "Sana Malik");
        intent.putExtra("ANCHOR_PICTURE", "http://localhost:8765/images/anchors/sana_malik.png");
        SearchResultActivity list = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        RecyclerView results = list.findViewById(R.id.searchRecycler);
        waitFor(() -> results.getAdapter() != null && results.findViewHolderForAdapterPosition(1) != null);

        // Anchor names are form-encoded in the query, with the space becoming "+".
        assertTrue(backend.requests().contains("GET /api/video?anchor=Sana+Malik&limit=15&skip=0"));
        // Position 0 holds the header row, so the first video sits at position 1.
        assertEquals(4, results.getAdapter().getItemViewType(0));
        results.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.thumbMainLayout).performClick();
        Intent player = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoLandingScreenActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("Sana Malik", ((Video) player.getSerializableExtra("videoObject")).getAnchor());

        // The list's own back button finishes it.
        list.findViewById(R.id.backButton).performClick();
        assertTrue(list.isFinishing());
    }
}
