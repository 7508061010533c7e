package com.zalvarel.goonj.utility;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.zalvarel.goonj.models.Channel;
import com.zalvarel.goonj.models.Params;
import com.zalvarel.goonj.refactor.screens.splash.SplashActivity;
import com.zalvarel.goonj.refactor.screens.welcome.WelcomeActivity;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens.
 */
public class Utility {

    private static final String TAG = "goonj";

    public static void Toast(Context context, String message) {
        android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_LONG).show();
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    /**
     * A JSON object of the params, in their order.
     */
    public static JSONObject getJSONObject(List<Params> params) {
        JSONObject object = new JSONObject();
        try {
            for (Params param : params) {
                object.put(param.getKey(), param.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * The screen height in pixels.
     */
    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(Context context, Integer dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * How long ago a backend time ("2020-05-01T10:00:00.000Z", UTC) was, e.g. "3 hours ago";
     * empty when it can't be read.
     */
    public static String getAgoTime(String dateTime) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            long seconds = (System.currentTimeMillis() - format.parse(dateTime).getTime()) / 1000;
            if (seconds < 60) return "Just now";
            if (seconds < 3600) return ago(seconds / 60, "minute");
            if (seconds < 86400) return ago(seconds / 3600, "hour");
            if (seconds < 2592000) return ago(seconds / 86400, "day");
            if (seconds < 31536000) return ago(seconds / 2592000, "month");
            return ago(seconds / 31536000, "year");
        } catch (Exception e) {
            return "";
        }
    }

    private static String ago(long count, String unit) {
        return count + " " + unit + (count == 1 ? "" : "s") + " ago";
    }

    /**
     * A duration in seconds as "m:ss", or "h:mm:ss" from an hour on.
     */
    public static String getFormattedStringFromSec(int seconds) {
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs)
                : String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    /**
     * Keeps the screen on while a video plays.
     */
    public static void updateWakeLock(Window window, boolean keepOn) {
        if (keepOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Starts the app again from the splash screen.
     */
    public static void moveToSplashActivity(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the Live TV menu on the given channel.
     */
    public static void moveToLiveFragment(String action, Channel channel, Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.putExtra("action", action);
        intent.putExtra("IS_LIVE_LINK", true);
        intent.putExtra("ID", channel.getId());
        context.startActivity(intent);
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The quality part of a stream link for the chosen bitrate; Auto leaves the choice to the
     * player.
     */
    private static String getBitrateSuffix(String bitrate) {
        switch (bitrate) {
            case "Data Saver":
                return "_low";
            case "Medium":
                return "_medium";
            case "High":
                return "_high";
            default:
                return "";
        }
    }

    /**
     * The HLS link of a live stream: a stream name such as "geo" gives
     * LIVE_STREAMING_URL + "geo_low.m3u8" for Data Saver. A link that is already a URL is kept.
     */
    public static String generateLiveUrl(String bitrate, String link) {
        if (link.startsWith("http")) return link;
        return Constants.LIVE_STREAMING_URL + link + getBitrateSuffix(bitrate) + ".m3u8";
    }

    /**
     * The HLS link of a video file: link "…/abc" and extension ".mp4" give
     * "…/abc_medium.mp4/index.m3u8" for Medium.
     */
    public static String generateVodUrl(String bitrate, String link, String extension) {
        return link + getBitrateSuffix(bitrate) + extension + "/index.m3u8";
    }

    /**
     * Shares the app's link to a channel (live, by its slug) or to a video (by its id).
     */
    public static void fireShareIntent(Context context, String title, String id, boolean isLive) {
        String link = Constants.WEB_URL + (isLive ? "live/" + title : "video/" + id);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + link);
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    public static boolean isAutoRotateOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    /**
     * The video id of a video link (".../video/ID"); empty for any other link.
     */
    public static String getVideoIdForVOD(String url) {
        return getPathPart(url, "/video/");
    }

    /**
     * The channel name of a channel link (".../live/NAME"); empty for any other link.
     */
    public static String getChannelNameFromUrl(String url) {
        return getPathPart(url, "/live/");
    }

    /**
     * The path segment after the marker; empty when the link has none.
     */
    static String getPathPart(String url, String marker) {
        int start = url.indexOf(marker);
        if (start < 0) return "";
        return url.substring(start + marker.length()).split("[/?#]")[0];
    }

    /**
     * The position of the channel with the given id, or 0 when none has it.
     */
    public static int getNetworkIndex(List<Channel> channels, String id) {
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getId().equals(id)) return i;
        }
        return 0;
    }
}
