/*
 * Contract for the welcome screen view, which binds the bottom menu entries; listeners registered
 * through ObservableView receive onBottomMenuClicked with the index, entry and optional bundle.
 */
package com.zalvarel.goonj.refactor.screens.welcome;

import android.os.Bundle;

import com.zalvarel.goonj.models.BottomMenu;
import com.zalvarel.goonj.refactor.commons.obervables.ObservableView;

import java.util.List;

public interface WelcomeView extends ObservableView<WelcomeView.Listener> {

    interface Listener {
        void onBottomMenuClicked(int index, BottomMenu menu, Bundle bundle);
    }

    void bindBottomMenu(List<BottomMenu> menuList);

}
