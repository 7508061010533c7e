/*
 * Contract for the video landing screen's view, which the hosting activity observes through
 * Listener for back and video clicks. It also plays videos and updates their metadata, and exposes
 * the player, its frame and the back arrow so the host can resize or hide them.
 */
package com.zalvarel.goonj.refactor.screens.videoscreen;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalvarel.goonj.exo.ui.PlayerView;
import com.zalvarel.goonj.models.Video;
import com.zalvarel.goonj.refactor.commons.obervables.ObservableView;

public interface MyVideoView extends ObservableView<MyVideoView.Listener> {

    interface Listener {
        void onBackButtonClicked();

        @SuppressWarnings("unused")
        void onVideoClick(Video video);
    }
    void bindAdsView();
    /**
     * The activity's only call passes true for isForward.
     */
    void playVideo( Video video , boolean isForward);
    void updateMetadata(Video video);
    PlayerView getPlayerView();
    FrameLayout getPlayerFrame();
    ImageView getBackArrow();

}
