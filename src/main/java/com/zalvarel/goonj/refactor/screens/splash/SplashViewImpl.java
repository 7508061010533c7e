/*
 * Inflates the splash layout. When getRemoteConfigs is called, it fetches and activates Firebase
 * Remote Config, copies each key into a static field of Constants, and then tells listeners
 * onCompleted. The copy runs in a completion listener that fires on both success and failure.
 * After a failed fetch the values come from what was last activated or from the in-app defaults.
 * Code that reads those Constants fields before onCompleted sees whatever they held before.
 */
package com.zalvarel.goonj.refactor.screens.splash;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zalvarel.goonj.R;
import com.zalvarel.goonj.models.AdTagModel;
import com.zalvarel.goonj.refactor.commons.obervables.BaseObservableView;
import com.zalvarel.goonj.utility.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Splash screen view. It loads the remote configs into Constants and then tells its listeners.
 */
public class SplashViewImpl extends BaseObservableView<SplashView.Listener> implements SplashView {

    public SplashViewImpl(LayoutInflater inflater, ViewGroup parent) {
        setRootView(inflater.inflate(R.layout.activity_splash, parent, false));
    }

    /**
     * The listeners hear onCompleted on a later turn of the main thread, once they have
     * registered.
     */
    @Override
    public void getRemoteConfigs() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance(getContext());
        // The defaults come from the remote_config_defaults XML resource and supply values for
        // keys that the remote side does not send.
        config.setDefaultsAsync(R.xml.remote_config_defaults);
        // addOnCompleteListener runs whether the task succeeded or failed, so the fields are
        // filled and listeners are notified in both cases.
        config.fetchAndActivate().addOnCompleteListener(task -> {
            Constants.API_BASE_URL = config.getString("api_base_url");
            Constants.PAYWALL_BASE_URL = config.getString("paywall_base_url");
            Constants.COMEDY_BASE_URL = config.getString("comedy_base_url");
            Constants.HE_URL = config.getString("he_url");
            Constants.FETCH_TOTAL_LIKES_URL = config.getString("fetch_total_likes_url");
            Constants.CHECK_LIKE_URL = config.getString("check_like_url");
            Constants.LIKE_VIDEO_URL = config.getString("like_video_url");
            Constants.LIVE_STREAMING_URL = config.getString("live_streaming_url");
            Constants.VOD_STREAMING_URL = config.getString("vod_streaming_url");
            Constants.THUMBNAILS_URL = config.getString("thumbnails_url");
            Constants.CATEGORIES_STRING_JSON = config.getString("categories");
            Constants.COMEDY_CATEGORIES_STRING_JSON = config.getString("comedy_categories");
            // getLong returns a long, and the cast to int keeps only its low 32 bits; 2147483648,
            // for example, becomes -2147483648.
            Constants.PREROLL_VOD_FREQ = (int) config.getLong("preroll_vod_freq");
            Constants.PREROLL_LIVE_FREQ = (int) config.getLong("preroll_live_freq");
            Constants.IS_LIVE_PRE_ROLL_ENABLED = config.getBoolean("is_live_pre_roll_enabled");
            // Parsed by getAdTags below, which returns an empty or partial list instead of
            // throwing.
            Constants.adTagModels = getAdTags(config.getString("ad_tags"));
            String excluded = config.getString("exclude_pre_roll_channels");
            // An empty string gives an empty array instead of split's one-element array holding
            // "". Items are not trimmed, so "a, b" gives "a" and " b".
            Constants.EXCLUDE_PRE_ROLL_CHANNELS = excluded.isEmpty() ? new String[0] : excluded.split(",");
            Constants.CONTACT_US_NUMBER = config.getString("contact_us_number");
            Constants.CORONA_BANNER_VISIBILITY = config.getBoolean("corona_banner_visibility");
            Constants.CORONA_HOTLINE_IMAGE = config.getString("corona_hotline_image");
            Constants.DOUBLE_CLICK_300X250_AD_UNIT_ID = config.getString("double_click_300x250_ad_unit_id");
            Constants.LANDING_PAGE_320x100_AD_UNIT_ID = config.getString("landing_page_320x100_ad_unit_id");

            for (Listener listener : getListeners()) {
                listener.onCompleted();
            }
        });
    }

    /**
     * The ad tags config: an array of objects with tag and source.
     */
    private List<AdTagModel> getAdTags(String json) {
        List<AdTagModel> tags = new ArrayList<>();
        // Any parse failure ends the loop: a string that is not a JSON array, an element that is
        // not an object, or an entry without tag or source. Tags added before the failure are kept
        // and returned.
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject tag = array.getJSONObject(i);
                tags.add(new AdTagModel(tag.getString("tag"), tag.getString("source")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tags;
    }
}
