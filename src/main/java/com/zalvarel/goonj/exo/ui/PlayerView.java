/*
 * Inflates exo_custom_player_view and connects its surface and CustomPlayerControlView to one
 * Player at a time. setPlayer treats the controller's current player as the old one, so the
 * controller is the only record of which player is attached. It detaches the old player's surface
 * and size listener, hands the new player to the controller, and then attaches the surface and
 * listener. The size listener keeps the content frame at the video's aspect ratio.
 */
package com.zalvarel.goonj.exo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.video.VideoSize;
import com.zalvarel.goonj.R;

/**
 * Video surface, kept at the video's aspect ratio, under a CustomPlayerControlView. A tap shows or
 * hides the controller.
 */
public class PlayerView extends FrameLayout {

    private final AspectRatioFrameLayout mContentFrame;
    private final SurfaceView mSurfaceView;
    private final CustomPlayerControlView mController;

    private final Player.Listener mPlayerListener = new Player.Listener() {
        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {
            // An unknown size has height 0 and is skipped, so nothing divides by zero; 1920 by
            // 1080 with square pixels gives 1920 × 1.0 / 1080, about 1.78.
            if (videoSize.height > 0)
                mContentFrame.setAspectRatio(videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height);
        }
    };

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.exo_custom_player_view, this);
        mContentFrame = findViewById(R.id.exo_content_frame);
        mSurfaceView = findViewById(R.id.exo_video_surface);
        mController = findViewById(R.id.exo_controller);
        // A tap anywhere on this view toggles the controller between shown and hidden.
        setOnClickListener(v -> {
            if (mController.isVisible())
                mController.hide();
            else
                mController.show();
        });
    }

    public CustomPlayerControlView getController() {
        return mController;
    }

    /**
     * Moves the surface and the controller from the current player to this one; null detaches.
     */
    public void setPlayer(Player player) {
        // Read before the controller is given the new player, since after that call the old player
        // can no longer be reached here.
        Player oldPlayer = mController.getPlayer();
        if (oldPlayer != null) {
            oldPlayer.removeListener(mPlayerListener);
            oldPlayer.clearVideoSurfaceView(mSurfaceView);
        }
        mController.setPlayer(player);
        if (player != null) {
            player.setVideoSurfaceView(mSurfaceView);
            player.addListener(mPlayerListener);
        }
    }
}
