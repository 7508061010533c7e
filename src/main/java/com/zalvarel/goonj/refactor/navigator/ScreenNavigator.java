/*
 * Routes the app between screens. Most methods build a fragment from a Bundle with its newInstance
 * factory and hand it to the FragmentFrameHelper to swap in. Video details open a separate
 * activity through an Intent, and toSpecificChannel passes a menu change to the hosting
 * WelcomeActivity. The helper given to the constructor is the only route to the activity, so every
 * method depends on it. The only state kept is the most recent comedy pay fragment.
 */
package com.zalvarel.goonj.refactor.navigator;

import android.content.Intent;
import android.os.Bundle;

import com.zalvarel.goonj.fragment.bottom_menu.FollowFragment;
import com.zalvarel.goonj.fragment.bottom_menu.SettingsFragment;
import com.zalvarel.goonj.models.Video;
import com.zalvarel.goonj.refactor.fragmenthelper.FragmentFrameHelper;
import com.zalvarel.goonj.refactor.screens.fragments.channels.ChannelsFragment;
import com.zalvarel.goonj.refactor.screens.fragments.comedy.ComedyFragment;
import com.zalvarel.goonj.refactor.screens.fragments.comedy_paywall.ComedyPayFragment;
import com.zalvarel.goonj.refactor.screens.fragments.episodes.EpisodeFragment;
import com.zalvarel.goonj.refactor.screens.fragments.masterfeed.MasterFeedFragment;
import com.zalvarel.goonj.refactor.screens.fragments.search.SearchFragment;
import com.zalvarel.goonj.refactor.screens.videoscreen.VideoLandingScreenActivity;
import com.zalvarel.goonj.refactor.screens.welcome.WelcomeActivity;

import java.io.Serializable;
import java.util.List;

public class ScreenNavigator {
    private FragmentFrameHelper mFragmentFrameHelper;
    /**
     * Set only by toComedyPayScreen and null until it first runs; each call overwrites it with the
     * newest instance.
     */
    private ComedyPayFragment mComedyPayFragment;

    public ScreenNavigator(FragmentFrameHelper fragmentFrameHelper) {
        mFragmentFrameHelper = fragmentFrameHelper;
    }

    /**
     * Search is the only screen here sent through replaceFragment; every other fragment switch
     * uses replaceFragmentDontAddToBackstack.
     */
    public void toSearchFragment(Bundle data) {
        mFragmentFrameHelper.replaceFragment(SearchFragment.newInstance(data));
    }

    public void toMasterFeedFragment(Bundle data) {
        mFragmentFrameHelper.replaceFragmentDontAddToBackstack(MasterFeedFragment.newInstance(data));
    }
    public void toComedyTab(Bundle data){
        mFragmentFrameHelper.replaceFragmentDontAddToBackstack(ComedyFragment.newInstance(data));
    }

    public void toChannelsFragment(Bundle data) {
        mFragmentFrameHelper.replaceFragmentDontAddToBackstack(ChannelsFragment.newInstance(data));
    }

    /**
     * Requires the helper's activity to be a WelcomeActivity, or the cast throws
     * ClassCastException; it selects menu index 0 and passes the bundle on instead of creating a
     * fragment here.
     */
    public void toSpecificChannel(Bundle data){
        // switching tabs with bundle data
        ((WelcomeActivity)mFragmentFrameHelper.getActivity()).changeMenu(0, data);
    }

    public void toFollowFragment(Bundle data) {
        mFragmentFrameHelper.replaceFragmentDontAddToBackstack(FollowFragment.newInstance(data));
    }

    public void toSettingsFragment(Bundle data){
        mFragmentFrameHelper.replaceFragmentDontAddToBackstack(SettingsFragment.newInstance(data));
    }

    public void toEpisodeScreen(Bundle data){
        mFragmentFrameHelper.replaceFragmentDontAddToBackstack(EpisodeFragment.newInstance(data));
    }

    /**
     * Keeps a reference to the created fragment so callers can reach it later through
     * getComedyPayFragment.
     */
    public void toComedyPayScreen(Bundle data) {
        mComedyPayFragment = ComedyPayFragment.newInstance(data);
        mFragmentFrameHelper.replaceFragmentDontAddToBackstack(mComedyPayFragment);
    }

    public ComedyPayFragment getComedyPayFragment() {
        return mComedyPayFragment;
    }

    public void toVideoDetailsScreen(Video video, List<Video> videoList) {
        try {
            Intent intent = new Intent(mFragmentFrameHelper.getActivity(), VideoLandingScreenActivity.class);
            intent.putExtra(VideoLandingScreenActivity.ARGS_VIDEO, video);
            // The list is cast to Serializable for putExtra; a list type that is not Serializable
            // throws ClassCastException, which the catch below absorbs, and the activity is not
            // started.
            intent.putExtra(VideoLandingScreenActivity.ARGS_FEED_LIST, (Serializable) videoList);
            intent.putExtra(VideoLandingScreenActivity.ARGS_FEED, video.getCategory());
            mFragmentFrameHelper.getActivity().startActivity(intent);
        } catch (Exception e) {
            // Any exception, including a null video reaching getCategory, is only printed, so the
            // caller gets no sign that navigation did not happen.
            e.printStackTrace();
        }

    }

    /**
     * The tab index is passed as an int under "tabIndex", as MasterFeedFragment reads it.
     */
    public void toTabChange(int index){
        // A fresh bundle holds only the tab index, so no other arguments reach the new
        // MasterFeedFragment.
        Bundle data = new Bundle();
        data.putInt(MasterFeedFragment.TAB_INDEX,index);
        mFragmentFrameHelper.replaceFragmentDontAddToBackstack(MasterFeedFragment.newInstance(data));
    }
}
