/*
 * Contract between MasterFeedFragment and its view: the fragment pushes page fragments in through
 * bindViewPager, and the view reports page selection and search taps to registered listeners.
 */
package com.zalvarel.goonj.refactor.screens.fragments.masterfeed;

import com.zalvarel.goonj.refactor.commons.obervables.ObservableView;
import com.zalvarel.goonj.refactor.commons.views.BaseFragment;

import java.util.List;

public interface MasterFeedView extends ObservableView<MasterFeedView.Listener> {
    void bindViewPager(List<BaseFragment> fragmentList, String menu);

    interface Listener {
        void onPageSelected(int position);
        void onSearchClicked();
    }
}
