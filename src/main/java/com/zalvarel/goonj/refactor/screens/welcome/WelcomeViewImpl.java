/*
 * Builds the welcome screen from a layout that holds a bottom menu grid and a frame for hosting
 * fragments. bindBottomMenu has to run before any click or changeMenu call, because it creates the
 * adapter that changeMenu reads and registers this view as the grid's click handler. A tap becomes
 * a Bundle, which gets a "menu" entry only for position 1, and goes to changeMenu. changeMenu
 * moves the active flag from the stored index to the tapped one, tells each listener, redraws the
 * grid and then stores the new index.
 */
package com.zalvarel.goonj.refactor.screens.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.zalvarel.goonj.R;
import com.zalvarel.goonj.adapters.BottomMenuAdapter;
import com.zalvarel.goonj.models.BottomMenu;
import com.zalvarel.goonj.refactor.commons.obervables.BaseObservableView;
import com.zalvarel.goonj.refactor.fragmenthelper.FragmentWrapper;

import java.util.List;

public class WelcomeViewImpl extends BaseObservableView<WelcomeView.Listener> implements WelcomeView, FragmentWrapper,
        AdapterView.OnItemClickListener{

    /**
     * changeMenu deactivates the item at this index first, so it has to be a valid adapter
     * position once the menu is bound.
     */
    private Integer mCurrentMenuSelected = 0;
    private GridView              bottomMenu;
    private FrameLayout           mFrameLayout;
    private BottomMenuAdapter     mBottomMenuAdapter;

    public WelcomeViewImpl(LayoutInflater inflater, ViewGroup parent, Integer menuSelected) {
        setRootView(inflater.inflate(R.layout.activity_welcome, parent, false));

        bottomMenu        = findViewById(R.id.bottomMenuGrid);
        mFrameLayout      = findViewById(R.id.content_frame);
        mCurrentMenuSelected = menuSelected;
    }

    @Override
    public void bindBottomMenu(List<BottomMenu> menus) {
        mBottomMenuAdapter = new BottomMenuAdapter(getContext(), menus);
        bottomMenu.setAdapter(mBottomMenuAdapter);
        bottomMenu.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Bundle extraargs = new Bundle();
        if(position == 1){
            extraargs.putString("menu", "comedy");
        }

        changeMenu(position, extraargs);
    }

    public Integer getCurrentMenuSelected() {
        return mCurrentMenuSelected;
    }

    /**
     * Switches the active bottom menu item and notifies the listeners.
     *
     * @param index position of the menu item to activate
     * @param extraargs if we want to pass extra values to fragment initialization we use extraargs
     */
    public void changeMenu(int index, Bundle extraargs) {

        ((BottomMenu) bottomMenu.getAdapter().getItem(mCurrentMenuSelected)).setActive(false);
        ((BottomMenu) bottomMenu.getAdapter().getItem(index)).setActive(true);


        // Listeners run before the stored index is updated, so getCurrentMenuSelected still
        // returns the previous item inside the callback.
        for (WelcomeView.Listener listener: getListeners()){
            listener.onBottomMenuClicked(index, (BottomMenu) bottomMenu.getAdapter().getItem(index), extraargs);
        }
        // Redraws the grid so that both changed active flags show.
        mBottomMenuAdapter.notifyDataSetChanged();

        mCurrentMenuSelected = index;
    }

    @Override
    public FrameLayout getFragmentFrame() {
        return mFrameLayout;
    }

    public GridView getBottomMenu() {
        return bottomMenu;
    }
}
