/*
 * Extends ExoPlayer's control view with app buttons whose taps are passed to optional listeners,
 * one of each kind. setPlayer moves an internal playback-state listener from the old player to the
 * new one. That listener starts a timer when playback ends and cancels it on any other state; when
 * the timer finishes, it hides the countdown text and calls OnPlayNextListener. Play and pause
 * taps call the app listener first and then act on whichever player is attached at that moment.
 * The fullscreen state lives in a field and is only mirrored on the button text.
 */
package com.zalvarel.goonj.exo.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.zalvarel.goonj.R;

/**
 * PlayerControlView on the layout named by controller_layout_id (exo_custom_player_control_view),
 * with fullscreen, share, info, next and previous buttons and a countdown to the next video once
 * a video ends.
 */
public class CustomPlayerControlView extends PlayerControlView {

    /**
     * Length of the end-of-video countdown; the timer ticks every 1000 ms, so the text counts
     * whole seconds down from 5.
     */
    private static final long COUNTDOWN_MS = 5000;

    /**
     * Receives the new state after a fullscreen-button tap has already updated the button.
     */
    public interface OnFullscreenListener {
        void onFullscreenClicked(boolean isFullscreen);
    }

    /**
     * Called before the control view plays or pauses the player itself, so an implementation can
     * attach or change the player first.
     */
    public interface OnPlayPauseClickListener {
        void onPlayClicked();

        void onPauseClicked();
    }

    /**
     * Next and previous taps go only to this listener; the control view does not seek or change
     * media for them.
     */
    public interface OnTrackChangeClickListener {
        void onNextClicked();

        void onPreviousClicked();
    }

    /**
     * Called once when the end-of-video countdown runs out.
     */
    public interface OnPlayNextListener {
        void onPlayNext();
    }

    public interface OnShareListener {
        void onShareClicked();
    }

    private final TextView mFullscreenButton;
    private final View mShareButton;
    private final View mInfoButton;
    private final View mNextButton;
    private final View mPreviousButton;
    private final TextView mCountdownText;

    /**
     * The button tap flips this state, setFullscreen overwrites it, and it is the value the
     * fullscreen listener receives.
     */
    private boolean isFullscreen;
    /**
     * Non-null only while a countdown runs; it is cleared on cancel and on finish.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Kept so setVisibilityListener can remove it from the base class before adding the next one.
     */
    private VisibilityListener mVisibilityListener;

    private OnFullscreenListener mOnFullscreenListener;
    private OnPlayPauseClickListener mOnPlayPauseClickListener;
    private OnTrackChangeClickListener mOnTrackChangeClickListener;
    private OnPlayNextListener mOnPlayNextListener;
    private OnShareListener mOnShareListener;

    // The countdown starts when the video ends and stops as soon as anything else plays.
    private final Player.Listener mPlayerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            // Any other state, such as buffering or ready after a replay or seek, cancels a
            // running countdown and hides its text.
            if (state == Player.STATE_ENDED)
                startCountdownTimer();
            else
                cancelCountdownTimer();
        }
    };

    /**
     * The controller layout must contain all six ids, since the click setup below calls methods on
     * each looked-up view.
     */
    public CustomPlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFullscreenButton = findViewById(R.id.exo_fullscreen_button);
        mShareButton = findViewById(R.id.exo_share);
        mInfoButton = findViewById(R.id.exo_info);
        mNextButton = findViewById(R.id.exo_next_video);
        mPreviousButton = findViewById(R.id.exo_previous_video);
        mCountdownText = findViewById(R.id.exo_countdown);

        // The state flips before the listener runs, so the listener gets the new value: tapping
        // while not fullscreen passes true.
        mFullscreenButton.setOnClickListener(v -> {
            setFullscreen(!isFullscreen);
            if (mOnFullscreenListener != null)
                mOnFullscreenListener.onFullscreenClicked(isFullscreen);
        });
        // These replace PlayerControlView's own play and pause handling. The player is read after
        // the listener runs, because the listener may have swapped it.
        findViewById(R.id.exo_play).setOnClickListener(v -> {
            if (mOnPlayPauseClickListener != null)
                mOnPlayPauseClickListener.onPlayClicked();
            Player player = getPlayer();
            if (player != null) {
                // An idle player is prepared, and an ended one goes back to its default position,
                // so a tap after the end restarts playback instead of doing nothing.
                if (player.getPlaybackState() == Player.STATE_IDLE)
                    player.prepare();
                else if (player.getPlaybackState() == Player.STATE_ENDED)
                    player.seekToDefaultPosition();
                player.play();
            }
        });
        // Pausing only clears play-when-ready, so unlike play it checks no playback state.
        findViewById(R.id.exo_pause).setOnClickListener(v -> {
            if (mOnPlayPauseClickListener != null)
                mOnPlayPauseClickListener.onPauseClicked();
            if (getPlayer() != null)
                getPlayer().pause();
        });
        mNextButton.setOnClickListener(v -> {
            if (mOnTrackChangeClickListener != null)
                mOnTrackChangeClickListener.onNextClicked();
        });
        mPreviousButton.setOnClickListener(v -> {
            if (mOnTrackChangeClickListener != null)
                mOnTrackChangeClickListener.onPreviousClicked();
        });
        mShareButton.setOnClickListener(v -> {
            if (mOnShareListener != null)
                mOnShareListener.onShareClicked();
        });
    }

    @Override
    public void setPlayer(Player player) {
        // The end-of-video listener leaves the old player before the switch, so a replaced player
        // can no longer start the countdown. Passing the same player again removes and re-adds it,
        // keeping one registration.
        if (getPlayer() != null)
            getPlayer().removeListener(mPlayerListener);
        super.setPlayer(player);
        if (player != null)
            player.addListener(mPlayerListener);
    }

    public void setOnFullscreenListener(OnFullscreenListener listener) {
        mOnFullscreenListener = listener;
    }

    public void setOnPlayPauseListener(OnPlayPauseClickListener listener) {
        mOnPlayPauseClickListener = listener;
    }

    public void setOnTrackChangeClickListener(OnTrackChangeClickListener listener) {
        mOnTrackChangeClickListener = listener;
    }

    public void setOnPlayNextListener(OnPlayNextListener listener) {
        mOnPlayNextListener = listener;
    }

    public void setOnShareListener(OnShareListener listener) {
        mOnShareListener = listener;
    }

    /**
     * Keeps a single visibility listener: the one set before is removed.
     */
    public void setVisibilityListener(VisibilityListener listener) {
        if (mVisibilityListener != null)
            removeVisibilityListener(mVisibilityListener);
        mVisibilityListener = listener;
        // Null only empties the slot and adds nothing.
        if (listener != null)
            addVisibilityListener(listener);
    }

    /**
     * Records the state and shows it on the fullscreen button; listeners are not called.
     */
    public void setFullscreen(boolean fullscreen) {
        isFullscreen = fullscreen;
        mFullscreenButton.setText(fullscreen ? R.string.exo_text_exit_fullscreen : R.string.exo_text_fullscreen);
    }

    public void setInfoVisibility(int visibility) {
        mInfoButton.setVisibility(visibility);
    }

    public void setShareVisibility(int visibility) {
        mShareButton.setVisibility(visibility);
    }

    public void enableNextButton(boolean enable) {
        enableButton(mNextButton, enable);
    }

    public void enablePreviousButton(boolean enable) {
        enableButton(mPreviousButton, enable);
    }

    /**
     * A disabled button stays visible but dimmed to 30% opacity and takes no taps.
     */
    private void enableButton(View button, boolean enable) {
        button.setEnabled(enable);
        button.setAlpha(enable ? 1f : 0.3f);
    }

    /**
     * Clears any track selection override on the player's DefaultTrackSelector, so quality goes
     * back to the adaptive choice.
     */
    public void resetBitrateSelection() {
        // Only an ExoPlayer exposes a track selector; any other Player is left unchanged.
        if (getPlayer() instanceof ExoPlayer) {
            TrackSelector trackSelector = ((ExoPlayer) getPlayer()).getTrackSelector();
            if (trackSelector instanceof DefaultTrackSelector) {
                DefaultTrackSelector selector = (DefaultTrackSelector) trackSelector;
                // buildUponParameters starts from the current parameters, so only the selection
                // overrides are cleared and every other setting stays.
                selector.setParameters(selector.buildUponParameters().clearSelectionOverrides());
            }
        }
    }

    /**
     * Counts down COUNTDOWN_MS in the controller, kept on screen, then asks for the next video.
     * Nothing runs without an OnPlayNextListener.
     */
    private void startCountdownTimer() {
        if (mOnPlayNextListener == null)
            return;
        // Any running countdown is cancelled first, so two timers cannot both call onPlayNext.
        cancelCountdownTimer();
        mCountdownText.setVisibility(VISIBLE);
        mCountDownTimer = new CountDownTimer(COUNTDOWN_MS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 4300 ms left shows 5, exactly 4000 ms shows 4 and 1
                // ms shows 1, so the text never reads 0 while time remains.
                mCountdownText.setText(getContext().getString(R.string.exo_text_countdown, (millisUntilFinished + 999) / 1000));
                show();
            }

            @Override
            public void onFinish() {
                // Cleared before onPlayNext runs, so a cancel caused by the next video's state
                // change finds no timer to stop.
                mCountDownTimer = null;
                mCountdownText.setVisibility(GONE);
                mOnPlayNextListener.onPlayNext();
            }
        }.start();
    }

    /**
     * The playback listener calls this on every state other than ended, so it must cope with
     * having no timer; it always hides the text.
     */
    public void cancelCountdownTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        mCountdownText.setVisibility(GONE);
    }
}
