/*
 * Base for MVC view classes that hold one root View and derive the Context, view lookups, strings
 * and helper objects from it. A subclass must call setRootView before using any other method here.
 */
package com.zalvarel.goonj.refactor.commons.views;

import android.content.Context;
import android.view.View;

import com.zalvarel.goonj.refactor.config.Configurations;
import com.zalvarel.goonj.refactor.utils.Logger;
import com.zalvarel.goonj.refactor.utils.ToastHelper;
import com.zalvarel.goonj.storage.GoonjPrefs;

public abstract class BaseView implements ViewMvc {

    private View mRootView;

    /**
     * Until this is called getRootView() returns null, so findViewById, getContext and the helpers
     * that depend on them would throw a NullPointerException.
     */
    protected void setRootView(View rootView) {
        mRootView = rootView;
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    /**
     * The generic return type lets callers assign the result without a cast, and a wrong target
     * type fails at the assignment.
     */
    protected <T extends View> T findViewById(int id) {
        return getRootView().findViewById(id);
    }

    protected Context getContext() {
        return getRootView().getContext();
    }

    protected String getString(int id) {
        return getContext().getString(id);
    }

    /**
     * Each getter builds a new helper, so callers should keep the instance if they reuse it.
     */
    @Override
    public ToastHelper getToastHelper() {
        return new ToastHelper(getContext());
    }

    @Override
    public Logger getLogger() {
        return new Logger();
    }

    @Override
    public Configurations getConfigurations() {
        return new Configurations();
    }

    @Override
    public GoonjPrefs getPrefs() {
        return new GoonjPrefs(getContext());
    }
}
