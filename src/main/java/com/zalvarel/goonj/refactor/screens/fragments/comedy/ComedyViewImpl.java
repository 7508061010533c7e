/*
 * Builds the comedy screen from one layout that holds a video feed inside a swipe-refresh and a
 * paywall with a package list, price text and two pay buttons, and switches between them by
 * visibility. Pull to refresh, item taps and reaching the last item are forwarded to every
 * registered listener. Packages from the fragment fill the list with the first one preselected. A
 * pay tap starts PaymentHelper with the chosen package, a method string that depends on the button
 * pressed, and the number given to setMsisdn. The scroll listener removes itself at the end of the
 * feed, so the caller must add it again to get further pages.
 */
package com.zalvarel.goonj.refactor.screens.fragments.comedy;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvarel.goonj.R;
import com.zalvarel.goonj.adapters.GenericFeedAdapter;
import com.zalvarel.goonj.adapters.PackageDisplayAdapter;
import com.zalvarel.goonj.analytics.ReportEvent;
import com.zalvarel.goonj.interfaces.OnItemClickListener;
import com.zalvarel.goonj.models.Video;
import com.zalvarel.goonj.refactor.commons.obervables.BaseObservableView;
import com.zalvarel.goonj.refactor.commons.utils.ProgressIndicatorView;
import com.zalvarel.goonj.refactor.paywall.PaymentHelper;
import com.zalvarel.goonj.utility.DialogManager;
import com.zalvarel.goonj.utility.Utility;
import com.zalvarel.goonj.utility.WrapContentListView;

import java.util.ArrayList;
import java.util.List;

public class ComedyViewImpl extends BaseObservableView<ComedyView.Listener>
        implements
        ComedyView,
        SwipeRefreshLayout.OnRefreshListener,
        OnItemClickListener,
        View.OnClickListener {

    private SwipeRefreshLayout mSwipeRefresh;
    private TextView mNoContentTxt;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * One shared instance, so addOnScrollListener and removeOnScrollListener act on the same
     * listener.
     */
    private FeedScrollListener mFeedScroller;
    private ProgressIndicatorView mProgressBar;
    private GenericFeedAdapter mAdapter;
    private LinearLayout mVideosLayout, mPayLayout;
    private com.zalvarel.goonj.models.Package mSelectedPackage;
    /**
     * Copy of the packages last set, in display order; onClick looks up the selected index here.
     */
    private List<com.zalvarel.goonj.models.Package> mPackages;
    private PaymentHelper mPaymentHelper;
    private PackageDisplayAdapter mPackageDisplayAdapter;
    private TextView mPricePoint;
    private LinearLayout mClickToPay, mClickToPayWithEp;
    /**
     * Set in init to the stored number when one exists and OTP is validated; otherwise it stays
     * empty.
     */
    String msisdnAutoPopulate = "";
    /**
     * Number passed to initPayment, in the form produced by setMsisdn.
     */
    private String mHeMsisdn;
    private WrapContentListView mPackageList;
    private TextView subNowText;


    public ComedyViewImpl(LayoutInflater inflater, ViewGroup parent) {
        // Inflated without attaching; the parent only supplies layout parameters.
        setRootView(inflater.inflate(R.layout.fragment_category_feed, parent, false));
        init();
    }

    private void init() {
        mRecyclerView = findViewById(R.id.feed);
        mNoContentTxt = findViewById(R.id.noItems);
        mSwipeRefresh = findViewById(R.id.swipeRefresh);
        mProgressBar = findViewById(R.id.loader);
        mPricePoint = findViewById(R.id.pp);
        mFeedScroller = new FeedScrollListener();
        setRecyclerView(mRecyclerView);
        mSwipeRefresh.setOnRefreshListener(this);

        mVideosLayout = findViewById(R.id.videosLayout);
        // The feed stays hidden until displayVideosLayout is called.
        mVideosLayout.setVisibility(View.GONE);
        mPayLayout = findViewById(R.id.payLayout);
        // Created once per view and returned by getPaymentHelper, so the fragment's ack listener
        // and the pay buttons use the same helper.
        mPaymentHelper = new PaymentHelper(getContext());
        mClickToPay = findViewById(R.id.clickToPay);
        mClickToPayWithEp = findViewById(R.id.clickToPayWithEp);
        subNowText = findViewById(R.id.subNowText);

        mClickToPay.setOnClickListener(this);
        mClickToPayWithEp.setOnClickListener(this);
        mPackageList = findViewById(R.id.packageList);

        if (getPrefs().getMsisdn(ComedyFragment.SLUG) != null &&
                !getPrefs().getMsisdn(ComedyFragment.SLUG).isEmpty() &&
                getPrefs().isOtpValidated()) {
            msisdnAutoPopulate = getPrefs().getMsisdn(ComedyFragment.SLUG);
        }
    }

    @Override
    public void showProgressIndication() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressIndication() {
        mProgressBar.setVisibility(View.GONE);
    }

    private void setRecyclerView(RecyclerView view) {
        mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        view.setLayoutManager(mLinearLayoutManager);
    }

    @Override
    public void setMsisdn(String msisdn) {
        // A null argument leaves the number set earlier in place.
        if (msisdn != null) {
            // A leading "92" is replaced by "0"; for example, "92345" becomes "0345". Other
            // numbers are kept as given.
            if (msisdn.startsWith("92")) {
                mHeMsisdn = "0".concat(msisdn.substring(2));
            } else {
                mHeMsisdn = msisdn;
            }
        }
    }

    @Override
    public void setPackage(List<com.zalvarel.goonj.models.Package> packages) {
        if (mPackages == null)
            mPackages = new ArrayList<>();
        // Cleared before adding, so repeated calls replace the packages instead of appending to
        // them.
        mPackages.clear();
        mPackages.addAll(packages);
        displayPackages(packages);
    }

    private void displayPackages(List<com.zalvarel.goonj.models.Package> packages) {
        // A new adapter is built for every package list.
        mPackageDisplayAdapter = new PackageDisplayAdapter(packages, getContext());
        mPackageList.setAdapter(mPackageDisplayAdapter);


        // Only the first package starts selected; all the others are deselected.
        for (int i = 0; i < packages.size(); i++) {
            if (i == 0) {
                ((com.zalvarel.goonj.models.Package) mPackageDisplayAdapter
                        .getItem(i))
                        .setSelected(true);
            } else {
                ((com.zalvarel.goonj.models.Package) mPackageDisplayAdapter
                        .getItem(i))
                        .setSelected(false);
            }
        }
        mPackageDisplayAdapter.notifyDataSetChanged();
        // The price text shows the description of the package at the adapter's selected index.
        mPricePoint.setText(packages.get(mPackageDisplayAdapter.getSelection()).getDesc());
    }

    @Override
    public PaymentHelper getPaymentHelper() {
        return mPaymentHelper;
    }

    @Override
    public void displayPaymentProcessing() {
        mVideosLayout.setVisibility(View.GONE);
        mPayLayout.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        // Hides the feed, the paywall and the loader, leaving the dialog as the only content.
        DialogManager.getNotificationDialog(getContext(), "Please wait! we are currently processing your payment. We'll notify you once we are done with payment", true).show();
    }

    @Override
    public void displayPaymentLayout() {
        mVideosLayout.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mPayLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void displayVideosLayout() {
        mProgressBar.setVisibility(View.GONE);
        mPayLayout.setVisibility(View.GONE);
        mVideosLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void switchLoader(boolean shouldLoad) {
        mProgressBar.setVisibility(shouldLoad ? View.VISIBLE : View.GONE);
    }

    @Override
    public void bindRecyclerView(List<Video> videos, String slug) {
        // The videos go to the preferences before the adapter is built on the same list.
        getPrefs().setPremium(videos);
        mAdapter = new GenericFeedAdapter(
                getContext(),
                videos,
                slug,
                this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public GenericFeedAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void addOnScrollListener() {
        mRecyclerView.addOnScrollListener(mFeedScroller);
    }

    @Override
    public void removeOnScrollListener() {
        mRecyclerView.removeOnScrollListener(mFeedScroller);
    }

    @Override
    public void showNoContentTxt() {
        mNoContentTxt.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNoContentTxt() {
        mNoContentTxt.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(Video video) {
        for (Listener listener : getListeners()) {
            listener.onItemSelected(video);
        }
    }

    @Override
    public void showLoadMoreLoader() {
        // The footer calls are skipped until an adapter is bound.
        if (mAdapter != null) {
            mAdapter.addFooter();
        }
    }

    @Override
    public void hideLoadMoreLoader() {
        if (mAdapter != null) {
            mAdapter.removeFooter();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public void stopRefreshIfRefreshing() {
        // Only an active refresh is stopped.
        if (mSwipeRefresh.isRefreshing())
            mSwipeRefresh.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        for (Listener listener: getListeners()) {
            listener.onRefresh();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mClickToPay || view == mClickToPayWithEp) {
            // The analytics event name depends on the button label: "subscribe now", in any case,
            // counts as a pay click; any other label counts as a login click.
            if (subNowText.getText().toString().toLowerCase().equals("subscribe now"))
            {
                ReportEvent.getInstance(getContext()).shootGoonjPlusEvent("Comedy_Paywall_Pay_Click");
            }
            else {
                ReportEvent.getInstance(getContext()).shootGoonjPlusEvent("Comedy_Paywall_Login_Click");
            }
            // The adapter's selected index picks from mPackages, which holds the same list in the
            // same order as displayed.
            mSelectedPackage = mPackages.get(mPackageDisplayAdapter.getSelection());
            if (mSelectedPackage == null) {
                Utility.Toast(getContext(), "Please refresh feed!");
                return;
            }
            getLogger().printConsoleLog("Selected: " + mSelectedPackage.getName());
            // The payment method string depends on whether the tapped view was mClickToPayWithEp
            // or mClickToPay.
            mPaymentHelper.initPayment(view == mClickToPayWithEp ? "easypaisa" : "telenor", mHeMsisdn, mSelectedPackage, ComedyFragment.SLUG);
        }
    }

    private class FeedScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // An empty feed never counts as reaching the end.
            if (mLinearLayoutManager.getItemCount() == 0) {
                return;
            }
            // Last item reached: stop listening and ask for the next page
            if (mLinearLayoutManager.findLastVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1) {
                // Removing the listener first keeps further scroll events during loading from
                // sending repeated page requests; displayVideos adds it back.
                removeOnScrollListener();
                for (Listener listener : getListeners()) {
                    listener.onPageEnd();
                }
            }
        }
    }
}
