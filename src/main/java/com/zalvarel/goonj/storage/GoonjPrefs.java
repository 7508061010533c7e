/*
 * Wraps one private SharedPreferences file with typed getters and setters. Per-slug values use a
 * key made of a prefix, an underscore and the slug, so setMsisdn(n, "live") writes "msisdn_live"
 * and the comedy number sits beside it under "msisdn_comedy". Every write goes through apply(),
 * which updates the in-memory values at once and saves to disk in the background, so a read
 * straight after a write sees the new value. Lists are stored as Gson JSON strings and read back
 * through a TypeToken.
 */
package com.zalvarel.goonj.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvarel.goonj.models.Anchor;
import com.zalvarel.goonj.models.Channel;
import com.zalvarel.goonj.models.Program;
import com.zalvarel.goonj.models.Topic;
import com.zalvarel.goonj.models.Video;
import com.zalvarel.goonj.refactor.paywall.PaymentHelper;
import com.zalvarel.goonj.utility.Constants;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's stored state, in the "goonjPrefs" preferences. Subscription values are kept per
 * paywall slug ("live" or "comedy"); the fetched lists are kept as JSON.
 */
public class GoonjPrefs {

    private final SharedPreferences mPrefs;
    private final Gson mGson = new Gson();

    public GoonjPrefs(Context context) {
        mPrefs = context.getSharedPreferences("goonjPrefs", Context.MODE_PRIVATE);
    }

    private String getString(String key, String def) {
        return mPrefs.getString(key, def);
    }

    private void putString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    private boolean getBoolean(String key, boolean def) {
        return mPrefs.getBoolean(key, def);
    }

    private void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Returns null, not an empty list, when the key was never written. Parsed elements get default
     * values for transient fields, so a stored Topic's or Program's selected flag reads false.
     */
    private <T> List<T> getList(String key, Type type) {
        String json = getString(key, null);
        return json == null ? null : mGson.fromJson(json, type);
    }

    /**
     * Gson leaves transient fields out of the JSON, so on-screen selection state and a Video's
     * anchor and program lists are never stored.
     */
    private void putList(String key, List<?> list) {
        putString(key, mGson.toJson(list));
    }

    // Per-slug subscription state

    /**
     * Null until a number is stored for the slug.
     */
    public String getMsisdn(String slug) {
        return getString("msisdn_" + slug, null);
    }

    public void setMsisdn(String msisdn, String slug) {
        putString("msisdn_" + slug, msisdn);
    }

    /**
     * Empty until a package is stored for the slug.
     */
    public String getSubscribedPackageId(String slug) {
        return getString("packageId_" + slug, "");
    }

    public void setSubscribedPackageId(String id, String slug) {
        putString("packageId_" + slug, id);
    }

    /**
     * The stored status text ("billed", "trial", "graced", ...) as PaymentHelper maps it; not
     * subscribed until one is stored.
     */
    public PaymentHelper.SubscriptionStatus getSubscriptionStatus(String slug) {
        // A slug with no stored status hands "not_billed" to PaymentHelper.getSubscription.
        return PaymentHelper.getSubscription(getString("subscriptionStatus_" + slug, "not_billed"));
    }

    public void setSubscriptionStatus(String status, String slug) {
        putString("subscriptionStatus_" + slug, status);
    }

    public boolean isStreamable(String slug) {
        // False until a value is stored for that slug.
        return getBoolean("streamable_" + slug, false);
    }

    public void setStreamable(boolean streamable, String slug) {
        putBoolean("streamable_" + slug, streamable);
    }

    public boolean isPaymentProcessing(String slug) {
        return getBoolean("paymentProcessing_" + slug, false);
    }

    public void setPaymentProcessing(boolean processing, String slug) {
        putBoolean("paymentProcessing_" + slug, processing);
    }

    public boolean isAutoRenewal(String slug) {
        return getBoolean("autoRenewal_" + slug, false);
    }

    public void setAutoRenewal(boolean autoRenewal, String slug) {
        putBoolean("autoRenewal_" + slug, autoRenewal);
    }

    /**
     * Shorthand for the "comedy" slug, so it writes "autoRenewal_comedy".
     */
    public void setComedyAutoRenewal(boolean autoRenewal) {
        setAutoRenewal(autoRenewal, "comedy");
    }

    public String getPaymentSource(String slug) {
        // Null until a source is stored for the slug, unlike the package id, which defaults to
        // empty.
        return getString("paymentSource_" + slug, null);
    }

    public void setPaymentSource(String source, String slug) {
        putString("paymentSource_" + slug, source);
    }

    // User

    public boolean isOtpValidated() {
        return getBoolean("otpValidated", false);
    }

    public void setOtpValidated(boolean validated) {
        putBoolean("otpValidated", validated);
    }

    public String getUserId() {
        // Null until a user id is stored.
        return getString("userId", null);
    }

    public void setUserId(String userId) {
        putString("userId", userId);
    }

    /**
     * Stores the token and makes it the one that the "Bearer" headers carry.
     */
    public void setAccessToken(String token) {
        // The static field changes at once, so the running process uses the new token without
        // waiting for apply to save it.
        Constants.ACCESS_TOKEN = token;
        putString("accessToken", token);
    }

    public void setRefreshToken(String token) {
        putString("refreshToken", token);
    }

    public String getGlobalBitrate() {
        // "Auto" until the user picks a bitrate.
        return getString("globalBitrate", "Auto");
    }

    public void setGlobalBitrate(String bitrate) {
        putString("globalBitrate", bitrate);
    }

    public boolean isFirstTime() {
        // True until setFirstTime(false) is stored, so a fresh install reads true.
        return getBoolean("firstTime", true);
    }

    public void setFirstTime(boolean firstTime) {
        putBoolean("firstTime", firstTime);
    }

    public int getOpenAppCounter() {
        // 0 before any count is stored. This class never increments it; setOpenAppCounter stores
        // whatever value the caller passes.
        return mPrefs.getInt("openAppCounter", 0);
    }

    public void setOpenAppCounter(int counter) {
        mPrefs.edit().putInt("openAppCounter", counter).apply();
    }

    /**
     * Counts the Welcome screen's fresh starts, the only place that asks: each call adds one and
     * returns the new count, so the third start gives 3.
     */
    public int incrementLocationPermissionCounter() {
        int counter = mPrefs.getInt("locationPermissionCounter", 0) + 1;
        mPrefs.edit().putInt("locationPermissionCounter", counter).apply();
        return counter;
    }

    public boolean getFeedbackSubmitted() {
        return getBoolean("feedbackSubmitted", false);
    }

    public void setFeedbackSubmitted(boolean submitted) {
        putBoolean("feedbackSubmitted", submitted);
    }

    // Fetched lists

    /**
     * The first limit recent videos, or null when none are stored.
     */
    public List<Video> getRecentVideos(int limit) {
        List<Video> videos = getList("recentVideos", new TypeToken<List<Video>>() {}.getType());
        // With limit 5 and 8 stored videos this returns the first 5 in a new list; with 3 stored
        // it returns all 3 as parsed. The sublist is copied, so the result does not depend on the
        // parsed list. A negative limit makes subList throw.
        return videos == null || videos.size() <= limit ? videos : new ArrayList<>(videos.subList(0, limit));
    }

    public void setRecentVideos(List<Video> videos) {
        putList("recentVideos", videos);
    }

    /**
     * Empty when no premium feed has been stored.
     */
    public List<Video> getPremiumList() {
        List<Video> videos = getList("premiumVideos", new TypeToken<List<Video>>() {}.getType());
        // The fallback is a new ArrayList, so callers can add to it without affecting what is
        // stored.
        return videos == null ? new ArrayList<>() : videos;
    }

    public void setPremium(List<Video> videos) {
        putList("premiumVideos", videos);
    }

    public List<Anchor> getAnchors() {
        // Null when never stored, unlike getPremiumList, which falls back to an empty list.
        return getList("anchors", new TypeToken<List<Anchor>>() {}.getType());
    }

    public void setAnchors(List<Anchor> anchors) {
        putList("anchors", anchors);
    }

    public List<Program> getPrograms() {
        return getList("programs", new TypeToken<List<Program>>() {}.getType());
    }

    public void setPrograms(List<Program> programs) {
        putList("programs", programs);
    }

    public List<Topic> getTopics() {
        // Each Topic comes back unselected, because its selected flag is transient and not in the
        // JSON.
        return getList("topics", new TypeToken<List<Topic>>() {}.getType());
    }

    public void setTopics(List<Topic> topics) {
        putList("topics", topics);
    }

    public List<Channel> getChannels() {
        // Null when no channels have been stored.
        return getList("channels", new TypeToken<List<Channel>>() {}.getType());
    }

    public void setChannels(List<Channel> channels) {
        putList("channels", channels);
    }
}
