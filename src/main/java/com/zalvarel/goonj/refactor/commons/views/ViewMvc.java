/*
 * Contract for MVC views: expose the root View plus toast, logging, configuration and preferences
 * helpers.
 */
package com.zalvarel.goonj.refactor.commons.views;

import android.view.View;

import com.zalvarel.goonj.refactor.config.Configurations;
import com.zalvarel.goonj.refactor.utils.Logger;
import com.zalvarel.goonj.refactor.utils.ToastHelper;
import com.zalvarel.goonj.storage.GoonjPrefs;

public interface ViewMvc {
    View getRootView();
    ToastHelper getToastHelper();
    Logger getLogger();
    Configurations getConfigurations();
    GoonjPrefs getPrefs();
}
