package com.zalvarel.goonj.utility;

import com.zalvarel.goonj.models.AdTagModel;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide settings. The URLs, the tab configs and the ad settings start empty and are filled
 * from the remote configs on the splash screen; the flags and indexes are shared state.
 */
public class Constants {

    /**
     * The app's web address: the links it shares and the links it opens.
     */
    public static final String WEB_URL = "https://www.livetv.example/";

    // Filled from the remote configs
    public static String API_BASE_URL = "";
    public static String PAYWALL_BASE_URL = "";
    public static String COMEDY_BASE_URL = "";
    public static String HE_URL = "";
    public static String FETCH_TOTAL_LIKES_URL = "";
    public static String CHECK_LIKE_URL = "";
    public static String LIKE_VIDEO_URL = "";
    public static String LIVE_STREAMING_URL = "";
    public static String VOD_STREAMING_URL = "";
    public static String THUMBNAILS_URL = "";
    public static String CATEGORIES_STRING_JSON = "[]";
    public static String COMEDY_CATEGORIES_STRING_JSON = "[]";
    public static int PREROLL_VOD_FREQ = 0;
    public static int PREROLL_LIVE_FREQ = 0;
    public static boolean IS_LIVE_PRE_ROLL_ENABLED = false;
    public static List<AdTagModel> adTagModels = new ArrayList<>();
    public static String[] EXCLUDE_PRE_ROLL_CHANNELS = new String[0];
    public static String CONTACT_US_NUMBER = "";
    public static boolean CORONA_BANNER_VISIBILITY = false;
    public static String CORONA_HOTLINE_IMAGE = "";
    public static String DOUBLE_CLICK_300X250_AD_UNIT_ID = "";
    public static String LANDING_PAGE_320x100_AD_UNIT_ID = "";

    /**
     * The bearer token of the paywall requests, as GoonjPrefs.setAccessToken last stored it.
     */
    public static String ACCESS_TOKEN = "";

    // Shared state
    public static boolean IS_DATA_SYNCED_ON_SPLASH = false;
    public static boolean IS_PAYMENT_PROCESSING_STARTED = false;
    public static int LIVE_CHANNEL_DEFAULT_INDEX = 0;
    public static int TAB_INDEX = 0;

    // Subscription check intervals in ms
    public static final long CHECK_SUBS_STATUS_INTERVAL = 15 * 60 * 1000;
    public static final long CHECK_SMALL_SUBS_STATUS_INTERVAL = 60 * 1000;

    /**
     * The VOD stream link of a file, without its extension: "news/abc.mp4" gives
     * VOD_STREAMING_URL + "news/abc".
     */
    public static String getNewVodStreamingLink(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return VOD_STREAMING_URL + (dot < 0 ? fileName : fileName.substring(0, dot));
    }

    /**
     * The extension of a file name with its dot, e.g. ".mp4"; empty when it has none.
     */
    public static String getExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot);
    }

    public static class ThumbnailManager {

        /**
         * The icon of an anchor (type 1) or a program (type 2), named after it: "Ali Khan" gives
         * THUMBNAILS_URL + "anchors/ali_khan.png".
         */
        public static String getIconThumbs(String name, int type) {
            return THUMBNAILS_URL + (type == 1 ? "anchors/" : "programs/")
                    + name.toLowerCase().replace(" ", "_") + ".png";
        }

        /**
         * The icon of a channel or source, from its file name.
         */
        public static String getLiveThumbnail(String fileName) {
            return THUMBNAILS_URL + "live/" + fileName;
        }
    }
}
