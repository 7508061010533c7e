/*
 * Renders a live stream tab made of a player view, a title, a tappable hint text and five images
 * that all switch the host activity's menu. playChannel turns a channel into a live media item,
 * rebuilds the shared ExoPlayerManager player on this view's PlayerView and starts playback. It
 * then wires the fullscreen button to request landscape or portrait from the activity.
 * setFullScreen resizes the player for the orientation passed in by the fragment. The view must be
 * inflated with a WelcomeActivity context, because navigation casts to it.
 */
package com.zalvarel.goonj.refactor.screens.fragments.category.live;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalvarel.goonj.R;
import com.zalvarel.goonj.analytics.ReportEvent;
import com.zalvarel.goonj.exo.ExoPlayerManager;
import com.zalvarel.goonj.exo.ui.CustomPlayerControlView;
import com.zalvarel.goonj.exo.ui.PlayerView;
import com.zalvarel.goonj.models.Channel;
import com.zalvarel.goonj.models.MediaModel;
import com.zalvarel.goonj.models.TabsModel;
import com.zalvarel.goonj.refactor.commons.obervables.BaseObservableView;
import com.zalvarel.goonj.refactor.commons.views.BaseActivity;
import com.zalvarel.goonj.refactor.screens.welcome.WelcomeActivity;
import com.zalvarel.goonj.utility.Utility;

public class LiveViewImpl extends BaseObservableView<LiveView.Listener> implements LiveView {

    private PlayerView mPlayerView;
    private TextView mTextView;
    private TextView mTitle;

    private ImageView im1;
    private ImageView im2;
    private ImageView im3;
    private ImageView im4;
    private ImageView im5;

    public LiveViewImpl(LayoutInflater inflater, @Nullable ViewGroup parent) {
        setRootView(inflater.inflate(R.layout.fragment_category_live, parent, false));
        init();
    }

    private void init(){
        mPlayerView = findViewById(R.id.playerView);
        mTextView = findViewById(R.id.txt);
        mTitle = findViewById(R.id.title);

        im1 = findViewById(R.id.img1);
        im2 = findViewById(R.id.img2);
        im3 = findViewById(R.id.img3);
        im4 = findViewById(R.id.img4);
        im5 = findViewById(R.id.img5);


        // Every image, like the hint text, calls the same navigation.
        im1.setOnClickListener(v->gotoLive());
        im2.setOnClickListener(v->gotoLive());
        im3.setOnClickListener(v->gotoLive());
        im4.setOnClickListener(v->gotoLive());
        im5.setOnClickListener(v->gotoLive());
    }

    @Override
    public void onPageLoaded(){
        String text = "Please visit live section to watch\nother live channels";
        // Upper-casing in code makes the hint show as PLEASE VISIT LIVE SECTION TO WATCH, with
        // OTHER LIVE CHANNELS on the second line after the newline.
        text = text.toUpperCase();
        mTextView.setText(text);
        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoLive();
            }
        });
    }

    /**
     * Casts the context to WelcomeActivity and selects menu index 0 with no extra data.
     */
    private void gotoLive(){
        ((WelcomeActivity)getContext()).changeMenu(0,null);
    }

    /**
     * Left empty, so a back press has no effect on this view.
     */
    @Override
    public void onBackPressed() {
    }

    private PlayerView getPlayerView() {
        return mPlayerView;
    }

    public void playChannel(Channel channel, TabsModel tab) {
        // The stream URL is derived from the saved global bitrate and the tab's link. The original
        // link is kept as the media filename, while the derived one is what plays.
        String hlsUrl = Utility.generateLiveUrl(getPrefs().getGlobalBitrate(), channel.getHlsLink());
        MediaModel media = new MediaModel();
        media.setId(channel.getId());
        media.setUrl(hlsUrl);
        media.setTitle(channel.getName());
        media.setFilename(channel.getHlsLink());
        media.setLive(true);
        media.setNetwork(channel.getName());

        // The caller's channel object is updated to the derived URL as well.
        channel.setHlsLink(hlsUrl);
        // Release comes before the null check, so when release leaves no player, init attaches the
        // new one to this tab's PlayerView.
        ExoPlayerManager.getDefault(getContext()).releasePlayer();

        if (ExoPlayerManager.getDefault(getContext()).getPlayer() == null) {
            ExoPlayerManager.getDefault(getContext()).init(true, getPlayerView());
        }
        if (ExoPlayerManager.getDefault(getContext()).getPlayerView() != null) {
            ExoPlayerManager.getDefault(getContext()).getPlayerView().getController().resetBitrateSelection();
        }
        ExoPlayerManager.getDefault(getContext()).playMedia(media);
        // The fullscreen button only requests an orientation from the activity. The resize itself
        // comes later through the fragment's onConfigChanged and setFullScreen.
        getPlayerView().getController().setOnFullscreenListener(isFullscreen -> {
            if (getContext() != null) {
                ((BaseActivity) getContext()).setRequestedOrientation(isFullscreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
        ExoPlayerManager.getDefault(getContext()).getPlayerView().getController().setOnPlayPauseListener(new CustomPlayerControlView.OnPlayPauseClickListener() {
            @Override
            public void onPlayClicked() {
            }

            @Override
            public void onPauseClicked() {

            }
        });
        // The direct-live event is reported on each playChannel call, only for tabs with a slug.
        if(tab.getSlug() != null)
        ReportEvent.getInstance(getContext()).shootDirectLive(tab.getSlug());
        getPlayerView().getController().setOnFullscreenListener(isFullscreen -> {
            ((BaseActivity) getContext()).setRequestedOrientation(isFullscreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        });
        // An empty or missing description leaves the title as it was.
        if(tab != null && tab.getDesc() != null && !TextUtils.isEmpty(tab.getDesc()))
            mTitle.setText(tab.getDesc());
    }

    /**
     * Full screen sets the player height to Utility.getHeight, and normal mode uses the configured
     * PLAYER_HEIGHT converted from dp to pixels, so 200 dp at density 2 gives 400 px. Width is
     * match-parent in both cases, and the controller is told the state so its button matches.
     */
    public void setFullScreen(boolean fullScreen){
        // Without a player view or a context, nothing changes.
        if(getPlayerView() != null && getContext() != null){
            if(fullScreen){
                getPlayerView().getLayoutParams().width = MATCH_PARENT;
                getPlayerView().getLayoutParams().height = Utility.getHeight(getContext());
            }
            else{
                getPlayerView().getLayoutParams().width = MATCH_PARENT;
                getPlayerView().getLayoutParams().height = Utility.dpToPx(getContext(),getConfigurations().PLAYER_HEIGHT);
            }
            getPlayerView().getController().setFullscreen(fullScreen);
        }
    }

}
