/*
 * Checks the app's self-contained rules under Robolectric, one group per test: JSON parsing into
 * Video, Channel and TabsModel, link and deep-link mapping, stream URL building, per-paywall
 * preferences, the followings table, subscription text mapping and activity-tag thresholds. Each
 * test either calls the static helpers directly or builds its own GoonjPrefs, DBHelper or
 * UserActivityManager on the shared application context and asserts what comes back. Several calls
 * write static Constants fields (the streaming bases, the access token, the tab index), so those
 * assertions read global state that stays set for later code in the same process.
 */
package com.zalvarel.goonj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.onesignal.OneSignal;
import com.zalvarel.goonj.models.Channel;
import com.zalvarel.goonj.models.TabsModel;
import com.zalvarel.goonj.models.Video;
import com.zalvarel.goonj.refactor.paywall.PaymentHelper;
import com.zalvarel.goonj.storage.DBHelper;
import com.zalvarel.goonj.storage.GoonjPrefs;
import com.zalvarel.goonj.storage.UserActivityManager;
import com.zalvarel.goonj.utility.Constants;
import com.zalvarel.goonj.utility.DeepLinkingMapper;
import com.zalvarel.goonj.utility.JSONParser;
import com.zalvarel.goonj.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The rules that the jobs rest on: parsing the backend's JSON, links, stream URLs, stored state,
 * followings, subscription states and activity tracking.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * The Robolectric application that every storage object in these tests is built on, so a later
     * read in the same test sees what an earlier write stored.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void backendJsonParsesIntoTheModels() {
        // The second element carries only a tile type, so it checks how missing fields fall back:
        // with no topics the array is empty rather than null.
        List<Video> feed = JSONParser.getFeed("[{\"_id\":\"v1\",\"file_name\":\"news/a.mp4\",\"views_count\":1500,"
                + "\"publish_dtm\":\"2020-05-01T10:00:00.000Z\",\"topics\":[\"Economy\"]},{\"tile_type\":\"TILE_TYPE_AD\"}]");
        assertEquals("news/a.mp4", feed.get(0).getFileName());
        assertEquals(1500, feed.get(0).getViewsCount());
        // A tile without tile_type is expected to default to the thumbnail type.
        assertEquals(Video.TileType.TILE_TYPE_THUMBNAIL, feed.get(0).getTileType());
        assertEquals(Video.TileType.TILE_TYPE_AD, feed.get(1).getTileType());
        assertEquals(0, feed.get(1).getTopics().length);
        // Input that does not parse gives null rather than an empty list, so callers must check
        // for null.
        assertNull(JSONParser.getFeed("not json"));

        // The details parser accepts either an array, taking its first element, or a bare object;
        // an empty array yields null.
        assertEquals("v2", JSONParser.getVodDetailsModel("[{\"_id\":\"v2\"}]").getId());
        assertEquals("v3", JSONParser.getVodDetailsModel("{\"_id\":\"v3\"}").getId());
        assertNull(JSONParser.getVodDetailsModel("[]"));

        Channel channel = JSONParser.getLiveDetailsModel("{\"_id\":\"c1\",\"hls_link\":\"geo\",\"package_id\":[\"p1\"]}");
        assertEquals("geo", channel.getHlsLink());
        // isAllowed matches the given id against package_id, and an empty id is refused even
        // though the list has an entry.
        assertTrue(channel.isAllowed("p1"));
        assertFalse(channel.isAllowed(""));
        assertNull(JSONParser.getLiveDetailsModel("[]"));
    }

    @Test
    public void categoriesConfigGivesOneTabEach() {
        // The second entry has no slug, url or style, and those are expected to stay null; a
        // config that is an object rather than an array gives an empty list, not null.
        List<TabsModel> tabs = JSONParser.getTabsList("[{\"tab_name\":\"Live\",\"slug\":\"news_live\",\"category\":\"live\","
                + "\"url\":\"goonj\",\"style\":\"live\"},{\"tab_name\":\"Sports\",\"category\":\"sports\"}]");
        assertEquals(2, tabs.size());
        assertEquals("goonj", tabs.get(0).getUrl());
        assertEquals("live", tabs.get(0).getStyle());
        assertNull(tabs.get(1).getSlug());
        assertTrue(JSONParser.getTabsList("{}").isEmpty());
    }

    @Test
    public void linksGiveTheirVideoChannelOrAction() {
        // The id is the path segment after /video/ with the query string dropped; a URL without
        // that segment gives an empty string, not null.
        assertEquals("v103", Utility.getVideoIdForVOD("https://www.livetv.example/video/v103?ref=share"));
        assertEquals("", Utility.getVideoIdForVOD("https://www.livetv.example/news/2"));
        assertEquals("geo-news", Utility.getChannelNameFromUrl("https://www.livetv.example/live/geo-news"));
        assertEquals("", Utility.getChannelNameFromUrl("https://www.livetv.example/live/"));

        // A /live/ link with a name maps to a single channel, and one without a name maps to the
        // live menu.
        assertEquals("open_specific_channel", DeepLinkingMapper.getMappedValue("https://www.livetv.example/live/geo-news"));
        assertEquals("open_live_menu", DeepLinkingMapper.getMappedValue("https://www.livetv.example/live/"));
        // Mapping a numeric /tab/ link also stores the number in the static Constants.TAB_INDEX,
        // which the next line reads; a non-numeric tab or a bare host falls back to open_app.
        assertEquals("open_tab", DeepLinkingMapper.getMappedValue("https://www.livetv.example/tab/4"));
        assertEquals(4, Constants.TAB_INDEX);
        assertEquals("open_app", DeepLinkingMapper.getMappedValue("https://www.livetv.example/tab/x"));
        assertEquals("open_app", DeepLinkingMapper.getMappedValue("https://www.livetv.example/"));
    }

    @Test
    public void streamUrlsFollowTheChosenQuality() {
        // The bases are static fields, set here so the expected URLs are fixed; they remain set
        // for any later test in the same process.
        Constants.LIVE_STREAMING_URL = "http://host/live/";
        Constants.VOD_STREAMING_URL = "http://host/vod/";
        // Auto adds no suffix and Data Saver inserts _low before .m3u8; when a full URL is passed
        // instead of a name, it is expected back unchanged.
        assertEquals("http://host/live/geo.m3u8", Utility.generateLiveUrl("Auto", "geo"));
        assertEquals("http://host/live/geo_low.m3u8", Utility.generateLiveUrl("Data Saver", "geo"));
        assertEquals("http://host/live/geo_high.m3u8", Utility.generateLiveUrl("High", "http://host/live/geo_high.m3u8"));

        // Only the last extension is cut off: news/a.b.mp4 becomes news/a.b under the VOD base,
        // and getExtension returns .mp4 with its dot.
        String link = Constants.getNewVodStreamingLink("news/a.b.mp4");
        assertEquals("http://host/vod/news/a.b", link);
        assertEquals(".mp4", Constants.getExtension("news/a.b.mp4"));
        // The VOD URL is assembled as link + _medium + extension + /index.m3u8.
        assertEquals("http://host/vod/news/a.b_medium.mp4/index.m3u8", Utility.generateVodUrl("Medium", link, ".mp4"));
        // A name without a dot has an empty extension.
        assertEquals("", Constants.getExtension("noext"));
    }

    @Test
    public void prefsKeepEachPaywallsStateApart() {
        GoonjPrefs prefs = new GoonjPrefs(context);
        // Every per-paywall key starts unset: the msisdn is null, the package id is empty and the
        // status is not subscribed.
        assertNull(prefs.getMsisdn("live"));
        assertEquals("", prefs.getSubscribedPackageId("live"));
        assertEquals(PaymentHelper.SubscriptionStatus.STATUS_NOT_SUBSCRIBED, prefs.getSubscriptionStatus("live"));

        // Writes under one paywall must not leak into the other: comedy's msisdn leaves live's
        // null, live's graced status leaves comedy not subscribed, and comedy's streamable flag
        // leaves live false.
        prefs.setMsisdn("03001234567", "comedy");
        prefs.setSubscriptionStatus("graced", "live");
        prefs.setStreamable(true, "comedy");
        assertNull(prefs.getMsisdn("live"));
        assertEquals(PaymentHelper.SubscriptionStatus.STATUS_GRACED, prefs.getSubscriptionStatus("live"));
        assertEquals(PaymentHelper.SubscriptionStatus.STATUS_NOT_SUBSCRIBED, prefs.getSubscriptionStatus("comedy"));
        assertFalse(prefs.isStreamable("live"));

        // Setting the token in preferences also copies it into the static Constants.ACCESS_TOKEN.
        prefs.setAccessToken("token-1");
        assertEquals("token-1", Constants.ACCESS_TOKEN);

        // Recent videos are null before anything is stored, and reads are capped at the given
        // count: three stored give two for a limit of 2 and all three for a limit of 15.
        assertNull(prefs.getRecentVideos(2));
        prefs.setRecentVideos(JSONParser.getFeed("[{\"_id\":\"a\"},{\"_id\":\"b\"},{\"_id\":\"c\"}]"));
        assertEquals(2, prefs.getRecentVideos(2).size());
        assertEquals(3, prefs.getRecentVideos(15).size());
        // The counter persists, so a new GoonjPrefs on the same context continues from 1 to 2.
        assertEquals(1, prefs.incrementLocationPermissionCounter());
        assertEquals(2, new GoonjPrefs(context).incrementLocationPermissionCounter());
    }

    @Test
    public void followingsAreKeptByTypeAndJoined() {
        DBHelper db = new DBHelper(context);
        // Type 0 holds topics and type 1 anchors, as the getAnchors check confirms; inserting
        // Politics a second time must not duplicate it, so the joined string is Politics,Economy
        // in insertion order.
        db.insertUserFollowing("Politics", 0);
        db.insertUserFollowing("Sana Malik", 1);
        db.insertUserFollowing("Economy", 0);
        db.insertUserFollowing("Politics", 0);
        assertEquals("Politics,Economy", db.getUserFollowingString(0));
        assertEquals("Sana Malik", db.getAnchors().get(0).getName());
        // A type with no rows joins to an empty string.
        assertEquals("", db.getUserFollowingString(2));
        assertTrue(db.isAnchorTopicProgramFollowed("Sana Malik"));

        // Deletion goes by name alone, and the followed check matches a name under any type.
        db.deleteUserFollowing("Politics");
        assertEquals("Economy", db.getUserFollowingString(0));
        assertFalse(db.isAnchorTopicProgramFollowed("Politics"));
    }

    @Test
    public void subscriptionTextsMapToTheirStatus() {
        // billed maps to subscribed; a text the mapper does not know, such as processing, falls
        // back to not subscribed.
        assertEquals(PaymentHelper.SubscriptionStatus.STATUS_SUBSCRIBED, PaymentHelper.getSubscription("billed"));
        assertEquals(PaymentHelper.SubscriptionStatus.STATUS_TRIAL, PaymentHelper.getSubscription("trial"));
        assertEquals(PaymentHelper.SubscriptionStatus.STATUS_SUBSCRIPTION_EXPIRED, PaymentHelper.getSubscription("expired"));
        assertEquals(PaymentHelper.SubscriptionStatus.STATUS_NOT_SUBSCRIBED, PaymentHelper.getSubscription("processing"));
    }

    @Test
    public void viewingHabitsSendTheirTagsAtTheirThresholds() {
        UserActivityManager activity = new UserActivityManager(context);
        // Counts are kept per type and each tag has its own threshold: one headline view sets
        // nothing and the second sets headline_viewer, while sports needs a third view, so
        // interleaving the types does not mix their counts.
        activity.trackActivity(UserActivityManager.ActivityType.TYPE_HEADLINE);
        activity.trackActivity(UserActivityManager.ActivityType.TYPE_SPORTS);
        activity.trackActivity(UserActivityManager.ActivityType.TYPE_SPORTS);
        assertNull(OneSignal.getTags().get("headline_viewer"));
        activity.trackActivity(UserActivityManager.ActivityType.TYPE_HEADLINE);
        assertEquals("true", OneSignal.getTags().get("headline_viewer"));
        assertNull(OneSignal.getTags().get("sports_viewer"));
        activity.trackActivity(UserActivityManager.ActivityType.TYPE_SPORTS);
        assertEquals("true", OneSignal.getTags().get("sports_viewer"));
    }
}
