/*
 * Lists what the category screen needs from its view: loaders, the empty-content text,
 * scroll-listener control and adapter binding, plus the user events it reports to listeners.
 * CategoryFragment binds only when getAdapter returns null, and calls notifyDataSetChanged after
 * that.
 */
package com.zalvarel.goonj.refactor.screens.fragments.category;

import com.zalvarel.goonj.adapters.GenericFeedAdapter;
import com.zalvarel.goonj.models.Video;
import com.zalvarel.goonj.refactor.commons.obervables.ObservableView;

import java.util.List;

public interface CategoryView extends ObservableView<CategoryView.Listener> {
    interface Listener{
        void onRefresh();
        void onPageEnd();
        void onItemSelected(Video video);
    }

    void showProgressIndication();
    void hideProgressIndication();
    void stopRefreshIfRefreshing();

    void showNoContentTxt();
    void hideNoContentTxt();

    void addOnScrollListener();
    void removeOnScrollListener();

    void showLoadMoreLoader();
    void hideLoadMoreLoader();

    GenericFeedAdapter getAdapter();
    void bindRecyclerView(List<Video> videos, String category);

    void notifyDataSetChanged();
}
