/*
 * Gives activities a lazily built, per-activity InjectionRootController that joins the
 * application-wide InjectionRoot with this activity.
 */
package com.zalvarel.goonj.refactor.commons.views;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvarel.goonj.AppController;
import com.zalvarel.goonj.refactor.di.InjectionRootController;

public class BaseActivity extends AppCompatActivity {

    private InjectionRootController mInjectionController;

    /**
     * The controller is built on first use and then reused. It needs getApplication() to be an
     * AppController, or the cast throws.
     */
    protected InjectionRootController getCompositionRoot() {
        if (mInjectionController == null) {
            mInjectionController = new InjectionRootController(
                    ((AppController) getApplication()).getInjectionRoot(),
                    this
            );
        }
        return mInjectionController;
    }
}
