/*
 * Shows a comedy video's header and its episode grid, and gates each episode behind a subscription
 * check. The Video comes from the arguments; its id is POSTed to the episodes endpoint, and the
 * parsed episodes are bound to the view. On an episode tap the stored msisdn's status is checked:
 * subscribed users go straight to video details, and everyone else goes to the paywall. For the
 * paywall case this fragment registers as the paywall's completion listener 1.5 seconds later and
 * opens the remembered item once payment completes. The view listener is active only between
 * onStart and onStop, and onStop also detaches the paywall listener.
 */
package com.zalvarel.goonj.refactor.screens.fragments.episodes;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvarel.goonj.models.Episode;
import com.zalvarel.goonj.models.Video;
import com.zalvarel.goonj.network.NetworkOperationListener;
import com.zalvarel.goonj.network.RestClient;
import com.zalvarel.goonj.refactor.commons.views.BaseFragment;
import com.zalvarel.goonj.refactor.navigator.ScreenNavigator;
import com.zalvarel.goonj.refactor.paywall.ComedyPaymentHelper;
import com.zalvarel.goonj.refactor.paywall.ComedyPaymentHelper.SubscriptionStatus;
import com.zalvarel.goonj.refactor.screens.fragments.comedy.ComedyFragment;
import com.zalvarel.goonj.refactor.screens.fragments.comedy_paywall.ComedyPayFragment;
import com.zalvarel.goonj.refactor.utils.Logger;
import com.zalvarel.goonj.storage.GoonjPrefs;
import com.zalvarel.goonj.utility.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class EpisodeFragment extends BaseFragment implements EpisodeView.Listener, ComedyPayFragment.PaymentCompletedListener {

    /**
     * Bundle key under which newInstance callers must pass the Video to display.
     */
    public static final String ARGS_VIDEO = "episode";

    private EpisodeView mEpisodeView;
    private ScreenNavigator mScreenNav;
    private Video mVideo;
    private GoonjPrefs mPrefs;
    /**
     * Last tapped item, kept because paymentCompleted receives only a status and needs it to know
     * what to open.
     */
    private Video mItem;

    public EpisodeFragment() {
    }

    public static EpisodeFragment newInstance(Bundle bundle) {
        EpisodeFragment fragment = new EpisodeFragment();
                if (bundle != null)
                    fragment.setArguments(bundle);
                return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            if (getArguments().containsKey(ARGS_VIDEO)) {
                // The fragment must be created with a Video under ARGS_VIDEO; init and getEpisodes use
                // mVideo without a null check.
                mVideo = (Video) getArguments().get(ARGS_VIDEO);
            }
        }

        mEpisodeView = getCompositionRoot().getViewFactory().getEpisodeViewImpl(container, "episode");
        mScreenNav = getCompositionRoot().getScreensNavigator();

        return mEpisodeView.getRootView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    private void init() {
        mEpisodeView.displayView(mVideo);
        mPrefs = new GoonjPrefs(getContext());
        getEpisodes(mVideo);
    }

    /**
     * Sends videos_id as form data; failures are ignored, so the grid simply stays empty.
     */
    private void getEpisodes(Video video) {
        Map<String, String> param = new HashMap<>();
        param.put("videos_id", video.getId());

        RestClient client = new RestClient(getContext(), Constants.COMEDY_BASE_URL + "rest-api/v100/episodes", "POST", null, new NetworkOperationListener() {
            @Override
            public void onSuccess(String response) {
                onRequestSuccess(response);
            }

            @Override
            public void onFailed(int statusCode, String error) {

            }
        });
        client.execFormDataRequest("comedy", param);
    }

    /**
     * Expects a top-level JSON array whose objects have all six keys; one missing key throws from
     * getString, and the whole list is dropped without binding, e.g. three objects where the third
     * lacks file_url show no episodes.
     */
    private void onRequestSuccess (String response) {
        try{
            List<Episode> episodes = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(response);

            for(int i=0; i<jsonArray.length(); i++){
                Episode episode = new Episode();
                episode.setId(jsonArray.getJSONObject(i).getString("episodes_id"));
                episode.setName(jsonArray.getJSONObject(i).getString("episodes_name"));
                episode.setStreamKey(jsonArray.getJSONObject(i).getString("stream_key"));
                episode.setFileType(jsonArray.getJSONObject(i).getString("file_type"));
                episode.setImageUrl(jsonArray.getJSONObject(i).getString("image_url"));
                episode.setFileUrl(jsonArray.getJSONObject(i).getString("file_url"));

                episodes.add(episode);
            }

            mEpisodeView.bindRecyclerView(episodes);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregisterListener in onStop, so episode taps reach this fragment only while
        // it is started.
        mEpisodeView.registerListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mEpisodeView.unregisterListener(this);
        
        // Detaches this fragment from the paywall so a payment completed after it stops does not
        // navigate from here.
        if (mScreenNav.getComedyPayFragment() != null)
            mScreenNav.getComedyPayFragment().setPaymentCompletedListener(null);
    }

    @Override
    public void onItemSelected(Video item) {
        mItem = item;
        // A missing msisdn skips the status check and goes straight to the paywall.
        if (mPrefs.getMsisdn(ComedyFragment.SLUG) != null) {
            ComedyPaymentHelper helper = new ComedyPaymentHelper(getContext());
            helper.checkStatus(mPrefs.getMsisdn(ComedyFragment.SLUG), false, ComedyFragment.SLUG,
                    null, new ComedyPaymentHelper.StatusCheckListener() {
                        @Override
                        public void onChecked(String status) {
                            SubscriptionStatus subscriptionStatus = ComedyPaymentHelper.getSubscription(status);
                            new Logger().printConsoleLog("STATUS: " + subscriptionStatus);
                            // Only these two statuses lead to the paywall; every other status
                            // opens the video directly.
                            if (subscriptionStatus == SubscriptionStatus.STATUS_SUBSCRIPTION_EXPIRED
                                    || subscriptionStatus == SubscriptionStatus.STATUS_NOT_SUBSCRIBED) {
                                mScreenNav.toComedyPayScreen(null);

                                // Wait for the paywall fragment to be attached before listening for payment
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mScreenNav.getComedyPayFragment().setPaymentCompletedListener(EpisodeFragment.this);
                                    }
                                }, 1500);

                            } else {
                                // The tapped item opens with an empty related-videos list.
                                mScreenNav.toVideoDetailsScreen(item, new ArrayList<Video>());
                            }
                        }
                    });
        } else {
            // Same paywall path as an unsubscribed user: navigate, then register as the completion
            // listener after 1500 ms.
            mScreenNav.toComedyPayScreen(null);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScreenNav.getComedyPayFragment().setPaymentCompletedListener(EpisodeFragment.this);
                }
            }, 1500);
        }
    }

    @Override
    public void paymentCompleted(SubscriptionStatus status) {
       // status is not inspected; any reported completion opens the last tapped item.
       mScreenNav.toVideoDetailsScreen(mItem, new ArrayList<Video>());
    }
}
