/*
 * Hosts a single live stream tab. It reads the tab from its arguments, hands the live view a
 * channel built from it for playback, and stops or resumes the shared player as the tab is hidden
 * or shown in the parent feed. While visible, it registers with the parent MasterFeedFragment for
 * orientation changes, which switch the player between full screen and normal size. Pause, stop
 * and destroy each stop playback, and each stop reports the time spent since the last start or
 * view creation.
 */
package com.zalvarel.goonj.refactor.screens.fragments.category.live;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvarel.goonj.analytics.ReportEvent;
import com.zalvarel.goonj.exo.ExoPlayerManager;
import com.zalvarel.goonj.models.Channel;
import com.zalvarel.goonj.models.TabsModel;
import com.zalvarel.goonj.refactor.commons.views.BaseFragment;
import com.zalvarel.goonj.refactor.navigator.ScreenNavigator;
import com.zalvarel.goonj.refactor.screens.fragments.category.CategoryFragment;
import com.zalvarel.goonj.refactor.screens.fragments.masterfeed.MasterFeedFragment;
import com.zalvarel.goonj.refactor.screens.welcome.WelcomeActivity;
import com.zalvarel.goonj.refactor.utils.Logger;

public class LiveFragment extends BaseFragment implements MasterFeedFragment.ConfigChangeListener {

    private LiveViewImpl mImpl;
    private ScreenNavigator mScreenNav;
    private TabsModel mTab;


    public static LiveFragment newInstance(Bundle data){
        LiveFragment fragment = new LiveFragment();
        // Without data no arguments are set, but onViewCreated reads the tab from them, so callers
        // must pass a bundle holding ARGS_TAB.
        if(data!=null) fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mImpl = getCompositionRoot().getViewFactory().getLiveViewImpl(container);
        mScreenNav = getCompositionRoot().getScreensNavigator();
        return mImpl.getRootView();
    }



    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTab = (TabsModel) getArguments().getSerializable(CategoryFragment.ARGS_TAB);

        new Logger().printConsoleLog("--- onViewCreated");
        // Playback starts here even for a tab that is not yet visible.
        mImpl.onPageLoaded();
        playChannel(mTab);
        // Start of the time-spent window that onStop reports; onStart opens it again after a stop.
        timeStart = System.currentTimeMillis();

        // A tab created while hidden stops the player it just started, and setUserVisibleHint
        // resumes it when the tab is shown.
        if (!getUserVisibleHint()) ExoPlayerManager.getDefault(getContext()).stop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        new Logger().printConsoleLog("--- setUserVisibleHint - " + isVisibleToUser);
        // Showing the tab resumes playback and subscribes to orientation changes through the
        // parent. Hiding it stops playback and clears that subscription, so a hidden tab does not
        // react to rotation.
        if(isVisibleToUser == true) {
            ExoPlayerManager.getDefault(getContext()).resume();
            if(getParentFragment() != null)
                ((MasterFeedFragment)getParentFragment()).setConfigChangeListener(this);
            else
                // the parent may not be attached yet, so retry later
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The parent is checked again after the 2000 ms delay, and if it is still
                        // missing no listener is registered.
                        if(getParentFragment() != null)
                            ((MasterFeedFragment)getParentFragment()).setConfigChangeListener(LiveFragment.this);
                    }
                },2000);

        }else {
            ExoPlayerManager.getDefault(getContext()).stop();
            if(getParentFragment() != null)
                ((MasterFeedFragment)getParentFragment()).setConfigChangeListener(null);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Reopens the time-spent window each time the fragment starts, so a later onStop measures
        // only this period.
        timeStart = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();

        new Logger().printConsoleLog("--- onResume");
    }

    private void playChannel(TabsModel tab){
        Channel channel = new Channel();
        // The channel gets a fixed id, while its name and stream link come from the tab. The view
        // later rewrites the link into the playback URL.
        channel.setId("Aux8Gle");
        channel.setName(tab.getTabName());
        channel.setHlsLink(tab.getUrl());
        mImpl.playChannel(channel,tab);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops the shared player and drops the activity's configuration
        // callback. Stop and destroy repeat the same two steps.
        ExoPlayerManager.getDefault(getContext()).stop();
        if (getActivity() != null) {
            ((WelcomeActivity) getActivity()).setOnConfigurationChanged(null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ExoPlayerManager.getDefault(getContext()).stop();
        if (getActivity() != null) {
            ((WelcomeActivity) getActivity()).setOnConfigurationChanged(null);
        }
        timeEnd = System.currentTimeMillis();
        // The window runs from timeStart to timeEnd in epoch milliseconds, so 1000 to 61000 spans
        // one minute. Tabs without a slug report nothing.
        if(mTab.getSlug() != null)
        ReportEvent.getInstance(getContext()).timeSpent(mTab.getSlug(),timeStart,timeEnd);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ExoPlayerManager.getDefault(getContext()).stop();
        if (getActivity() != null) {
            ((WelcomeActivity) getActivity()).setOnConfigurationChanged(null);
        }
    }

    @Override
    public void onConfigChanged(Configuration newConfig) {
        new Logger().printConsoleLog("-Config-");
        boolean fullScreen;
        // Only landscape counts as full screen; portrait and undefined orientations return to
        // normal size.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) fullScreen = true;
        else fullScreen = false;
        // Without a player view nothing is resized. Otherwise both the parent and this view are
        // told, so the surrounding feed and the player switch together.
        if(ExoPlayerManager.getDefault(getContext()).getPlayerView() != null) {
            ((MasterFeedFragment)getParentFragment()).onConfigChanged(fullScreen);
            mImpl.setFullScreen(fullScreen);
        }
    }


    /**
     * Set in onViewCreated and onStart, and read in onStop.
     */
    long timeStart;
    long timeEnd;
}
