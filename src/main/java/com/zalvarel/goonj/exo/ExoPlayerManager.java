package com.zalvarel.goonj.exo;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.zalvarel.goonj.exo.ui.PlayerView;
import com.zalvarel.goonj.models.MediaModel;

/**
 * Holds one SimpleExoPlayer and the PlayerView it plays on. getDefault gives the process-wide
 * manager shared by the Welcome screen's players.
 */
public class ExoPlayerManager {
    private static ExoPlayerManager exoPlayerManager;

    private SimpleExoPlayer player;
    private PlayerView playerView;
    private boolean playWhenReady;

    protected ExoPlayerManager() {
    }

    /**
     * The context is not kept: the player is built on the context of the view given to init.
     */
    public static ExoPlayerManager getDefault(Context context) {
        if (exoPlayerManager == null)
            exoPlayerManager = new ExoPlayerManager();
        return exoPlayerManager;
    }

    /**
     * Releases any player held, then builds a new one shown on playerView. playWhenReady tells
     * whether media given to playMedia starts by itself.
     */
    public ExoPlayerManager init(boolean playWhenReady, PlayerView playerView) {
        releasePlayer();
        this.playWhenReady = playWhenReady;
        this.playerView = playerView;
        player = new SimpleExoPlayer.Builder(playerView.getContext()).build();
        playerView.setPlayer(player);
        return this;
    }

    /**
     * Plays the model's URL: as HLS when its path ends in .m3u8, as a progressive file otherwise.
     * The ad tag is not played.
     */
    public void playMedia(MediaModel media) {
        Uri uri = Uri.parse(media.getUrl());
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(playerView.getContext());
        MediaSource mediaSource = Util.inferContentType(uri) == C.TYPE_HLS
                ? new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri))
                : new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
        player.setMediaSource(mediaSource);
        player.prepare();
        player.setPlayWhenReady(playWhenReady);
    }

    /**
     * Stops playback and loading; the media stays set, so resume can start it again.
     */
    public void stop() {
        if (player != null)
            player.stop();
    }

    public void resume() {
        if (player != null) {
            player.prepare();
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Detaches and releases the player. getPlayer and getPlayerView give null until the next init.
     */
    public void releasePlayer() {
        if (playerView != null) {
            playerView.setPlayer(null);
            playerView = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public PlayerView getPlayerView() {
        return playerView;
    }

    /**
     * Sensor rotation is allowed only while the player view is on screen and its player is ready.
     */
    public boolean shouldSwitchOnSensor() {
        return playerView != null && playerView.isShown()
                && player != null && player.getPlaybackState() == Player.STATE_READY;
    }
}
