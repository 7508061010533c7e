/*
 * Runs the launch screen: once the view reports that remote configuration is done, it either uses
 * cached recent videos or loads data before routing the user. Loading is a chain in which each
 * success stores its list in preferences and starts the next fetch: videos, then anchors, then
 * programs, then topics. Any failure in the chain skips straight to routing. Routing reads the
 * launching intent's data URI and opens the welcome screen with an "action" extra, or first
 * fetches a live channel or a single video from the API. The use-case fields stay null until
 * onCompleted, so onStart and onStop check for null before registering or unregistering this
 * activity.
 */
package com.zalvarel.goonj.refactor.screens.splash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zalvarel.goonj.analytics.ReportEvent;
import com.zalvarel.goonj.models.Anchor;
import com.zalvarel.goonj.models.Program;
import com.zalvarel.goonj.models.Topic;
import com.zalvarel.goonj.models.Video;
import com.zalvarel.goonj.network.NetworkOperationListener;
import com.zalvarel.goonj.network.RestClient;
import com.zalvarel.goonj.refactor.commons.views.BaseActivity;
import com.zalvarel.goonj.refactor.config.Configurations;
import com.zalvarel.goonj.refactor.network.usecases.FetchAnchorsListUseCase;
import com.zalvarel.goonj.refactor.network.usecases.FetchProgramsListUseCase;
import com.zalvarel.goonj.refactor.network.usecases.FetchTopicsListUseCase;
import com.zalvarel.goonj.refactor.network.usecases.FetchVideosListUseCase;
import com.zalvarel.goonj.refactor.screens.videoscreen.VideoLandingScreenActivity;
import com.zalvarel.goonj.refactor.screens.welcome.WelcomeActivity;
import com.zalvarel.goonj.utility.Constants;
import com.zalvarel.goonj.utility.DeepLinkingMapper;
import com.zalvarel.goonj.utility.JSONParser;
import com.zalvarel.goonj.utility.Utility;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity implements SplashView.Listener, FetchVideosListUseCase.Listener,
        FetchAnchorsListUseCase.Listener, FetchProgramsListUseCase.Listener, FetchTopicsListUseCase.Listener {

    private SplashView mSplash;
    private FetchVideosListUseCase mVideoUseCase;
    private FetchAnchorsListUseCase mAnchorUseCase;
    private FetchProgramsListUseCase mProgramUseCase;
    private FetchTopicsListUseCase mTopicUseCase;
    private long splashStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The start time is taken before remote configuration begins, so the reported loading time
        // covers both the config step and any data fetch.
        mSplash = getCompositionRoot().getViewFactory().getSplashViewImpl(null);
        splashStartTime = System.currentTimeMillis();
        // The view answers through onCompleted, which reaches this activity only while it is
        // registered as a listener between onStart and onStop.
        mSplash.getRemoteConfigs();
        setContentView(mSplash.getRootView());
    }

    @Override
    protected void onStart() {
        super.onStart();
        mSplash.registerListener(this);
        // After a stop during the fetch chain, its results reach this screen again.
        if (mVideoUseCase != null)
            mVideoUseCase.registerListener(this);
        if (mAnchorUseCase != null)
            mAnchorUseCase.registerListener(this);
        if (mProgramUseCase != null)
            mProgramUseCase.registerListener(this);
        if (mTopicUseCase != null)
            mTopicUseCase.registerListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering every listener here means this screen stops listening to the view and to
        // any fetch still in progress until onStart registers it again.
        mSplash.unregisterListener(this);
        if (mVideoUseCase != null)
            mVideoUseCase.unregisterListener(this);
        if (mAnchorUseCase != null)
            mAnchorUseCase.unregisterListener(this);
        if (mProgramUseCase != null)
            mProgramUseCase.unregisterListener(this);
        if (mTopicUseCase != null)
            mTopicUseCase.unregisterListener(this);
    }

    @Override
    public void onCompleted() {
        // The use cases are created only here, after configuration completes; registering at once
        // covers the case where onStart has already run for this instance.
        mVideoUseCase = getCompositionRoot().getVideoListUseCase();
        mAnchorUseCase = getCompositionRoot().getAnchorsListUseCase();
        mProgramUseCase = getCompositionRoot().getProgramsListUseCase();
        mTopicUseCase = getCompositionRoot().getTopicsListUseCase();

        mVideoUseCase.registerListener(this);
        mAnchorUseCase.registerListener(this);
        mProgramUseCase.registerListener(this);
        mTopicUseCase.registerListener(this);

        loadHomePage();
    }

    private void loadHomePage() {
        // A non-empty cached list counts as enough data: the flag is set to false and routing
        // happens without any network call. A null or empty list starts the fetch chain instead.
        List<Video> tmpRecentVideosList = mSplash.getPrefs().getRecentVideos(getConfiguration().LIMIT);
        if (tmpRecentVideosList != null && tmpRecentVideosList.size() != 0) {
            Constants.IS_DATA_SYNCED_ON_SPLASH = false;
            mSplash.getLogger().printConsoleLog("Data is available in shared preferences!");
            moveToWelcomePage();
        } else {
            mSplash.getLogger().printConsoleLog("No data is available in shared preferences!");
            // First link of the chain, asking for LIMIT_100 videos with 0 as the third argument;
            // the result arrives in onVideosSuccess or onVideosFailed.
            mVideoUseCase.fetchVideosAndNotify(null, getConfiguration().LIMIT_100, 0);
            //so fetching the data and then redirecting to home page
        }
    }

    private Configurations getConfiguration() {
        // A new Configurations object is built on every call; only its LIMIT and LIMIT_100 fields
        // are read.
        return new Configurations();
    }


    @Override
    public void onAnchorsSuccess(List<Anchor> results) {
        // Second link: anchors are stored, then programs are requested.
        mSplash.getPrefs().setAnchors(results);
        mProgramUseCase.fetchProgramsAndNotify();
    }

    @Override
    public void onProgramsSuccess(List<Program> results) {
        // Third link: programs are stored, then topics are requested.
        mSplash.getPrefs().setPrograms(results);
        mTopicUseCase.fetchTopicsAndNotify();
    }

    @Override
    public void onTopicsSuccess(List<Topic> results) {
        // Last link: the flag becomes true only on this path, meaning all four fetches succeeded
        // in this run.
        mSplash.getPrefs().setTopics(results);
        Constants.IS_DATA_SYNCED_ON_SPLASH = true;
        moveToWelcomePage();
    }

    @Override
    public void onVideosSuccess(List<Video> results) {
        // Recent videos are cached first, so a later launch finds them and takes the shortcut in
        // loadHomePage.
        mSplash.getPrefs().setRecentVideos(results);
        mAnchorUseCase.fetchAnchorsAndNotify();
    }

    private void moveToWelcomePage() {
        //report the splash loading time in seconds
        long timeSpentInLoading = (System.currentTimeMillis() - splashStartTime) / 1000;
        if (timeSpentInLoading < 60) { //log only when less than 1min
            if (timeSpentInLoading > 0)
                ReportEvent.getInstance(this).splashLoadingTime((int) timeSpentInLoading);
        }
        checkUrl();
    }

    private void checkUrl() {
        // Without a data URI, as on a normal launcher start, the last branch simply opens the
        // welcome screen.
        Uri uri = getIntent().getData();
        if (uri != null) {
            // The string checks run in order and the first match wins. Each branch starts one
            // screen and finishes this one.
            if (uri.toString().contains("unsubscribe?")) {
                Intent intent = new Intent(this, WelcomeActivity.class);
                intent.putExtra("action", "un_sub");
                startActivity(intent);
                finish();
                return;
            }
            if (uri.toString().contains("/subscribe")) {
                Intent intent = new Intent(this, WelcomeActivity.class);
                intent.putExtra("action", "open_live_menu");
                startActivity(intent);
                finish();
                return;
            }
            if (uri.toString().contains("/news")) {
                Intent intent = new Intent(this, WelcomeActivity.class);
                // The last path segment becomes the tab index. For ".../news/2" it is 2. For
                // ".../news" the segment "news" fails to parse, and for ".../news/2?x" the segment
                // "2?x" fails too, so both keep the default 0.
                String[] segments = uri.toString().split("/");
                int tmpNewsIndex = 0;
                if (segments.length > 0) {
                    try {
                        tmpNewsIndex = Integer.parseInt(segments[segments.length - 1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                intent.putExtra("tabIndex", tmpNewsIndex);
                intent.putExtra("action", "open_news");
                startActivity(intent);
                finish();
                return;
            }

            // An empty id means the URI is not a video link, so the mapped action decides the
            // destination.
            String vodId = Utility.getVideoIdForVOD(uri.toString());
            if (vodId.isEmpty()) {
                String action = DeepLinkingMapper.getMappedValue(uri.toString());

                if (action.equals("open_app")) {
                    Intent intent = new Intent(this, WelcomeActivity.class);
                    startActivity(intent);
                    finish();
                } else if (action.equals("open_live_menu")) {
                    Intent intent = new Intent(this, WelcomeActivity.class);
                    intent.putExtra("action", action);
                    startActivity(intent);
                    finish();
                } else if (action.equals("open_specific_channel")) {
                    String channelName = Utility.getChannelNameFromUrl(uri.toString());
                    // With no channel name in the URL there is nothing to look up, so the plain
                    // welcome screen opens.
                    if (channelName.isEmpty()) {
                        Intent intent = new Intent(this, WelcomeActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        //make a API call and get the live model
                        new RestClient(this, Constants.API_BASE_URL + "//live?slug=" + channelName, "GET", null, new NetworkOperationListener() {
                            // The live endpoint is queried by slug. Both callbacks finish this
                            // activity after choosing where to go.
                            @Override
                            public void onSuccess(String results) {
                                String liveResult = results;
                                try {
                                    // The response is expected to be an array whose first element
                                    // is the channel. If that parse fails, liveResult keeps the
                                    // raw response text and the model parser receives it as is.
                                    JSONArray array = new JSONArray(results);
                                    JSONObject object = array.getJSONObject(0);
                                    liveResult = object.toString();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // When no live model can be built, the splash activity is started
                                // again rather than the live screen.
                                if (JSONParser.getLiveDetailsModel(liveResult) != null) {
                                    Utility.moveToLiveFragment("open_specific_channel", JSONParser.getLiveDetailsModel(liveResult), SplashActivity.this);
                                } else {
                                    Utility.moveToSplashActivity(SplashActivity.this);
                                }
                                finish();
                            }

                            @Override
                            public void onFailed(int responseCode, String responseMessage) {
                                Utility.log("Failed: " + responseMessage);
                                Utility.moveToSplashActivity(SplashActivity.this);
                                finish();
                            }
                        }).executeReq();
                    }
                } else if (action.equals("open_tab")) {
                    Intent intent = new Intent(this, WelcomeActivity.class);
                    intent.putExtra("action", "open_tab");
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(this, WelcomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            } else {
                // The video is fetched by id. Comedy videos open inside the welcome screen, other
                // videos open their landing screen, and a null model or a failed request falls
                // back to the welcome screen.
                new RestClient(this, Constants.API_BASE_URL + "video?_id=" + vodId, "GET", null, new NetworkOperationListener() {
                    @Override
                    public void onSuccess(String results) {
                        Video tmpVodObject = JSONParser.getVodDetailsModel(results);
                        if (tmpVodObject != null && tmpVodObject.getCategory().equals("comedy")) {
                            Intent intent = new Intent(SplashActivity.this, WelcomeActivity.class);
                            intent.putExtra("action", "open_comedy_video");
                            intent.putExtra("videoObject", tmpVodObject);
                            intent.putExtra("isGoonjActivity", true);
                            startActivity(intent);
                            finish();
                        } else if(tmpVodObject != null){
                            Intent intent = new Intent(SplashActivity.this, VideoLandingScreenActivity.class);
                            intent.putExtra(VideoLandingScreenActivity.ARGS_VIDEO, tmpVodObject);
                            intent.putExtra("isGoonjActivity", true);
                            startActivity(intent);
                            finish();
                        } else{
                            startActivity(new Intent(SplashActivity.this, WelcomeActivity.class));
                            finish();
                        }
                    }
                    @Override
                    public void onFailed(int responseCode, String responseMessage) {
                        startActivity(new Intent(SplashActivity.this, WelcomeActivity.class));
                        finish();
                    }
                }).executeReq();
            }
        } else {
            // Plain launch with no deep link.
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
        }
    }


    //errors
    @Override
    public void onVideosFailed(String errorMessage) {
        // Any failed fetch ends the chain and routes at once. Lists stored by earlier links stay
        // in preferences, and IS_DATA_SYNCED_ON_SPLASH is left unchanged.
        moveToWelcomePage();
    }

    @Override
    public void onAnchorsFailure(String errorMessage) {
        moveToWelcomePage();
    }

    @Override
    public void onProgramsFailure(String errorMessage) {
        moveToWelcomePage();
    }

    @Override
    public void onTopicsFailure(String errorMessage) {
        moveToWelcomePage();
    }
}
