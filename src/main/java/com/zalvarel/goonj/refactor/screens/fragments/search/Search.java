/*
 * Contract for the search screen's view: the fragment pushes result videos into it, and it reports
 * item taps, submitted keywords and back presses to listeners.
 */
package com.zalvarel.goonj.refactor.screens.fragments.search;

import com.zalvarel.goonj.models.Video;
import com.zalvarel.goonj.refactor.commons.obervables.ObservableView;

import java.util.List;

public interface Search extends ObservableView<Search.Listener> {
    void onBindSearchResults(List<Video> list);

    interface Listener {
        void onItemClicked(Video video);
        void onSearch(String keyword);
        void onBackPressed();
    }
}
