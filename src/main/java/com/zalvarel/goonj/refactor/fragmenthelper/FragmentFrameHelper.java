package com.zalvarel.goonj.refactor.fragmenthelper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Places screens in the frame of the hosting FragmentWrapper.
 */
public class FragmentFrameHelper {

    private final FragmentActivity mActivity;
    private final FragmentWrapper mFragmentWrapper;
    private final FragmentManager mFragmentManager;

    public FragmentFrameHelper(FragmentActivity activity, FragmentWrapper fragmentWrapper, FragmentManager fragmentManager) {
        mActivity = activity;
        mFragmentWrapper = fragmentWrapper;
        mFragmentManager = fragmentManager;
    }

    /**
     * Shows the fragment and puts the change on the back stack, so Back returns to the screen
     * before it.
     */
    public void replaceFragment(Fragment fragment) {
        mFragmentManager.beginTransaction()
                .replace(mFragmentWrapper.getFragmentFrame().getId(), fragment)
                .addToBackStack(null)
                .commit();
    }

    public void replaceFragmentDontAddToBackstack(Fragment fragment) {
        mFragmentManager.beginTransaction()
                .replace(mFragmentWrapper.getFragmentFrame().getId(), fragment)
                .commit();
    }

    public FragmentActivity getActivity() {
        return mActivity;
    }
}
