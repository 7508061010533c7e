/*
 * Builds each screen's MVC view from one shared LayoutInflater. It passes the caller's parent
 * ViewGroup and any screen-specific argument straight to the view constructor. Every getter
 * returns a new view on each call, and the factory keeps no state besides the inflater, so nothing
 * is cached or reused. Callers choose the parent, and the view inflates its own layout against it.
 */
package com.zalvarel.goonj.refactor.commons;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.zalvarel.goonj.models.Video;
import com.zalvarel.goonj.refactor.navigator.ScreenNavigator;
import com.zalvarel.goonj.refactor.screens.fragments.category.CategoryView;
import com.zalvarel.goonj.refactor.screens.fragments.category.CategoryViewImpl;
import com.zalvarel.goonj.refactor.screens.fragments.category.live.LiveViewImpl;
import com.zalvarel.goonj.refactor.screens.fragments.channels.ChannelsView;
import com.zalvarel.goonj.refactor.screens.fragments.channels.ChannelsViewImpl;
import com.zalvarel.goonj.refactor.screens.fragments.comedy.ComedyView;
import com.zalvarel.goonj.refactor.screens.fragments.comedy.ComedyViewImpl;
import com.zalvarel.goonj.refactor.screens.fragments.episodes.EpisodeView;
import com.zalvarel.goonj.refactor.screens.fragments.episodes.EpisodeViewImpl;
import com.zalvarel.goonj.refactor.screens.fragments.masterfeed.MasterFeedViewImpl;
import com.zalvarel.goonj.refactor.screens.fragments.search.Search;
import com.zalvarel.goonj.refactor.screens.fragments.search.SearchViewImpl;
import com.zalvarel.goonj.refactor.screens.splash.SplashView;
import com.zalvarel.goonj.refactor.screens.splash.SplashViewImpl;
import com.zalvarel.goonj.refactor.screens.videoscreen.MyVideoView;
import com.zalvarel.goonj.refactor.screens.videoscreen.VideoViewImpl;
import com.zalvarel.goonj.refactor.screens.welcome.WelcomeViewImpl;

import java.util.List;

public class ViewFactory {

    /**
     * Shared by every view built here, so the context and theme behind this inflater apply to all
     * of them.
     */
    private final LayoutInflater mLayoutInflater;

    public ViewFactory(LayoutInflater layoutInflater) {
        mLayoutInflater = layoutInflater;
    }

    /**
     * menuSelected is passed to the view unchanged.
     */
    public WelcomeViewImpl getWelcomeViewImpl(ViewGroup parent, Integer menuSelected) {
        return new WelcomeViewImpl(mLayoutInflater, parent, menuSelected);
    }

    /**
     * The only getter that hands a FragmentManager to its view, passed as given.
     */
    public MasterFeedViewImpl getMasterFeedImpl(ViewGroup parent, FragmentManager fragmentManager) {
        return new MasterFeedViewImpl(mLayoutInflater, parent, fragmentManager);
    }

    /**
     * tileStyle goes to the view as given; nothing here checks it for null or empty.
     */
    public CategoryView getCategoryViewImpl(ViewGroup parent, String tileStyle) {
        return new CategoryViewImpl(mLayoutInflater, parent, tileStyle);
    }

    /**
     * Like the category getter, it forwards tileStyle untouched and uses a different view class.
     */
    public EpisodeView getEpisodeViewImpl(ViewGroup parent, String tileStyle) {
        return new EpisodeViewImpl(mLayoutInflater, parent, tileStyle);
    }

    /**
     * The live, welcome and master feed getters return concrete Impl types, while the rest return
     * their view interface.
     */
    public LiveViewImpl getLiveViewImpl(ViewGroup parent) {
        return new LiveViewImpl(mLayoutInflater, parent);
    }

    public SplashView getSplashViewImpl(ViewGroup parent) {
        return new SplashViewImpl(mLayoutInflater, parent);
    }

    public ChannelsView getChannelsImpl(ViewGroup parent) {
        return new ChannelsViewImpl(mLayoutInflater, parent);
    }

    public ComedyView getComedyImpl(ViewGroup parent) {
        return new ComedyViewImpl(mLayoutInflater, parent);
    }

    /**
     * videoList is passed to the view as the same reference; no copy is made here.
     */
    public MyVideoView getVideoViewImpl(ViewGroup parent, List<Video> videoList) {
        return new VideoViewImpl(mLayoutInflater, parent, videoList);
    }

    /**
     * The only getter that passes a ScreenNavigator, which is handed over exactly as the caller
     * gave it.
     */
    public Search getSearchViewImpl(ViewGroup parent, ScreenNavigator screenNavigator) {
        return new SearchViewImpl(mLayoutInflater, parent, screenNavigator);
    }

}
