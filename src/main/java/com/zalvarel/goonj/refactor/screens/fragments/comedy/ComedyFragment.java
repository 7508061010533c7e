/*
 * Runs the comedy feed screen. It pages videos from a feed and decides whether to show them or a
 * paywall, based on the stored subscription state. On the first page, and again after each
 * refresh, a videos reply starts a subscription-status request when a number, package id and OTP
 * validation are stored; otherwise it starts a packages request. The status reply then picks
 * between showing videos, a payment-processing notice or fetching packages. A packages reply fills
 * the paywall, then a GET to Constants.HE_URL saves tokens and a number before the payment layout
 * appears. Use cases are obtained in onViewCreated, and callbacks are registered in onStart and
 * removed in onStop.
 */
package com.zalvarel.goonj.refactor.screens.fragments.comedy;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvarel.goonj.analytics.ReportEvent;
import com.zalvarel.goonj.models.Video;
import com.zalvarel.goonj.network.NetworkOperationListener;
import com.zalvarel.goonj.network.RestClient;
import com.zalvarel.goonj.refactor.commons.views.BaseFragment;
import com.zalvarel.goonj.refactor.navigator.ScreenNavigator;
import com.zalvarel.goonj.refactor.network.usecases.FetchVideosListUseCase;
import com.zalvarel.goonj.refactor.network.usecases.paywall.FetchPackagesUseCase;
import com.zalvarel.goonj.refactor.network.usecases.paywall.FetchSubscriptionStatusUseCase;
import com.zalvarel.goonj.refactor.paywall.PaymentHelper;
import com.zalvarel.goonj.refactor.screens.welcome.WelcomeActivity;
import com.zalvarel.goonj.refactor.utils.Logger;
import com.zalvarel.goonj.utility.Constants;
import com.zalvarel.goonj.utility.DialogManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ComedyFragment extends BaseFragment implements
        FetchVideosListUseCase.Listener,
        FetchPackagesUseCase.Listener,
        ComedyView.Listener,
        WelcomeActivity.OnConfigurationChanged,
        FetchSubscriptionStatusUseCase.Listener {

    /**
     * Feed name passed to the videos use case on every page request.
     */
    public static final String FEED = "comedy";
    /**
     * Key for the per-category preference values and the package and payment calls.
     */
    public static final String SLUG = "comedy";
    /**
     * Offset of the next page. It grows by LIMIT after each videos reply and goes back to 0 on
     * refresh; with LIMIT 10, requests use 0, 10, 20 and so on.
     */
    private Integer mSkip = 0;
    private ComedyView mComedyView;
    private ScreenNavigator mScreenNavigator;
    private FetchPackagesUseCase mFetchPackagesUseCase;
    private FetchSubscriptionStatusUseCase mSubscriptionStatusUseCase;
    private FetchVideosListUseCase mComedyVideosListUseCase;
    /**
     * Holds every page fetched so far. bindRecyclerView receives this same list, so addAll here
     * followed by notifyDataSetChanged shows new items without rebinding.
     */
    private List<Video> mComedyVideosList;
    /**
     * True once a status reply has arrived; after that, further pages are displayed directly
     * without rechecking the subscription.
     */
    private boolean isSubscriptionStatusFetched;

    /**
     * The arguments may carry an "action" of "open_comedy_video" with a "videoObject", which
     * displayVideos opens once.
     */
    public static ComedyFragment newInstance(Bundle data) {
        ComedyFragment fragment = new ComedyFragment();
        if (data != null) fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view comes from the composition root's view factory and uses container as its
        // parent.
        mComedyView = getCompositionRoot().getViewFactory().getComedyImpl(container);
        return mComedyView.getRootView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mScreenNavigator = getCompositionRoot().getScreensNavigator();
        mSubscriptionStatusUseCase = getCompositionRoot().getSubscriptionStatusUseCase();
        mFetchPackagesUseCase = getCompositionRoot().getPackageUseCase();
        mComedyVideosListUseCase = getCompositionRoot().getVideoListUseCase();
        // Reset here, so a recreated view checks the subscription again on its first page.
        isSubscriptionStatusFetched = false;
        makeNetworkRequest();
    }

    /**
     * Uses the current mSkip, so the initial load, page-end loads and retries all request the page
     * after those already received.
     */
    private void makeNetworkRequest() {
        mComedyVideosListUseCase.fetchVideosAndNotify(
                FEED,
                mComedyView.getConfigurations().LIMIT,
                mSkip);
    }

    @Override
    public void onVideosSuccess(List<Video> videos) {
        // The list is created lazily on the first reply and then reused for all later pages.
        if (mComedyVideosList == null)
            mComedyVideosList = new ArrayList<>();
        mComedyVideosList.addAll(videos);
        if (!isSubscriptionStatusFetched) {
            // All four stored values are needed to check status; if any is missing, the paywall
            // path fetches packages. Either way, the page stays in the list for later display.
            if (getPrefs().getMsisdn(SLUG) != null &&
                    !getPrefs().getMsisdn(SLUG).isEmpty() &&
                    !getPrefs().getSubscribedPackageId(SLUG).isEmpty() &&
                    getPrefs().isOtpValidated()) {
                mSubscriptionStatusUseCase.fetchAndNotify(getPrefs().getMsisdn(SLUG), getPrefs().getSubscribedPackageId(SLUG));
            } else {
                mFetchPackagesUseCase.fetchAndNotify(SLUG, true);
            }
        } else {
            displayVideos();
        }
        // The offset advances even when this reply leads to the paywall instead of the feed.
        mSkip += mComedyView.getConfigurations().LIMIT;
    }

    @Override
    public void onSubscriptionSuccess(JSONObject jsonObject) {
        try {
            // The flag is set before any parsing, so later pages go straight to display even if
            // this reply fails to parse.
            isSubscriptionStatusFetched = true;
            new Logger().printConsoleLog("Comedy Status: " + jsonObject);
            PaymentHelper.SubscriptionStatus subscriptionStatus;
            int code = jsonObject.getInt("code");
            // Code 0 stores the package id, streamability, auto renewal, status and user id from
            // the reply. Any other code is treated as not subscribed.
            if (code == 0) {
                getPrefs().setSubscribedPackageId(jsonObject.getString("subscribed_package_id"), SLUG);
                // A reply without is_allowed_to_stream counts as not streamable.
                if (jsonObject.getJSONObject("data").has("is_allowed_to_stream"))
                    getPrefs().setStreamable(jsonObject.getJSONObject("data").getBoolean("is_allowed_to_stream"), SLUG);
                else
                    getPrefs().setStreamable(false, SLUG);
                getPrefs().setAutoRenewal(jsonObject.getJSONObject("data").getBoolean("auto_renewal"), SLUG);
                getPrefs().setSubscriptionStatus(jsonObject.getJSONObject("data").getString("subscription_status"), SLUG);
                getPrefs().setUserId(jsonObject.getJSONObject("data").getString("user_id"));
                subscriptionStatus = PaymentHelper.getSubscription(jsonObject
                        .getJSONObject("data")
                        .getString("subscription_status"));
                // Payment counts as processing only when the user is graced, not streamable, and
                // data marks the charge as queued or billable in this cycle.
                if (!getPrefs().isStreamable(SLUG) && subscriptionStatus == PaymentHelper.SubscriptionStatus.STATUS_GRACED
                        && (jsonObject.getJSONObject("data").getBoolean("queued") || jsonObject.getJSONObject("data").getBoolean("is_billable_in_this_cycle"))) {
                    getPrefs().setPaymentProcessing(true, SLUG);
                } else {
                    getPrefs().setPaymentProcessing(false, SLUG);
                }
            } else {
                subscriptionStatus = PaymentHelper.SubscriptionStatus.STATUS_NOT_SUBSCRIBED;
                // A non-zero code stores "not_billed" and clears both the streamable and
                // processing flags.
                getPrefs().setSubscriptionStatus("not_billed", SLUG);
                getPrefs().setStreamable(false, SLUG);
                getPrefs().setPaymentProcessing(false, SLUG);
            }
            // Videos are shown only for a subscribed, trial or graced status that is also
            // streamable. For example, graced with is_allowed_to_stream false and queued true
            // shows the processing notice, while the same case with queued and billable both false
            // fetches packages.
            if (subscriptionStatus == PaymentHelper.SubscriptionStatus.STATUS_SUBSCRIBED
                    || subscriptionStatus == PaymentHelper.SubscriptionStatus.STATUS_TRIAL
                    || subscriptionStatus == PaymentHelper.SubscriptionStatus.STATUS_GRACED) {
                if (getPrefs().isStreamable(SLUG)) {
                    displayVideos();
                } else {
                    if (getPrefs().isPaymentProcessing(SLUG)) {
                        mComedyView.displayPaymentProcessing();
                    } else {
                        mFetchPackagesUseCase.fetchAndNotify(SLUG, true);
                    }
                }
            } else {
                if (getPrefs().isPaymentProcessing(SLUG)) {
                    mComedyView.displayPaymentProcessing();
                } else {
                    mFetchPackagesUseCase.fetchAndNotify(SLUG, true);
                }
            }

            // Reached only when no key lookup above throws, after the display decision has been
            // made.
            ReportEvent.getInstance(getActivity()).setUserProperty("subscription_status", subscriptionStatus.toString());

        } catch (Exception e) {
            // A missing key or wrong type stops handling here, with nothing more shown than what
            // was already on screen.
            e.printStackTrace();
        }
    }

    /**
     * The first call binds the adapter to the accumulated list and shows the feed. Later calls
     * only refresh the list and the loaders.
     */
    private void displayVideos() {
        if (mComedyView.getAdapter() == null) {
            mComedyView.bindRecyclerView(mComedyVideosList, SLUG);
            mComedyView.displayVideosLayout();
            // A deep link in the arguments opens its video right after the first bind; clearing
            // the arguments keeps it from opening again.
            if (getArguments() != null) {
                if (getArguments().containsKey("action")) {
                    if (getArguments().getString("action").equals("open_comedy_video")) {
                        Video toPlayVideo = (Video) getArguments().getSerializable("videoObject");
                        onItemSelected(toPlayVideo);
                        setArguments(null);
                    }
                }
            }
        }
        mComedyView.hideProgressIndication();
        mComedyView.hideLoadMoreLoader();
        mComedyView.notifyDataSetChanged();
        mComedyView.stopRefreshIfRefreshing();
        // An empty list shows the no-content text and leaves the scroll listener off, so no
        // further pages are requested.
        if (mComedyVideosList.size() == 0) {
            mComedyView.showNoContentTxt();
        } else {
            mComedyView.hideNoContentTxt();
            // FeedScrollListener removes itself when the last item is reached; re-adding it 1500
            // ms after each display rearms paging for the next page.
            new Handler().postDelayed(() -> mComedyView.addOnScrollListener(), 1500);
        }
    }

    /**
     * Asks Constants.HE_URL with a bodyless GET for tokens and a number before showing the
     * paywall. Both success and failure end in displayPaymentLayout, unless the reply cannot be
     * parsed.
     */
    private void displayPaymentLayout() {
        new RestClient(
                getContext(),
                Constants.HE_URL,
                "GET",
                null,
                new NetworkOperationListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            new Logger().printConsoleLog("HE: response received");
                            JSONObject responseObj = new JSONObject(response);
                            // An absent msisdn reads as empty, as on wifi, and the paywall asks
                            // for the number.
                            final String msisdn = responseObj.optString("msisdn");
                            // Tokens are saved only when both are present; otherwise the stored
                            // ones stay as they are.
                            if (responseObj.has("access_token") && responseObj.has("refresh_token")) {
                                getPrefs().setAccessToken(responseObj.getString("access_token"));
                                getPrefs().setRefreshToken(responseObj.getString("refresh_token"));
                                new Logger().printConsoleLog("----------- AUTH TOKEN SAVED - HE - COMEDY -----------");
                            } else {
                                new Logger().printConsoleLog("----------- NOT AUTH TOKEN SAVED - HE - COMEDY -----------");
                            }
                            // An empty value or the literal text "null" is treated as no number.
                            if (msisdn != null && !msisdn.isEmpty() && !msisdn.equals("null")) {
                                mComedyView.setMsisdn(msisdn);
                            } else {
                                mComedyView.setMsisdn(null);
                            }
                            mComedyView.displayPaymentLayout();
                        } catch (Exception e) {
                            // A reply that is not valid JSON ends here without showing the payment
                            // layout.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(int responseCode, String failureResponse) {
                        // On failure the paywall is still shown, without a number from this
                        // request.
                        mComedyView.setMsisdn(null);
                        mComedyView.displayPaymentLayout();
                    }
                }).executeReq();

    }

    @Override
    public void onPackageSuccess(List<com.zalvarel.goonj.models.Package> packageList) {
        // The packages are handed to the view before the header request, so the list is filled by
        // the time the paywall appears.
        mComedyView.setPackage(packageList);
        displayPaymentLayout();
    }

    @Override
    public void onStart() {
        // Registration repeats on every start because onStop removes the view, package, status
        // and videos listeners and the ack listener.
        super.onStart();
        new Logger().printConsoleLog("onStart");
        mComedyView.registerListener(this);
        mSubscriptionStatusUseCase.registerListener(this);
        mFetchPackagesUseCase.registerListener(this);
        mComedyVideosListUseCase.registerListener(this);
        // PaymentHelper reports a status after a payment attempt. Subscribed, trial or graced with
        // streaming allowed shows the feed; any other result shows the paywall again, which
        // repeats the header request.
        mComedyView.getPaymentHelper().setAckListener(subscriptionStatus -> {
            if (subscriptionStatus == PaymentHelper.SubscriptionStatus.STATUS_SUBSCRIBED
                    || subscriptionStatus == PaymentHelper.SubscriptionStatus.STATUS_TRIAL
                    || subscriptionStatus == PaymentHelper.SubscriptionStatus.STATUS_GRACED) {
                if (getPrefs().isStreamable(SLUG)) {
                    displayVideos();
                } else {
                    displayPaymentLayout();
                }
            } else {
                displayPaymentLayout();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        new Logger().printConsoleLog("onStop");
        mComedyView.unregisterListener(this);
        mFetchPackagesUseCase.unregisterListener(this);
        mSubscriptionStatusUseCase.unregisterListener(this);
        mComedyVideosListUseCase.unregisterListener(this);
        // Dropping the ack listener keeps payment results from reaching the fragment while it is
        // stopped.
        mComedyView.getPaymentHelper().setAckListener(null);
    }

    @Override
    public void onSubscriptionFailure(String reason) {
        new Logger().printConsoleLog("Reason Subscription Failure:: " + reason);
        // The loader is hidden while the no-connectivity dialog is up and shown again when the
        // user retries.
        mComedyView.switchLoader(false);
        AlertDialog dialog = DialogManager.getNoConnectivityDialog(getContext());
        dialog.show();
        // The button is fetched after show(), since AlertDialog creates its buttons only when
        // shown. Retry reuses the stored number and package id.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            mSubscriptionStatusUseCase.fetchAndNotify(getPrefs().getMsisdn(SLUG), getPrefs().getSubscribedPackageId(SLUG));
            mComedyView.switchLoader(true);
            dialog.dismiss();
        });

    }

    @Override
    public void onPackageFailure(String reason) {
        new Logger().printConsoleLog("Reason Package Failure: " + reason);
        mComedyView.switchLoader(false);
        AlertDialog dialog = DialogManager.getNoConnectivityDialog(getContext());
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            // Retries the same packages request that failed.
            mFetchPackagesUseCase.fetchAndNotify(SLUG, true);
            dialog.dismiss();
            mComedyView.switchLoader(true);
        });
    }

    @Override
    public void onVideosFailed(String reason) {
        new Logger().printConsoleLog("Reason Package Failure: " + reason);
        mComedyView.switchLoader(false);
        AlertDialog dialog = DialogManager.getNoConnectivityDialog(getContext());
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            // mSkip advances only on success, so the retry asks for the same page again.
            makeNetworkRequest();
            dialog.dismiss();
            mComedyView.switchLoader(true);
        });
    }

    @Override
    public void onRefresh() {
        // Resetting the offset and the flag makes the first page recheck the subscription, just as
        // on first load.
        mSkip = 0;
        isSubscriptionStatusFetched = false;
        // The list is cleared in place, so an already bound adapter still points at it.
        mComedyVideosList.clear();
        makeNetworkRequest();
    }

    @Override
    public void onPageEnd() {
        // The footer loader added here is removed in displayVideos when the page is shown.
        mComedyView.showLoadMoreLoader();
        makeNetworkRequest();
    }

    @Override
    public void onItemSelected(Video video) {
        // The whole accumulated list is passed along with the chosen video.
        mScreenNavigator.toVideoDetailsScreen(video, mComedyVideosList);
    }

    /**
     * Configuration changes from the activity are accepted with no work done here.
     */
    @Override
    public void onConfigChanged(Configuration configuration) {

    }
}
