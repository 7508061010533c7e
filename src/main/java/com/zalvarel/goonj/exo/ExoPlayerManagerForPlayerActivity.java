package com.zalvarel.goonj.exo;

import android.content.Context;

/**
 * The player manager of the video player screen, apart from the Welcome screen's shared one.
 */
public class ExoPlayerManagerForPlayerActivity extends ExoPlayerManager {
    private static ExoPlayerManagerForPlayerActivity exoPlayerManager;

    private ExoPlayerManagerForPlayerActivity() {
    }

    /**
     * The context is not kept: the player is built on the context of the view given to init.
     */
    public static ExoPlayerManagerForPlayerActivity get(Context context) {
        if (exoPlayerManager == null)
            exoPlayerManager = new ExoPlayerManagerForPlayerActivity();
        return exoPlayerManager;
    }

    /**
     * Shows the state on the controller's fullscreen button while a player view is held.
     */
    public void setFullscreen(boolean isFullscreen) {
        if (getPlayerView() != null)
            getPlayerView().getController().setFullscreen(isFullscreen);
    }
}
