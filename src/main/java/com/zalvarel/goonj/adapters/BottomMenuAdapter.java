/*
 * Adapts a list of BottomMenu items to views for a list widget. getView reuses the recycled view
 * when one is given, else inflates bottom_menu_item, then fills its icon and title from the item
 * at that position. The list is held by reference, so flipping an item's active flag changes its
 * icon only after the widget redraws its rows.
 */
package com.zalvarel.goonj.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvarel.goonj.R;
import com.zalvarel.goonj.models.BottomMenu;

import java.util.List;

/**
 * The Welcome screen's bottom menu: each item shows its title and its on or off icon.
 */
public class BottomMenuAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<BottomMenu> mMenus;

    public BottomMenuAdapter(Context context, List<BottomMenu> menus) {
        mContext = context;
        mMenus = menus;
    }

    @Override
    public int getCount() {
        return mMenus.size();
    }

    @Override
    public Object getItem(int position) {
        return mMenus.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever items are added or
        // removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is taken as it is; both the icon and the title are set again below, so
        // nothing from the row it showed before remains.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.bottom_menu_item, parent, false);
        BottomMenu menu = mMenus.get(position);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(menu.getIcon());
        ((TextView) view.findViewById(R.id.title)).setText(menu.getTitle());
        return view;
    }
}
