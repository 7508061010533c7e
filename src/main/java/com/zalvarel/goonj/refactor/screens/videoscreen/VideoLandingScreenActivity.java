/*
 * Hosts the video landing screen: it reads the chosen video and its feed list from the launching
 * intent, builds the video view through the composition root and plays the video. The activity
 * listens to the view only between onStart and onStop, and routes the view's back button into the
 * normal back handling. Rotation drives full screen by resizing the player and its frame and
 * hiding or showing the system bars. Playback runs through the shared
 * ExoPlayerManagerForPlayerActivity, which is stopped in onStop and released on back or destroy; a
 * repeating alarm started for premium feeds is cancelled in onDestroy.
 */
package com.zalvarel.goonj.refactor.screens.videoscreen;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zalvarel.goonj.ads.PreRollAdsManager;
import com.zalvarel.goonj.analytics.ReportEvent;
import com.zalvarel.goonj.exo.ExoPlayerManagerForPlayerActivity;
import com.zalvarel.goonj.models.Video;
import com.zalvarel.goonj.refactor.commons.views.BaseActivity;
import com.zalvarel.goonj.refactor.paywall.GoonjAlarmManager;
import com.zalvarel.goonj.refactor.screens.fragments.category.CategoryFragment;
import com.zalvarel.goonj.refactor.screens.welcome.WelcomeActivity;
import com.zalvarel.goonj.utility.Utility;

import java.util.List;

public class VideoLandingScreenActivity extends BaseActivity implements MyVideoView.Listener {

    public static final String ARGS_VIDEO = "videoObject";
    public static final String ARGS_HEADLINES = "headlines";
    public static final String ARGS_FEED_LIST = "feed_list";
    public static final String ARGS_PROGRAM = "programs";
    public static final String ARGS_SPORTS = "sports";
    public static final String ARGS_FEED = "feed";

    /**
     * Recomputed on every configuration change, just before it is passed to setFullScreen.
     */
    private boolean isFull = false;
    private Video mCurrentVideo = null; // current playing video within current cat videos
    /**
     * Handed to the view factory once in onCreate; onNewIntent does not refresh it.
     */
    private List<Video> mCurrentCatVideos;
    private MyVideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are unchecked casts; a missing extra yields null, which is passed on to
        // playVideo and the view factory unchanged.
        mCurrentVideo = (Video) getIntent().getSerializableExtra(ARGS_VIDEO);
        mCurrentCatVideos = (List<Video>) getIntent().getSerializableExtra(ARGS_FEED_LIST);

        mVideoView = getCompositionRoot().getViewFactory().getVideoViewImpl(null , mCurrentCatVideos);
        setContentView(mVideoView.getRootView());
        playVideo(mCurrentVideo);

        // Report Event
        ReportEvent.getInstance(this).shootLandingPageView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregisterListener in onStop, so view clicks reach this activity only while
        // it is started.
        mVideoView.registerListener( this );
    }

    private void playVideo(Video video) {

        // The repeating alarm starts only when the feed extra equals
        // CategoryFragment.CATEGORY_PREMIUM; onDestroy cancels it.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(ARGS_FEED)) {
            if (getIntent().getExtras().getString(ARGS_FEED).equals(CategoryFragment.CATEGORY_PREMIUM)) {
                GoonjAlarmManager.getInstance(this).startRepeatingAlarm();
            }
        }

        // Counts every play, including each video delivered through onNewIntent.
        PreRollAdsManager.getDefault(this).increaseWatchCounterByOne();

        mVideoView.playVideo(video, true );

        // The catch covers only analytics reporting; playback has already been started on the line
        // above, so a failed lookup here does not stop the video.
        try {
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("tab")) {
                // A program play is reported only when the tab extra is the programs tab and the
                // current video has a program; any other tab value, or a missing program, falls
                // through to the category report.
                if (getIntent().getExtras().getString("tab").equals(ARGS_PROGRAM) && mCurrentVideo.getProgram() != null) {
                    ReportEvent.getInstance(this).shootLandingPageProgramsPlay("program", mCurrentVideo.getProgram());
                } else {
                    // The category report takes the extra stored under ARGS_PROGRAM, not the one
                    // stored under "tab".
                    ReportEvent.getInstance(this).shootLandingPageCategoryPlay(getIntent().getExtras().getString(ARGS_PROGRAM));
                }
            }

            ReportEvent.getInstance(this).shootLivePlusVodPlay();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // playVideo still reads its feed and tab extras from getIntent(), and this method does not
        // replace it, so those checks use the extras of the intent that created the activity.
        mCurrentVideo = (Video) intent.getSerializableExtra(ARGS_VIDEO);
        playVideo(mCurrentVideo);
    }



    @Override
    public void onStop()
    {
        super.onStop();
        mVideoView.unregisterListener( this );

        // The player is stopped here rather than released; release happens in onBackPressed or
        // onDestroy.
        Utility.updateWakeLock(getWindow(), false);
        ExoPlayerManagerForPlayerActivity.get(this).stop();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Example: rotating to landscape sets isFull to true and enters full screen; portrait or
        // any other orientation sets it to false and restores the dp-based height.
        isFull = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        setFullScreen(mVideoView.getPlayerView(), isFull);
    }

    private void hideSystemUI() {

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY // set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN); // hide nav and status bars
        // FLAG_LAYOUT_NO_LIMITS is set only on KitKat and later, and showSystemUI clears it under
        // the same version check.
        if(android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    // Shows the system bars by clearing the hide flags,
    // keeping only the stable layout flag.
    private void showSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if(android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * A null player changes nothing, not even the player manager's fullscreen state. The player
     * and its frame always receive the same width and height, either the value from
     * Utility.getHeight or PLAYER_HEIGHT dp converted to pixels.
     */
    public void setFullScreen(View player, boolean isFullscreen)
    {
        if (player != null)
        {
            if (isFullscreen)
            {
                hideSystemUI();

                player.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
                player.getLayoutParams().height = Utility.getHeight(this);

                mVideoView.getPlayerFrame().getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
                mVideoView.getPlayerFrame().getLayoutParams().height = Utility.getHeight(this);

                mVideoView.getBackArrow().setVisibility(View.GONE);

                ReportEvent.getInstance(this).shootLandingPageFullscreen();
            }
            else
            {
                showSystemUI();
                player.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
                player.getLayoutParams().height = Utility.dpToPx(this, mVideoView.getConfigurations().PLAYER_HEIGHT);

                mVideoView.getPlayerFrame().getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
                mVideoView.getPlayerFrame().getLayoutParams().height = Utility.dpToPx(this, mVideoView.getConfigurations().PLAYER_HEIGHT);

                mVideoView.getBackArrow().setVisibility(View.VISIBLE);
            }

            // Keeps the player manager's fullscreen state in step with the layout change made
            // above.
            ExoPlayerManagerForPlayerActivity.get(this).setFullscreen(isFullscreen);
        }
    }

    @Override
    public void onBackPressed()
    {
        // The controller countdown is cancelled before the player is released, and only when the
        // manager still holds a player view.
        if (ExoPlayerManagerForPlayerActivity.get(this).getPlayerView() != null)
        {
            mVideoView.getPlayerView().getController().cancelCountdownTimer();
            ExoPlayerManagerForPlayerActivity.get(this).releasePlayer();
        }

        ReportEvent.getInstance(this).shootLandingPageBack();

        // When launched with isGoonjActivity set, the welcome screen is started and this activity
        // finished before the default back handling runs.
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("isGoonjActivity"))
        {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (ExoPlayerManagerForPlayerActivity.get(this).getPlayerView() != null)
        {
            mVideoView.getPlayerView().getController().cancelCountdownTimer();
            ExoPlayerManagerForPlayerActivity.get(this).releasePlayer();
        }

        // Cancels the alarm that playVideo starts for premium feeds.
        GoonjAlarmManager.getInstance(this).cancelAlarm();
        super.onDestroy();
    }

    @Override
    public void onBackButtonClicked() {
        // The view's back arrow takes the same path as the system back key, including player
        // release and analytics.
        onBackPressed();
    }

    @Override
    public void onVideoClick(Video video) {

    }
}
