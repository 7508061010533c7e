/*
 * Shows a tabbed pager of category screens. onCreateView takes the view and navigator from the
 * composition root, then onViewCreated reads the "menu" argument (default "news"). init turns the
 * matching JSON tab list into LiveFragment or CategoryFragment pages, binds them to the view and
 * can jump to the TAB_INDEX page. init uses mMasterView, so it must run after onCreateView. While
 * resumed, the fragment forwards search clicks to the navigator, and it passes orientation changes
 * to the view and an optional ConfigChangeListener.
 */
package com.zalvarel.goonj.refactor.screens.fragments.masterfeed;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvarel.goonj.models.TabsModel;
import com.zalvarel.goonj.refactor.commons.views.BaseFragment;
import com.zalvarel.goonj.refactor.navigator.ScreenNavigator;
import com.zalvarel.goonj.refactor.screens.fragments.category.CategoryFragment;
import com.zalvarel.goonj.refactor.screens.fragments.category.live.LiveFragment;
import com.zalvarel.goonj.refactor.utils.Logger;
import com.zalvarel.goonj.utility.Constants;
import com.zalvarel.goonj.utility.JSONParser;

import java.util.ArrayList;
import java.util.List;

public class MasterFeedFragment extends BaseFragment implements MasterFeedView.Listener {

    /**
     * Argument key; when present, init switches the pager to this page index once the pages are
     * bound.
     */
    public static final String TAB_INDEX = "tabIndex";
    private MasterFeedViewImpl mMasterView;
    private ScreenNavigator mNavigator;
    private ConfigChangeListener mConfigChangeListener;

    /**
     * A null bundle leaves the arguments unset, so init falls back to the "news" menu and does not
     * force a tab.
     */
    public static MasterFeedFragment newInstance(Bundle bundle) {
        MasterFeedFragment fragment = new MasterFeedFragment();
        if (bundle != null)
            fragment.setArguments(bundle);
        return fragment;
    }

    public void setConfigChangeListener(ConfigChangeListener listener) {
        mConfigChangeListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives activity recreation, so mConfigChangeListener and the arguments
        // stay as they were across rotations.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view gets the child fragment manager, so the pager's pages are nested in this
        // fragment and not in the activity.
        mMasterView = getCompositionRoot().getViewFactory().getMasterFeedImpl(container, getChildFragmentManager());
        mNavigator = getCompositionRoot().getScreensNavigator();
        return mMasterView.getRootView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // For example, arguments holding "menu" = "comedy" give the comedy tab list, while no
        // arguments give "news", which takes the default branch.
        init(getArguments() != null && getArguments().containsKey("menu") ? getArguments().getString("menu") : "news");
    }

    private void init(String menu) {
        List<BaseFragment> categories = new ArrayList<>();
        List<TabsModel> tabList = new ArrayList<>();

        // A null menu leaves tabList empty, so the pager is bound with no pages.
        if (menu != null) {
            // Any menu other than "comedy", including the "news" default, loads the general
            // categories list.
            switch (menu) {
                case "comedy": {
                    tabList.addAll(JSONParser.getTabsList(Constants.COMEDY_CATEGORIES_STRING_JSON));
                }
                break;

                default: {
                    tabList.addAll(JSONParser.getTabsList(Constants.CATEGORIES_STRING_JSON));
                }
            }
        }

        for (TabsModel tab : tabList) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(CategoryFragment.ARGS_TAB, tab);
            // A tab whose category is "live" becomes a LiveFragment and the rest become
            // CategoryFragments; each carries its tab under ARGS_TAB, which the pager adapter
            // reads back for the page title.
            if (tab.getCategory().equals("live")) {
                categories.add(LiveFragment.newInstance(bundle));
            } else {
                categories.add(CategoryFragment.newInstance(bundle));
            }
        }

        mMasterView.bindViewPager(categories, menu);
        // This runs after bindViewPager so the adapter already exists when the current item is
        // set.
        if (getArguments() != null && getArguments().containsKey(TAB_INDEX)) {
            updateTab(getArguments().getInt(TAB_INDEX));
        }
    }

    /**
     * Public so a host can switch pages later; it needs mMasterView, so it only works after
     * onCreateView.
     */
    public void updateTab(int index) {
        mMasterView.changeTabForcefully(index);
    }

    /**
     * No action is taken on page selection here.
     */
    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onSearchClicked() {
        mNavigator.toSearchFragment(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is attached in onResume and removed in onStop, so search taps reach the
        // navigator only in that window.
        mMasterView.registerListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mMasterView.unregisterListener(this);
    }

    /**
     * Lets a caller set the top bar visibility directly, without going through
     * mConfigChangeListener.
     */
    public void onConfigChanged(boolean isLandscape) {
        mMasterView.onConfigChanged(isLandscape);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The view update and the listener call happen together, so with no listener set the top
        // bar is left as it is.
        if(mConfigChangeListener != null) {
            new Logger().printConsoleLog("-onConfigurationChanged-");
            // Any orientation other than landscape, including undefined, counts as not landscape
            // and shows the top bar.
            boolean isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
            mMasterView.onConfigChanged(isLandscape);
            mConfigChangeListener.onConfigChanged(newConfig);
        }
    }

    /**
     * Callback that lets the host react to a configuration change; it receives the full
     * Configuration and not just the orientation flag.
     */
    public interface ConfigChangeListener {
        void onConfigChanged(Configuration configuration);
    }
}
