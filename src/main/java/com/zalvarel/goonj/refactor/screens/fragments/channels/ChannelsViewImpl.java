/*
 * Drives a live-channels screen that shows either a channel grid with a player or a paywall
 * listing packages. The constructor inflates the layout and init finds the widgets, hooks up click
 * listeners and builds a PaymentHelper. A presenter feeds it through bindGrid with channels and
 * setPricePoint with packages. Grid taps go through onItemClick, which reads the subscription
 * state from prefs and then notifies listeners, shows a processing dialog, starts a recharge or
 * opens the paywall. The static Constants.LIVE_CHANNEL_DEFAULT_INDEX is the current channel and is
 * shared with the share action. bindGrid must run before taps or adapter getters, and
 * setPricePoint before any pay click.
 */
package com.zalvarel.goonj.refactor.screens.fragments.channels;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvarel.goonj.R;
import com.zalvarel.goonj.adapters.ChannelsAdapter;
import com.zalvarel.goonj.adapters.PackageDisplayAdapter;
import com.zalvarel.goonj.analytics.ReportEvent;
import com.zalvarel.goonj.exo.ui.PlayerView;
import com.zalvarel.goonj.models.Channel;
import com.zalvarel.goonj.refactor.commons.obervables.BaseObservableView;
import com.zalvarel.goonj.refactor.commons.utils.ProgressIndicatorView;
import com.zalvarel.goonj.refactor.paywall.PaymentHelper;
import com.zalvarel.goonj.utility.Constants;
import com.zalvarel.goonj.utility.DialogManager;
import com.zalvarel.goonj.utility.Utility;
import com.zalvarel.goonj.utility.WrapContentListView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChannelsViewImpl extends BaseObservableView<ChannelsView.Listener>
        implements ChannelsView, AdapterView.OnItemClickListener, View.OnClickListener {

    private WrapContentListView mPackageList;
    private ProgressIndicatorView mLoader;
    private TextView mPricePoint;
    private GridView mGridView;
    private CircleImageView mSmallIcon;
    /**
     * Holds its own copy of the latest packages, indexed by the display adapter's selection when a
     * pay or login button is clicked.
     */
    private List<com.zalvarel.goonj.models.Package> mPackages;
    private ImageView mFakePlayerPlayBtn;
    private TextView mViews, mChannelName, loginText, subNowText, dailyChargesText;
    private LinearLayout channelsLayout, payLayout, mClickToPay, mClickToPayWithEp, loginLayout, fakePlayerLayout;
    private PlayerView mPlayerView;
    /**
     * Set in displayPackages and on pay clicks; its id is also used to start a recharge for a
     * graced subscriber who cannot stream.
     */
    private com.zalvarel.goonj.models.Package mSelectedPackage;
    private PaymentHelper mPaymentHelper;
    /**
     * Number passed to initPayment; stays null until setMsisdn gets a non-null value.
     */
    private String mHeMsisdn;
    String msisdnAutoPopulate = "";
    private ChannelsAdapter mAdapter;
    private PackageDisplayAdapter mPackageDisplayAdapter;
    /**
     * The same reference is handed to ChannelsAdapter, and the share action reads it later.
     */
    private List<Channel> channels;

    public ChannelsViewImpl(LayoutInflater inflater, ViewGroup container) {

        // attachToRoot is false, so the container only supplies layout params; the root must be
        // set before init calls findViewById.
        setRootView(inflater.inflate(R.layout.fragment_feed_live, container, false));
        init();
    }

    private void init() {

        mPricePoint = findViewById(R.id.price_point);
        mPackageList = findViewById(R.id.packageList);
        mGridView = findViewById(R.id.channelsGrid);
        mSmallIcon = findViewById(R.id.smallChannelIcon);
        mChannelName = findViewById(R.id.channelName);
        channelsLayout = findViewById(R.id.channelsLayout);
        payLayout = findViewById(R.id.payLayout);
        mViews = findViewById(R.id.views);
        mLoader = findViewById(R.id.loader);
        mClickToPay = findViewById(R.id.clickToPay);
        mClickToPayWithEp = findViewById(R.id.clickToPayWithEp);
        loginLayout = findViewById(R.id.loginLayout);
        loginText = findViewById(R.id.loginText);
        subNowText = findViewById(R.id.subNowText);
        dailyChargesText = findViewById(R.id.dailyChargesText);
        mPlayerView = findViewById(R.id.playerView);
        fakePlayerLayout = findViewById(R.id.fakePlayerLayout);
        mFakePlayerPlayBtn = findViewById(R.id.fakePlayerPlayBtn);

        mClickToPay.setOnClickListener(this);
        mClickToPayWithEp.setOnClickListener(this);
        loginText.setOnClickListener(this);
        mFakePlayerPlayBtn.setOnClickListener(this);

        mPaymentHelper = new PaymentHelper(this.getContext());

        mPackages = new ArrayList<>();

        // Autofill is used only when a non-empty number is stored for this slug and OTP was
        // validated; otherwise it stays the empty string.
        if (getPrefs().getMsisdn(ChannelsFragment.SLUG) != null && !getPrefs().getMsisdn(ChannelsFragment.SLUG).isEmpty()) {
            if (getPrefs().isOtpValidated())
                msisdnAutoPopulate = getPrefs().getMsisdn(ChannelsFragment.SLUG);
        }

    }

    @Override
    public void displayOriginalPlayer() {

        // The real and fake players are toggled together so only one of them takes up space.
        mPlayerView.setVisibility(View.VISIBLE);
        fakePlayerLayout.setVisibility(View.GONE);
    }

    @Override
    public void displayFakePlayer() {

        fakePlayerLayout.setVisibility(View.VISIBLE);
        mPlayerView.setVisibility(View.GONE);
    }

    @Override
    public PaymentHelper getPaymentHelper() {
        return mPaymentHelper;
    }

    @Override
    public void bindGrid(List<Channel> channels) {

        // Requires a non-empty list whose size covers the static index, because the views text
        // below reads that element right away.
        this.channels = channels;
        mAdapter = new ChannelsAdapter(this.getContext(), this.channels);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mPlayerView.getController().setInfoVisibility(View.GONE);
        // The lambda reads the static index when share is pressed, not at bind time, so it shares
        // whichever channel was last tapped.
        mPlayerView.getController().setOnShareListener(() -> {

            Utility.fireShareIntent(getContext(),
                    this.channels.get(Constants.LIVE_CHANNEL_DEFAULT_INDEX).getSlug(),
                    this.channels.get(Constants.LIVE_CHANNEL_DEFAULT_INDEX).getId(), true);
        });
        mViews.setText("Views: " + getViews(this.channels.get(Constants.LIVE_CHANNEL_DEFAULT_INDEX).getViewsCount()));
    }

    @Override
    public PlayerView getPlayerView() {
        return mPlayerView;
    }

    @Override
    public Integer getNumberOfChannels() {
        // Throws if called before bindGrid, since mAdapter is only created there.
        return mAdapter.getCount();
    }

    @Override
    public ImageView getSmallIcon() {
        return mSmallIcon;
    }

    @Override
    public TextView getNetworkTxtView() {
        return mChannelName;
    }

    @Override
    public ChannelsAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public List<Channel> getListItems() {
        // Returns a read-only view over the bound list, so callers see later changes but cannot
        // modify it.
        return Collections.unmodifiableList(channels);
    }

    @Override
    public void setMsisdn(String msisdn) {

        if (msisdn != null) {
            // A leading country code 92 is swapped for a 0, e.g. "923001234567" becomes
            // "03001234567"; other numbers are kept as given, and null leaves the previous value.
            mHeMsisdn = msisdn.startsWith("92") ? "0" + msisdn.substring(2) : msisdn;
        }
    }

    @Override
    public void setPricePoint(List<com.zalvarel.goonj.models.Package> packages) {

        // Clears and then copies, so later pay clicks index into this copy, while the display
        // adapter gets the caller's list.
        mPackages.clear();
        mPackages.addAll(packages);
        displayPackages(packages);
    }

    private void displayPackages(List<com.zalvarel.goonj.models.Package> list) {

        mPackageDisplayAdapter = new PackageDisplayAdapter(list, getContext());
        mPackageList.setAdapter(mPackageDisplayAdapter);

        // Marks the first package selected and clears the rest before the list is redrawn.
        for (int i = 0; i < list.size(); i++) {
            if (i == 0)
                ((com.zalvarel.goonj.models.Package) mPackageDisplayAdapter.getItem(i)).setSelected(true);
            else
                ((com.zalvarel.goonj.models.Package) mPackageDisplayAdapter.getItem(i)).setSelected(false);
        }

        mPackageDisplayAdapter.notifyDataSetChanged();

        // Requires a non-empty list; the price text then shows the selected package's description.
        mSelectedPackage = list.get(mPackageDisplayAdapter.getSelection());

        mPricePoint.setText(mSelectedPackage.getDesc());
    }

    @Override
    public void switchToChannelsLayout() {

        channelsLayout.setVisibility(View.VISIBLE);
        payLayout.setVisibility(View.GONE);
    }

    @Override
    public void switchToPayLayout() {

        if (mPackages != null) {
            payLayout.setVisibility(View.VISIBLE);
            channelsLayout.setVisibility(View.GONE);
            // The analytics event fires every time the paywall is shown.
            ReportEvent.getInstance(getContext()).shootGoonjPlusEvent("Paywall_View");
        }
    }

    @Override
    public void switchLoader(boolean enable) {
        // GONE rather than INVISIBLE, so the hidden loader frees its layout space.
        mLoader.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void switchToBlank() {
        // Hides both the grid and the paywall, leaving only what lies outside the two layouts.
        payLayout.setVisibility(View.GONE);
        channelsLayout.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onItemClick(position);
    }

    private void onItemClick(int position) {

        // Written before any checks, so the share action and later reads see the tapped channel
        // even when playback is refused.
        Constants.LIVE_CHANNEL_DEFAULT_INDEX = position;

        for (ChannelsView.Listener listener : getListeners()) {

            // The checks run once per registered listener; with no listener, only the views text
            // below changes.
            if (getAdapter().getCount() > 0) {
                PaymentHelper.SubscriptionStatus status = getPrefs().getSubscriptionStatus(ChannelsFragment.SLUG);
                // If user is subscribed and streamable, then proceed to play
                if ((status == PaymentHelper.SubscriptionStatus.STATUS_SUBSCRIBED
                        || status == PaymentHelper.SubscriptionStatus.STATUS_TRIAL
                        || status == PaymentHelper.SubscriptionStatus.STATUS_GRACED)
                        && getPrefs().isStreamable(ChannelsFragment.SLUG)
                        && (((Channel) mAdapter.getItem(Constants.LIVE_CHANNEL_DEFAULT_INDEX)).isAllowed(getPrefs().getSubscribedPackageId(ChannelsFragment.SLUG)))) {
                    // Playback is passed on only when the status is subscribed, trial or graced,
                    // the slug is streamable, and the channel allows the subscribed package id.
                    listener.onItemClick(Constants.LIVE_CHANNEL_DEFAULT_INDEX, (Channel) mAdapter.getItem(Constants.LIVE_CHANNEL_DEFAULT_INDEX));
                }
                // Otherwise the channel can't be played yet
                else {
                    // If payment is still being processed, notify the user
                    if (getPrefs().isPaymentProcessing(ChannelsFragment.SLUG)) {
                        // The checks run in order: a pending payment wins first, then a graced
                        // status that cannot stream triggers a recharge, and anything else opens
                        // the paywall.
                        displayPaymentProcessing();
                    } else if (getPrefs().getSubscriptionStatus(ChannelsFragment.SLUG).equals(PaymentHelper.SubscriptionStatus.STATUS_GRACED)
                            && !getPrefs().isStreamable(ChannelsFragment.SLUG)) {
                        // For grace subscription, when user is not allowed to view content, show payment alert to recharge
                        mPaymentHelper.initRechargePayment(mSelectedPackage.getId());
                    }
                    // Otherwise, proceed to payment
                    else {
                        switchToPayLayout();
                    }
                }
            }
        }

        // Uses the tapped position, which matches the static index written above.
        mViews.setText("Views: " + getViews(((Channel) mAdapter.getItem(position)).getViewsCount()));
    }

    /**
     * Alert user that payment is processing
     */

    @Override
    public void displayPaymentProcessing() {

        // The dialog is shown before its views and buttons are looked up, because an AlertDialog
        // creates them only when shown.
        AlertDialog dialog = DialogManager.getPaymentProcessingDialog(getContext());
        dialog.show();

        ((TextView) dialog.findViewById(R.id.thankYouMsg)).setText("Your payment is being processed, we'll notify you shortly once your payment is successful.");

        // Thanks dialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Setting this listener replaces the default button handling, so the dialog is
            // dismissed here.
            if (dialog.isShowing())
                dialog.dismiss();
        });
    }

    /**
     * Formatting views count
     */

    private String getViews(int count) {

        // unitIndex is the power of 1000 below count, e.g. 1500 gives log10 3.18 / 3 = 1, so 1.5 +
        // "K" = "1.5K"; 2,500,000 gives 2 and "2.5M". Counts up to 999, including zero and
        // negatives, are returned as plain digits.
        if (count <= 999) return String.valueOf(count);

        final String[] units = new String[]{"", "K", "M", "B", "P"};

        int unitIndex = (int) (Math.log10(count) / Math.log10(1000));

        // The pattern keeps at most one decimal and drops it when zero, e.g. 2000 gives "2K" and
        // 12,340 gives 12.34, formatted as "12.3K".
        String display = new DecimalFormat("#,##0.#").format(
                count / Math.pow(1000, unitIndex));

        return display + units[unitIndex];
    }

    @Override
    public void onClick(View view) {
        // Both pay buttons share this path; the only difference is the payment method string
        // passed to initPayment.
        if (view == mClickToPay || view == mClickToPayWithEp) {

            // if donot have any subscription
            if (subNowText.getText().toString().toLowerCase().equals("subscribe now")) {
                ReportEvent.getInstance(this.getContext()).shootGoonjPlusEvent("Paywall_Pay_Click");
            } else {
                ReportEvent.getInstance(this.getContext()).shootGoonjPlusEvent("Paywall_Login_Click");
            }

            // Reads the current selection again on each click, so a choice changed in the package
            // list is used; mPackageDisplayAdapter exists only after setPricePoint.
            mSelectedPackage = mPackages.get(mPackageDisplayAdapter.getSelection());
            if (mSelectedPackage == null) {
                Utility.Toast(getContext(), "Please refresh feed!");
            } else {

                getLogger().printConsoleLog("Selected: " + mSelectedPackage.getName());

                // checking if easypaisa button was clicked
                mPaymentHelper.initPayment(view == mClickToPayWithEp ? "easypaisa" : "telenor", mHeMsisdn, mSelectedPackage, ChannelsFragment.SLUG);
            }
        } else if (view == loginText) {
            ReportEvent.getInstance(this.getContext()).shootGoonjPlusEvent("Paywall_Login_Click");

            mSelectedPackage = mPackages.get(mPackageDisplayAdapter.getSelection());

            // Hides the login prompt and relabels the pay texts, which also switches the analytics
            // branch above.
            loginLayout.setVisibility(View.GONE);
            subNowText.setText("CLICK TO CONTINUE");
            dailyChargesText.setText(" Charges will be deducted from");
        } else if (view == mFakePlayerPlayBtn) {
            // The fake player's play button acts like a tap on the first channel and goes through
            // the same subscription checks.
            onItemClick(0);
        }
    }
}
