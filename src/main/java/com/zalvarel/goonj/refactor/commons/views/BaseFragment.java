/*
 * Gives fragments the same lazily built InjectionRootController as activities, built from the
 * hosting activity, plus fresh Configurations and GoonjPrefs objects on each call.
 */
package com.zalvarel.goonj.refactor.commons.views;

import androidx.fragment.app.Fragment;

import com.zalvarel.goonj.AppController;
import com.zalvarel.goonj.refactor.config.Configurations;
import com.zalvarel.goonj.refactor.di.InjectionRootController;
import com.zalvarel.goonj.storage.GoonjPrefs;

public class BaseFragment extends Fragment {
    private InjectionRootController mInjectionController;

    /**
     * requireActivity() throws if the fragment is not attached. The controller stays bound to the
     * activity seen on first use.
     */
    protected InjectionRootController getCompositionRoot() {
        if (mInjectionController == null) {
            mInjectionController = new InjectionRootController(
                    ((AppController) requireActivity().getApplication()).getInjectionRoot(),
                    requireActivity()
            );
        }
        return mInjectionController;
    }

    /**
     * A new instance is returned on every call, and nothing is cached.
     */
    protected Configurations getConfigurations() {
        return new Configurations();
    }

    public GoonjPrefs getPrefs() {
        return new GoonjPrefs(getActivity());
    }
}
