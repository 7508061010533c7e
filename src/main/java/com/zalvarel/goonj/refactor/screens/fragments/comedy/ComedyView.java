/*
 * Contract between ComedyFragment and its view. The fragment drives feed, loader and paywall
 * display through these calls. The view reports refresh, reaching the end of the feed and item
 * taps back through Listener, whose instances are added via ObservableView.
 */
package com.zalvarel.goonj.refactor.screens.fragments.comedy;

import com.zalvarel.goonj.adapters.GenericFeedAdapter;
import com.zalvarel.goonj.models.Video;
import com.zalvarel.goonj.refactor.commons.obervables.ObservableView;
import com.zalvarel.goonj.refactor.paywall.PaymentHelper;

import java.util.List;

public interface ComedyView  extends ObservableView<ComedyView.Listener>{

    /**
     * Returns null until bindRecyclerView has run; the fragment uses this to tell whether the
     * first bind has happened.
     */
    GenericFeedAdapter getAdapter();
    void addOnScrollListener();
    void removeOnScrollListener();
    void showNoContentTxt();
    void hideNoContentTxt();
    void showLoadMoreLoader();
    void hideLoadMoreLoader();
    void notifyDataSetChanged();
    void stopRefreshIfRefreshing();
    void showProgressIndication();
    void hideProgressIndication();
    void bindRecyclerView(List<Video> videos, String slug);



    void displayPaymentLayout();
    void setPackage(List<com.zalvarel.goonj.models.Package> packages);
    void setMsisdn(String msisdn);
    void displayVideosLayout();
    void displayPaymentProcessing();
    void switchLoader(boolean shouldLoad);
    PaymentHelper getPaymentHelper();

    interface Listener {
        void onRefresh();
        /**
         * Sent when the last item is visible; the fragment answers with the next page request.
         */
        void onPageEnd();
        void onItemSelected(Video video);
    }

}
