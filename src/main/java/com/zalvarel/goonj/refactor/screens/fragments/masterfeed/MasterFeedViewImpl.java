/*
 * Inflates the fragment_feed layout and holds its pager, tab strip, search icon and top bar.
 * bindViewPager sets the tab mode from the menu and links the tabs to the pager. It then installs
 * an adapter over the given fragments through the child fragment manager and registers this object
 * for page changes and search clicks. Those events go out to every registered Listener.
 * onConfigChanged hides the top bar in landscape, and changeTabForcefully moves the pager
 * directly.
 */
package com.zalvarel.goonj.refactor.screens.fragments.masterfeed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalvarel.goonj.R;
import com.zalvarel.goonj.models.TabsModel;
import com.zalvarel.goonj.refactor.commons.obervables.BaseObservableView;
import com.zalvarel.goonj.refactor.commons.views.BaseFragment;
import com.zalvarel.goonj.refactor.screens.fragments.category.CategoryFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class MasterFeedViewImpl extends BaseObservableView<MasterFeedView.Listener> implements MasterFeedView, ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager mViewPager;
    private TabLayout mTabsLayout;
    private FrameLayout mTopBar;
    private ImageView mSearch;
    /**
     * The hosting fragment's child manager; the adapter uses it, so the pages belong to that
     * fragment.
     */
    private FragmentManager mChildFragmentManager;

    public MasterFeedViewImpl(LayoutInflater inflater, ViewGroup container, FragmentManager fragmentManager) {
        mChildFragmentManager = fragmentManager;

        setRootView(inflater.inflate(R.layout.fragment_feed, container, false));

        mViewPager = findViewById(R.id.viewpager);
        mTabsLayout = findViewById(R.id.tabLayout);
        mSearch = findViewById(R.id.search);
        mTopBar = findViewById(R.id.topBar);
    }

    private ViewPager getViewPager() {
        return mViewPager;
    }

    @Override
    public void bindViewPager(List<BaseFragment> fragmentList, String menu) {
        // "comedy" gets fixed tabs that share the width; any other menu, or null, gets scrollable
        // tabs.
        if (menu != null && menu.equals("comedy"))
            mTabsLayout.setTabMode(TabLayout.MODE_FIXED);
        else
            mTabsLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // TabLayout watches the pager for adapter changes, so its tabs fill in from the adapter
        // set on the next line.
        mTabsLayout.setupWithViewPager(getViewPager());
        getViewPager().setAdapter(new PagerAdapter(mChildFragmentManager, fragmentList));
        // The listener is added, not replaced, on each call to this method.
        getViewPager().addOnPageChangeListener(this);

        mSearch.setOnClickListener(this);
    }

    /**
     * Holds the caller's list directly; getItem returns those prebuilt instances by position, and
     * getCount is the list size.
     */
    class PagerAdapter extends FragmentPagerAdapter {

        private List<BaseFragment> categoryFragments;

        PagerAdapter(@NonNull FragmentManager fm, @NonNull List<BaseFragment> categories) {
            super(fm);
            categoryFragments = categories;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return categoryFragments.get(position);
        }

        @Override
        public int getCount() {
            return categoryFragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Pages without ARGS_TAB get an empty title; pages built by MasterFeedFragment.init
            // carry it, so their title is the tab name.
            CharSequence tabName = "";
            BaseFragment fragment = categoryFragments.get(position);
            Bundle args = fragment.getArguments();
            if (args != null && args.containsKey(CategoryFragment.ARGS_TAB)) {
                TabsModel tab = (TabsModel) args.getSerializable(CategoryFragment.ARGS_TAB);
                tabName = tab.getTabName();
            }
            return tabName;
        }
    }

    /**
     * Only landscape hides the top bar, leaving the pager more height, and only the landscape
     * branch logs.
     */
    void onConfigChanged(boolean isLandscape) {
        if (isLandscape) {
            getLogger().printConsoleLog("-- onConfigChanged -- "+isLandscape);
            mTopBar.setVisibility(View.GONE);
        }else{
            mTopBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Every registered listener receives the newly selected position.
        for (Listener listener : getListeners()) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // Only the search icon triggers onSearchClicked; clicks from any other view are ignored.
        if (v == mSearch)
            for (Listener listener : getListeners()) {
                listener.onSearchClicked();
            }
    }

    public void changeTabForcefully(int index) {
        // ViewPager clamps the index to the page range and ignores it when there is no adapter or
        // no pages; for example, 9 with 5 pages selects page 4.
        getViewPager().setCurrentItem(index);
    }
}
