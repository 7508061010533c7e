/*
 * Contract for the episode screen's view: show a video's header, bind an episode list, and notify
 * registered Listener objects when an item is chosen; the remaining methods are list, scroll and
 * progress hooks.
 */
package com.zalvarel.goonj.refactor.screens.fragments.episodes;

import com.zalvarel.goonj.adapters.GenericFeedAdapter;
import com.zalvarel.goonj.models.Episode;
import com.zalvarel.goonj.models.Video;
import com.zalvarel.goonj.refactor.commons.obervables.ObservableView;

import java.util.List;

public interface EpisodeView extends ObservableView<EpisodeView.Listener> {
    public interface Listener {
        /**
         * Receives a Video, so implementations convert a tapped episode into one before calling.
         */
        void onItemSelected(Video item);
    }

    public void displayView(Video video);

    public void bindRecyclerView(List<Episode> episodes);

    void hideNoContentTxt();

    void showNoContentTxt();

    GenericFeedAdapter getAdapter();

    void sortData(List<Video> featuredVideos);

    void addOnScrollListener();

    void removeOnScrollListener();

    void hideProgressIndication();

    void showProgressIndication();

    void notifyDataSetChanged();
}
