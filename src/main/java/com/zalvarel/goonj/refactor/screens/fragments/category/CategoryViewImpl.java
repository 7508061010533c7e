/*
 * Shows a feed of videos in a RecyclerView with swipe-to-refresh, a progress indicator, an
 * empty-state text and an optional image banner, and passes user actions on to registered
 * listeners. The constructor inflates the layout and fixes the layout manager from the tile style,
 * and each bindRecyclerView call builds a new adapter for the given list. Paging works through the
 * inner scroll listener. Once attached, it fires onPageEnd when the last item becomes visible and
 * then detaches itself, so the presenter must call addOnScrollListener again after loading the
 * next page.
 */
package com.zalvarel.goonj.refactor.screens.fragments.category;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvarel.goonj.R;
import com.zalvarel.goonj.adapters.GenericFeedAdapter;
import com.zalvarel.goonj.interfaces.OnItemClickListener;
import com.zalvarel.goonj.models.Video;
import com.zalvarel.goonj.refactor.commons.obervables.BaseObservableView;
import com.zalvarel.goonj.refactor.commons.utils.ProgressIndicatorView;
import com.zalvarel.goonj.utility.Constants;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CategoryViewImpl extends BaseObservableView<CategoryView.Listener> implements CategoryView, SwipeRefreshLayout.OnRefreshListener, OnItemClickListener {
    private RecyclerView mRecyclerView;
    private ProgressIndicatorView mProgressBar;
    private SwipeRefreshLayout mSwipeRefresh;
    private TextView mNoContentTxt;
    private GenericFeedAdapter mAdapter;
    /**
     * Chosen once in setRecyclerView and read by the scroll listener, which casts it back to its
     * concrete type to find the last visible position.
     */
    RecyclerView.LayoutManager mLayoutManager;
    private FeedScrollListener mFeedScroller;
    /**
     * Kept so the scroll listener can pick the cast that matches the layout manager built from the
     * same style.
     */
    private String tileStyle;
    private LinearLayout coronaBannerLayout;
    private ImageView coronaBanner;

    public CategoryViewImpl(LayoutInflater inflater, @Nullable ViewGroup parent, String tileStyle) {
        setRootView(inflater.inflate(R.layout.fragment_category_feed, parent, false));
        init(tileStyle);
    }

    /**
     * Views are looked up before setRecyclerView and the refresh listener use them. The scroll
     * listener is created here but only attached by addOnScrollListener.
     */
    private void init(String tileStyle){
        this.tileStyle = tileStyle;
        mRecyclerView = findViewById(R.id.feed);
        coronaBannerLayout = findViewById(R.id.corona_banner_layout);
        coronaBanner = findViewById(R.id.corona_banner);
        mNoContentTxt = findViewById(R.id.noItems);
        mSwipeRefresh = findViewById(R.id.swipeRefresh);
        mProgressBar = findViewById(R.id.loader);
        mFeedScroller = new FeedScrollListener();
        setRecyclerView(mRecyclerView, tileStyle);
        mSwipeRefresh.setOnRefreshListener(this);
    }

    @Override
    public void showProgressIndication() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressIndication() {
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void bindRecyclerView(List<Video> videos, String category){

        // The banner shows only for the "corona" category while the constant flag is on. Every other
        // bind hides it, so a rebind with another category does not leave it visible.
        if(category != null && category.equals(CategoryFragment.CATEGORY_CORONA) && Constants.CORONA_BANNER_VISIBILITY){
            coronaBannerLayout.setVisibility(View.VISIBLE);
            // Picasso loads the image asynchronously into the banner view.
            Picasso.get().load(Constants.CORONA_HOTLINE_IMAGE).into(coronaBanner);
        }else {
            coronaBannerLayout.setVisibility(View.GONE);
        }
        if(category != null && category.equals(CategoryFragment.CATEGORY_MYFEED)){
            Video adItem = new Video();
            adItem.setTileType(Video.TileType.TILE_TYPE_CUSTOM_AD);
        }
        // A fresh adapter replaces the previous one on every bind, so getAdapter, the footer
        // methods and notifyDataSetChanged act only on the latest list.
        mAdapter = new GenericFeedAdapter(getContext(), videos, category, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public GenericFeedAdapter getAdapter(){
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

    /**
     * Only "grid" gives a two-column grid. Any other style, null included, gives a vertical list.
     * The layout manager is fixed here, so the category later passed to bindRecyclerView cannot
     * change it.
     */
    private void setRecyclerView(RecyclerView recyclerView, String tileStyle) {
        if(tileStyle != null && tileStyle.equals("grid")){
            mLayoutManager = new GridLayoutManager(getContext(), 2);
        }else {
            mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        }
        recyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    public void showNoContentTxt(){
        mNoContentTxt.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNoContentTxt(){
        mNoContentTxt.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(Video item) {
        // Each registered listener is told about the tapped video, in the order getListeners
        // returns them.
        for (Listener l : getListeners()) l.onItemSelected(item);
    }

    @Override
    public void showLoadMoreLoader() {
        // Needs a prior bindRecyclerView, since the footer is added to the current adapter.
        mAdapter.addFooter();
    }

    /**
     * Before the first bind there is no adapter and no footer to remove.
     */
    @Override
    public void hideLoadMoreLoader() {
        if (mAdapter != null) mAdapter.removeFooter();
    }

    @Override
    public void notifyDataSetChanged() {
        // Skipped before the first bind, when there is no adapter yet.
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    @Override
    public void stopRefreshIfRefreshing() {
        // Ends the spinner started by a swipe, and does nothing when no refresh is showing.
        if (mSwipeRefresh.isRefreshing()) mSwipeRefresh.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // A pull-down gesture lands here and is passed to every listener. The spinner keeps
        // running until stopRefreshIfRefreshing is called.
        for (Listener l : getListeners()) l.onRefresh();
    }

    /**
     * Detects the end of the current page by comparing the last visible position with the
     * adapter's last index. On a match it detaches itself before notifying listeners, so each page
     * end is reported once. For example, with 20 items, reaching position 19 fires onPageEnd, and
     * further scrolling fires nothing until addOnScrollListener runs again.
     */
    private class FeedScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);


            // A non-null style other than grid always has a linear layout manager, while null and
            // grid take the branch that tries the grid cast first.
            if(tileStyle != null && !tileStyle.equals("grid")){
                // With zero items the last visible position is RecyclerView.NO_POSITION (-1) and
                // the adapter's last index is also -1. Without the item count check, an empty list
                // would report a page end.
                if (mLayoutManager.getItemCount() != 0 && ((LinearLayoutManager)mLayoutManager).findLastVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1) {
                    removeOnScrollListener();
                    for (Listener l : getListeners()) l.onPageEnd();
                }
            }else {
                try{
                    if (mLayoutManager.getItemCount() != 0 && ((GridLayoutManager)mLayoutManager).findLastVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1) {
                        removeOnScrollListener();
                        for (Listener l : getListeners()) l.onPageEnd();
                    }
                }catch (ClassCastException e){
                    // a null tile style gets a linear layout manager
                    if (mLayoutManager.getItemCount() != 0 && ((LinearLayoutManager)mLayoutManager).findLastVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1) {
                        removeOnScrollListener();
                        for (Listener l : getListeners()) l.onPageEnd();
                    }
                }
            }

        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    }
}
