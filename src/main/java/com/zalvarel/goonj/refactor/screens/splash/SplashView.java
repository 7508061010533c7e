/*
 * Splash view contract: getRemoteConfigs starts loading, and registered listeners hear
 * onCompleted.
 */
package com.zalvarel.goonj.refactor.screens.splash;

import com.zalvarel.goonj.refactor.commons.obervables.ObservableView;

public interface SplashView extends ObservableView<SplashView.Listener>{

    interface Listener {
        void onCompleted();
    }

    void getRemoteConfigs();
}
