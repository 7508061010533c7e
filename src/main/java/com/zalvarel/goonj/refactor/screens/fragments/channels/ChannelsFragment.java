/*
 * Shows the live channel grid with either a playing stream or a paywall, depending on the user's
 * subscription. On start it fetches channels, then, for a user with a stored number, package and
 * validated OTP, the subscription status. The answer and the stored preferences pick either the
 * real player or the paywall path, which first calls header enrichment and then fetches packages.
 * Results come back through use-case listener callbacks, EventBus "sub_status" events and the
 * payment helper's ack listener, all registered in onStart and removed in onStop. Playing a
 * channel builds a live media model, sometimes with a pre-roll ad tag, and hands it to the shared
 * ExoPlayerManager.
 */
package com.zalvarel.goonj.refactor.screens.fragments.channels;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvarel.goonj.ads.PreRollAdsManager;
import com.zalvarel.goonj.analytics.ReportEvent;
import com.zalvarel.goonj.exo.ExoPlayerManager;
import com.zalvarel.goonj.exo.ui.CustomPlayerControlView;
import com.zalvarel.goonj.exo.ui.PlayerView;
import com.zalvarel.goonj.models.Channel;
import com.zalvarel.goonj.models.MediaModel;
import com.zalvarel.goonj.models.MessageEvents;
import com.zalvarel.goonj.models.Params;
import com.zalvarel.goonj.network.NetworkOperationListener;
import com.zalvarel.goonj.network.RestClient;
import com.zalvarel.goonj.refactor.commons.views.BaseFragment;
import com.zalvarel.goonj.refactor.network.usecases.FetchChannelsListUseCase;
import com.zalvarel.goonj.refactor.network.usecases.paywall.FetchPackagesUseCase;
import com.zalvarel.goonj.refactor.network.usecases.paywall.FetchSubscriptionStatusUseCase;
import com.zalvarel.goonj.refactor.paywall.GoonjAlarmManager;
import com.zalvarel.goonj.refactor.paywall.PaymentHelper;
import com.zalvarel.goonj.refactor.screens.welcome.WelcomeActivity;
import com.zalvarel.goonj.refactor.utils.Logger;
import com.zalvarel.goonj.utility.Constants;
import com.zalvarel.goonj.utility.DialogManager;
import com.zalvarel.goonj.utility.Utility;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Acts as listener for three use cases, the view's item clicks and the activity's rotation
 * callback; the first four are hooked up in onStart, the rotation callback in showStreaming.
 */
public class ChannelsFragment extends BaseFragment implements FetchChannelsListUseCase.Listener,
        ChannelsView.Listener, WelcomeActivity.OnConfigurationChanged, FetchSubscriptionStatusUseCase.Listener, FetchPackagesUseCase.Listener {

    /**
     * Feed type tagged on every MediaModel built by playChannel.
     */
    private final String FEED_TYPE = "Live";

    /**
     * Key passed to every per-feed preference read and write here, and to the package fetch.
     */
    public static final String SLUG = "live";
    private FetchChannelsListUseCase mChannelListUseCase;
    private FetchSubscriptionStatusUseCase subscriptionStatusUseCase;
    private FetchPackagesUseCase fetchPackagesUseCase;

    private ChannelsView mChannelsView;
    /**
     * Last channel played; updateUIAndPlayChannel resets its status before marking the new one as
     * playing.
     */
    private Channel previousChannel;
    /**
     * Counts plays for the pre-roll frequency check; playChannel and the argument path of
     * showStreaming both add to it.
     */
    private int channelChangeCounter = 0;
    /**
     * Time of the last pause click in epoch milliseconds; 0 until the first pause.
     */
    private long pausedTime = 0;
    private GoonjAlarmManager mAlarmManager;

    /**
     * Argument key naming a channel id to auto-play instead of the default index.
     */
    public static final String ARGS_CHANNEL_ID = "ID";

    /**
     * A null bundle leaves the fragment without arguments, so showStreaming plays the channel at
     * the default index.
     */
    public static ChannelsFragment newInstance(Bundle bundle) {
        ChannelsFragment channelsFragment = new ChannelsFragment();
        if (bundle != null) {
            channelsFragment.setArguments(bundle);
        }

        return channelsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built by the composition root's factory; this fragment only returns its root
        // and drives it through ChannelsView.
        mChannelsView = getCompositionRoot().getViewFactory().getChannelsImpl(container);
        return mChannelsView.getRootView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Use cases and the alarm manager are fetched here, before onStart, which registers
        // listeners on them and starts the channel fetch.
        subscriptionStatusUseCase = getCompositionRoot().getSubscriptionStatusUseCase();
        fetchPackagesUseCase = getCompositionRoot().getPackageUseCase();
        mChannelListUseCase = getCompositionRoot().getChannelsListUseCase();
        mAlarmManager = GoonjAlarmManager.getInstance(getContext());
    }

    @Override
    public void onChannelsSuccess(List<Channel> result) {
        new Logger().printConsoleLog("getSubscribedPackageId: " + getPrefs().getSubscribedPackageId(SLUG));


        // Channels are cached in prefs because displayOriginalPlayer and onPackageSuccess bind the
        // grid from there, not from this list.
        getPrefs().setChannels(result);
        // Subscription status is queried only when a number, a package id and OTP validation are
        // all present; a user with an empty package id, for example, goes straight to the paywall
        // path below.
        if (getPrefs().getMsisdn(SLUG) != null && !getPrefs().getMsisdn(SLUG).isEmpty() &&
                !getPrefs().getSubscribedPackageId(SLUG).isEmpty() && getPrefs().isOtpValidated()) {
            subscriptionStatusUseCase.fetchAndNotify(getPrefs().getMsisdn(SLUG), getPrefs().getSubscribedPackageId(SLUG));
            return;
        }

        // Without those, the user is stored as not streamable and not billed before the paywall is
        // shown.
        getPrefs().setStreamable(false, SLUG);
        getPrefs().setSubscriptionStatus("not_billed", SLUG);
        displayFakePlayer();
    }

    @Override
    public void onSubscriptionSuccess(JSONObject result) {
        try {

            new Logger().printConsoleLog("Channels Status: " + result);

            PaymentHelper.SubscriptionStatus status;

            // A non-zero code means no subscription: the status is forced to not subscribed and
            // the stream and payment flags are cleared.
            if (result.getInt("code") == 0) {
                getPrefs().setSubscribedPackageId(result.getString("subscribed_package_id"), SLUG);

                // An absent is_allowed_to_stream counts as false, so the player stays locked.
                if (result.getJSONObject("data").has("is_allowed_to_stream")) {
                    getPrefs().setStreamable(result.getJSONObject("data").getBoolean("is_allowed_to_stream"), SLUG);
                } else {
                    getPrefs().setStreamable(false, SLUG);
                }
                getPrefs().setAutoRenewal(result.getJSONObject("data").getBoolean("auto_renewal"), SLUG);
                getPrefs().setSubscriptionStatus(result.getJSONObject("data").getString("subscription_status"), SLUG);
                getPrefs().setUserId(result.getJSONObject("data").getString("user_id"));
                status = PaymentHelper.getSubscription(result.getJSONObject("data").getString("subscription_status"));
                // Payment counts as processing only when streaming is blocked, the status is
                // graced and the charge is queued or billable this cycle; graced with
                // is_allowed_to_stream false and queued true sets it, while is_allowed_to_stream
                // true clears it.
                if (!getPrefs().isStreamable(SLUG) && status == PaymentHelper.SubscriptionStatus.STATUS_GRACED &&
                        (result.getJSONObject("data").getBoolean("queued") ||
                                result.getJSONObject("data").getBoolean("is_billable_in_this_cycle"))) {
                    getPrefs().setPaymentProcessing(true, SLUG);
                } else {
                    getPrefs().setPaymentProcessing(false, SLUG);
                }
            } else {
                status = PaymentHelper.SubscriptionStatus.STATUS_NOT_SUBSCRIBED;
                getPrefs().setSubscriptionStatus("not_billed", SLUG);
                getPrefs().setStreamable(false, SLUG);
                getPrefs().setPaymentProcessing(false, SLUG);
            }

            // Streaming needs both a paying status (subscribed, trial or graced) and the
            // streamable flag; a graced user with the flag false falls to the paywall, with the
            // processing notice if that flag was set above.
            if ((status == PaymentHelper.SubscriptionStatus.STATUS_SUBSCRIBED || status == PaymentHelper.SubscriptionStatus.STATUS_TRIAL ||
                    status == PaymentHelper.SubscriptionStatus.STATUS_GRACED) && getPrefs().isStreamable(SLUG)) {
                displayOriginalPlayer();
            } else if (getPrefs().isPaymentProcessing(SLUG)) {
                displayFakePlayer();
                mChannelsView.displayPaymentProcessing();
            } else {
                displayFakePlayer();
            }

            ReportEvent.getInstance(getActivity()).setUserProperty("subscription_status", status.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The grid must be bound before showStreaming, which reads the adapter to pick the channel;
     * the repeating alarm then starts, and onStop cancels it.
     */
    private void displayOriginalPlayer() {
        mChannelsView.switchLoader(false);
        mChannelsView.bindGrid(getPrefs().getChannels());
        mChannelsView.switchToChannelsLayout();
        mChannelsView.displayOriginalPlayer();
        showStreaming();
        startSubscriptionCheckerService();
    }

    /**
     * Calls the header-enrichment endpoint and stores tokens only when both are present. Success
     * and failure both end in a package fetch that shows the paywall, also when the response has
     * no "msisdn".
     */
    private void displayFakePlayer() {
        new RestClient(getContext(), Constants.HE_URL, "GET", null,
                new NetworkOperationListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            new Logger().printConsoleLog("HE: " + result);
                            JSONObject jsonObject = new JSONObject(result);
                            // An absent msisdn reads as empty, as on wifi.
                            String msisdn = jsonObject.optString("msisdn");

                            if (jsonObject.has("access_token") && jsonObject.has("refresh_token")) {
                                getPrefs().setAccessToken(jsonObject.getString("access_token"));
                                getPrefs().setRefreshToken(jsonObject.getString("refresh_token"));
                                new Logger().printConsoleLog("----------- AUTH TOKEN SAVED - HE - LIVE -----------");
                            } else {
                                new Logger().printConsoleLog("----------- NOT AUTH TOKEN SAVED - HE - LIVE -----------");
                            }

                            // The literal string "null" is treated like a missing number, so the
                            // view gets null.
                            if (msisdn != null && !msisdn.isEmpty() && !msisdn.equals("null")) {
                                mChannelsView.setMsisdn(msisdn);
                            } else {
                                mChannelsView.setMsisdn(null);
                            }
                            // The package fetch answers through onPackageSuccess or
                            // onPackageFailure.
                            fetchPackagesUseCase.fetchAndNotify(SLUG, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String msg) {
                        mChannelsView.setMsisdn(null);
                        fetchPackagesUseCase.fetchAndNotify(SLUG, true);

                    }
                }).executeReq();

    }

    @Override
    public void onPackageSuccess(List<com.zalvarel.goonj.models.Package> packages) {
        mChannelsView.setPricePoint(packages);
        mChannelsView.switchLoader(false);
        mChannelsView.bindGrid(getPrefs().getChannels());
        mChannelsView.switchToChannelsLayout();
        mChannelsView.displayFakePlayer();
    }

    private void showStreaming() {
        new Logger().printConsoleLog("Logs");
        // Auto-plays the argument's channel only when the adapter has items; the index comes from
        // matching the id against the view's list items.
        if (getArguments() != null && getArguments().containsKey(ARGS_CHANNEL_ID) && mChannelsView.getAdapter() != null && mChannelsView.getNumberOfChannels() > 0) {
            channelChangeCounter++;
            int index = Utility.getNetworkIndex(mChannelsView.getListItems(), getArguments().getString(ARGS_CHANNEL_ID));
            if (mChannelsView.getAdapter().getCount() > 0) {
                Channel channelToPlay = (Channel) mChannelsView.getAdapter().getItem(index);
                // A channel outside the subscribed package is not played; the user is asked to
                // switch package instead.
                if (channelToPlay.isAllowed(getPrefs().getSubscribedPackageId(SLUG))) {
                    onItemClick(index, channelToPlay);
                } else {
                    Utility.Toast(getContext(), "Please switch package to watch " + channelToPlay.getName() + " from settings.");
                }
            }
        } else {
            // Without an argument the channel at the shared default index plays, which onItemClick
            // keeps as the last index clicked.
            if (mChannelsView.getAdapter().getCount() > 0) {
                Channel channelToPlay = (Channel) mChannelsView.getAdapter().getItem(Constants.LIVE_CHANNEL_DEFAULT_INDEX);
                onItemClick(Constants.LIVE_CHANNEL_DEFAULT_INDEX, channelToPlay);
            }
        }

        // Registers for rotation callbacks only once streaming starts, so onConfigChanged resizes
        // a live player.
        if (getActivity() != null)
            ((WelcomeActivity) getActivity()).setOnConfigurationChanged(this);
    }


    @Override
    public void onStart() {
        super.onStart();
        // While payment processing is flagged, start and stop do nothing, so listeners,
        // registrations and the player are left untouched.
        if (!Constants.IS_PAYMENT_PROCESSING_STARTED) {
            new Logger().printConsoleLog("CHANNELS FRAGMENT onStart");
            // Loader and blank state cover the screen until a channel, subscription or package
            // callback picks a layout.
            mChannelsView.switchLoader(true);
            mChannelsView.switchToBlank();
            mChannelListUseCase.fetchChannelsAndNotify(getPrefs().getSubscribedPackageId(SLUG));


            EventBus.getDefault().register(this);
            mChannelsView.registerListener(this);
            subscriptionStatusUseCase.registerListener(this);
            fetchPackagesUseCase.registerListener(this);
            mChannelListUseCase.registerListener(this);
            // The payment helper reports a status after a payment; the same rule as
            // onSubscriptionSuccess picks the real or paywall player, without the processing
            // notice.
            mChannelsView.getPaymentHelper().setAckListener((status) -> {

                if ((status == PaymentHelper.SubscriptionStatus.STATUS_SUBSCRIBED || status == PaymentHelper.SubscriptionStatus.STATUS_TRIAL ||
                        status == PaymentHelper.SubscriptionStatus.STATUS_GRACED) && getPrefs().isStreamable(SLUG)) {
                    displayOriginalPlayer();
                } else {
                    displayFakePlayer();
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Mirrors onStart under the same flag, so the registrations added there are removed here.
        if (!Constants.IS_PAYMENT_PROCESSING_STARTED) {
            new Logger().printConsoleLog("onStop");
            mChannelsView.unregisterListener(this);
            subscriptionStatusUseCase.unregisterListener(this);
            fetchPackagesUseCase.unregisterListener(this);
            mChannelListUseCase.unregisterListener(this);

            ExoPlayerManager.getDefault(getContext()).stop();
            // Streaming hooks rotation up again when it restarts.
            ((WelcomeActivity) getActivity()).setOnConfigurationChanged(null);

            // Cancels the repeating subscription check started by displayOriginalPlayer.
            mAlarmManager.cancelAlarm();
            EventBus.getDefault().unregister(this);
            // Clearing the ack listener keeps payment results from reaching a stopped fragment.
            mChannelsView.getPaymentHelper().setAckListener(null);
        }
    }

    private void updateUIAndPlayChannel(Channel channel) {

        // Returns when detached, since the player and analytics calls need the activity.
        if (getActivity() == null)
            return;

        try {
            // The old channel is reset before the new one is marked, so the adapter refresh shows
            // one playing item.
            if (previousChannel != null)
                previousChannel.setStatus(Channel.Status.STATUS_NOT_PLAYING);

            //Update UI
            Picasso.get().load(channel.getThumbnail()).into(mChannelsView.getSmallIcon());
            mChannelsView.getNetworkTxtView().setText(channel.getName());

            //Update models and play
            channel.setStatus(Channel.Status.STATUS_PLAYING);
            playChannel(channel);
            mChannelsView.getAdapter().notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a live MediaModel, resets and starts the shared player on this view's PlayerView,
     * then installs control listeners and reports the view.
     */
    private void playChannel(Channel channel) {

        String bitrate = mChannelsView.getPrefs().getGlobalBitrate();
        // The stream URL combines the user's global bitrate with the channel's HLS link.
        String liveUrl = Utility.generateLiveUrl(bitrate, channel.getHlsLink());

        MediaModel mediaModel = new MediaModel();
        mediaModel.setId(channel.getId());
        mediaModel.setUrl(liveUrl);
        mediaModel.setTitle(channel.getName());
        mediaModel.setFilename(channel.getHlsLink());
        mediaModel.setLive(true);
        mediaModel.setNetwork(channel.getName());
        mediaModel.setFeedType(FEED_TYPE);

        // Channels in the exclusion list never get an ad tag.
        if (inExcludedChannelsList(mediaModel.getId())) {
            mediaModel.setAdTag(null);
        } else

            // Ad
            if (Constants.IS_LIVE_PRE_ROLL_ENABLED && (channelChangeCounter % PreRollAdsManager.getDefault(getActivity()).getLiveAdFrequency()) + 1 == 1) { //First time call ad always.
                mediaModel.setAdTag(PreRollAdsManager.getDefault(getActivity()).getAdTag(true));
                mediaModel.setAdTagSource(channel.getAdTagSource());
            } else {
                mediaModel.setAdTag(null);
            }

        channel.setHlsLink(liveUrl);
        // Releasing first lets the following check create a new player bound to this view's
        // PlayerView.
        ExoPlayerManager.getDefault(getActivity()).releasePlayer();
        if (getActivity() != null && ExoPlayerManager.getDefault(getActivity()).getPlayer() == null)
            ExoPlayerManager.getDefault(getActivity()).init(true, mChannelsView.getPlayerView());

        // The bitrate chosen for the previous channel is reset before the new media plays.
        if (ExoPlayerManager.getDefault(getActivity()).getPlayerView() != null)
            ExoPlayerManager.getDefault(getActivity()).getPlayerView().getController().resetBitrateSelection();


        ExoPlayerManager.getDefault(getActivity()).playMedia(mediaModel);

        // The fullscreen toggle only forces orientation; onConfigChanged then resizes the player
        // for the new orientation.
        mChannelsView.getPlayerView().getController().setOnFullscreenListener(new CustomPlayerControlView.OnFullscreenListener() {
            @Override
            public void onFullscreenClicked(boolean isFullscreen) {

                if (getActivity() != null)
                    getActivity().setRequestedOrientation(
                            !isFullscreen ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });


        ExoPlayerManager.getDefault(getActivity()).getPlayerView().getController()
                .setOnPlayPauseListener(new CustomPlayerControlView.OnPlayPauseClickListener() {
                    @Override
                    public void onPlayClicked() {
                        // Example: a pause at t and a play at t + 12000 ms give 12 s, over 10, so
                        // the default-index channel is loaded again; before any pause pausedTime
                        // is 0, so the elapsed time is large.
                        long elapsedMillis = (System.currentTimeMillis() - pausedTime);
                        int elapsedSeconds = (int) (elapsedMillis / 1000);

                        //Response when restart from begining - live
                        if (elapsedSeconds > 10)
                            onItemClick(Constants.LIVE_CHANNEL_DEFAULT_INDEX, (Channel) mChannelsView.getAdapter().getItem(Constants.LIVE_CHANNEL_DEFAULT_INDEX));
                    }

                    @Override
                    public void onPauseClicked() {
                        pausedTime = System.currentTimeMillis();
                    }
                });

        ReportEvent.getInstance(getActivity()).shootLivePlusVodPlay();
        // Counted after the ad check, so the first play sees the count before it is raised.
        channelChangeCounter++;

        List<Params> params = new ArrayList<>();
        params.add(new Params("id", channel.getId()));
        // Reports a view of this channel by id; with no listener the response is ignored.
        RestClient restClient = new RestClient(getContext(), Constants.API_BASE_URL + "live/views", "POST", Utility.getJSONObject(params), null);
        restClient.executeReq();

        mChannelsView.getPlayerView().getController().setOnFullscreenListener(new CustomPlayerControlView.OnFullscreenListener() {
            @Override
            public void onFullscreenClicked(boolean isFullscreen) {
                getActivity().setRequestedOrientation(
                        !isFullscreen ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
    }

    /**
     * Linear scan of the exclusion list; a null id matches nothing and returns false.
     */
    private boolean inExcludedChannelsList(String id) {
        for (String s : Constants.EXCLUDE_PRE_ROLL_CHANNELS) {
            if (s.equals(id)) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void onConfigChanged(Configuration newConfig) {

        // Landscape means fullscreen; any other orientation restores the normal player height.
        boolean isFullScreen = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        // Resizes only when the shared manager has a player view, which playChannel sets up.
        if (ExoPlayerManager.getDefault(getContext()).getPlayerView() != null)
            setFullScreen(mChannelsView.getPlayerView(), isFullScreen);


    }

    private void setFullScreen(PlayerView playerView, boolean fullScreen) {

        if (playerView != null && getActivity() != null) {
            // Fullscreen uses the screen height from Utility; otherwise PLAYER_HEIGHT from the
            // view's configuration, converted from dp to pixels.
            if (fullScreen) {
                ReportEvent.getInstance(getActivity()).liveFullScreen();
                playerView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                playerView.getLayoutParams().height = Utility.getHeight(getActivity());
            } else {
                playerView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                playerView.getLayoutParams().height = Utility.dpToPx(getActivity(), mChannelsView.getConfigurations().PLAYER_HEIGHT);
            }

            // The controller is told the state so its fullscreen button matches the layout.
            playerView.getController().setFullscreen(fullScreen);
        }
    }


    @Override
    public void onItemClick(Integer index, Channel channel) {
        // The clicked index is kept in the shared constant, so later default plays and the
        // play-after-pause restart use it.
        Constants.LIVE_CHANNEL_DEFAULT_INDEX = index;
        updateUIAndPlayChannel(channel);
        // previousChannel is updated only after playing, so updateUIAndPlayChannel can still reset
        // the old one.
        previousChannel = channel;

        ReportEvent.getInstance(getActivity()).setUserProperty("channel_play", channel.getName());
    }

    @Override
    public void onSubscriptionFailure(String error) {
        new Logger().printConsoleLog("Reason Subscription Failure:: " + error);

        mChannelsView.switchLoader(false);
        // The retry handler is set after show() because AlertDialog.getButton returns the button
        // only once the dialog is created; the custom handler replaces the default dismissal,
        // hence the explicit dismiss.
        final AlertDialog dialog = DialogManager.getNoConnectivityDialog(getContext());
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            subscriptionStatusUseCase.fetchAndNotify(getPrefs().getMsisdn(SLUG), getPrefs().getSubscribedPackageId(SLUG));
            mChannelsView.switchLoader(true);
            dialog.dismiss();
        });
    }

    @Override
    public void onPackageFailure(String error) {
        new Logger().printConsoleLog("Reason Package Failure: " + error);
        mChannelsView.switchLoader(false);
        final AlertDialog dialog = DialogManager.getNoConnectivityDialog(getContext());
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            // Retries the package fetch with the same arguments as the paywall path.
            fetchPackagesUseCase.fetchAndNotify(SLUG, true);
            dialog.dismiss();
            mChannelsView.switchLoader(true);
        });
    }

    private void startSubscriptionCheckerService() {
        mAlarmManager.startRepeatingAlarm();
    }

    /**
     * Handles "sub_status" events carrying a SubscriptionStatus; other actions are ignored.
     */
    @Subscribe
    public void onEvent(MessageEvents event) {

        new Logger().printConsoleLog("--- Event: " + event.getAction());


        if (event.getAction() != null && event.getAction().equals("sub_status")) {
            PaymentHelper.SubscriptionStatus status = (PaymentHelper.SubscriptionStatus) event.getMessageObject();

            // Expired or unsubscribed users lose playback and stop receiving events until the next
            // onStart registers again.
            if (status == PaymentHelper.SubscriptionStatus.STATUS_SUBSCRIPTION_EXPIRED) {
                Utility.Toast(getContext(), "Your subscription has been expired.");
                getPrefs().setSubscriptionStatus("expired", SLUG);
                ExoPlayerManager.getDefault(getContext()).stop();
                EventBus.getDefault().unregister(this);
                displayFakePlayer();
            } else if (status == PaymentHelper.SubscriptionStatus.STATUS_NOT_SUBSCRIBED) {
                getPrefs().setSubscriptionStatus("unsubscribed", SLUG);
                ExoPlayerManager.getDefault(getContext()).stop();
                EventBus.getDefault().unregister(this);
                displayFakePlayer();
            } else if (status == PaymentHelper.SubscriptionStatus.STATUS_GRACED) {
                getPrefs().setSubscriptionStatus("graced", SLUG);
                // A graced user keeps playing while still streamable; only a blocked one drops to
                // the paywall.
                if (!getPrefs().isStreamable(SLUG)) {
                    ExoPlayerManager.getDefault(getContext()).stop();
                    EventBus.getDefault().unregister(this);
                    displayFakePlayer();
                }
            } else if (status == PaymentHelper.SubscriptionStatus.STATUS_SUBSCRIBED ||
                    status == PaymentHelper.SubscriptionStatus.STATUS_GRACED ||
                    status == PaymentHelper.SubscriptionStatus.STATUS_TRIAL
            ) {

                if (status == PaymentHelper.SubscriptionStatus.STATUS_TRIAL)
                    getPrefs().setSubscriptionStatus("trial", SLUG);
                else if (status == PaymentHelper.SubscriptionStatus.STATUS_SUBSCRIBED)
                    getPrefs().setSubscriptionStatus("billed", SLUG);
                else
                    getPrefs().setSubscriptionStatus("graced", SLUG);

                // Paying statuses store their label but switch to the real player only when
                // streaming is allowed.
                if (getPrefs().isStreamable(SLUG)) {
                    displayOriginalPlayer();
                }
            }
        }
    }

    @Override
    public void onChannelsFailure(String error) {
        // Same retry pattern as the other failures, refetching channels for the stored package.
        mChannelsView.switchLoader(false);
        final AlertDialog dialog = DialogManager.getNoConnectivityDialog(getContext());
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            mChannelListUseCase.fetchChannelsAndNotify(getPrefs().getSubscribedPackageId(SLUG));
            dialog.dismiss();
            mChannelsView.switchLoader(true);
        });
    }
}
