/*
 * Contract for the live tab screen: page setup, back handling and a page-end callback for
 * listeners.
 */
package com.zalvarel.goonj.refactor.screens.fragments.category.live;

import com.zalvarel.goonj.refactor.commons.obervables.ObservableView;

public interface LiveView extends ObservableView<LiveView.Listener> {
    void onPageLoaded();
    void onBackPressed();

    interface Listener{
        void onPageEnd();
    }
}
