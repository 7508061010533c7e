/*
 * Lists packages as radio rows, each with a name and a description. Checking a radio moves the
 * selected flag from the previous package to the tapped one, updates the index that getSelection
 * returns, and redraws the list.
 */
package com.zalvarel.goonj.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalvarel.goonj.R;

import java.util.List;

public class PackageDisplayAdapter extends BaseAdapter {

    private List<com.zalvarel.goonj.models.Package> mList;
    private Context mContext;
    /**
     * Index of the package last drawn as selected or last tapped; it is 0 until a row says
     * otherwise.
     */
    private int selection;

    public PackageDisplayAdapter(List<com.zalvarel.goonj.models.Package> list, Context context) {
        this.mList = list;
        this.mContext = context;
        this.selection = 0;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a new row on each call. The listener is attached after setChecked, so setting the
     * starting state does not fire it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.package_radio_layout, parent, false);
        RadioButton radioButton = view.findViewById(R.id.radio);
        TextView packageName = view.findViewById(R.id.packageName);
        TextView desc = view.findViewById(R.id.desc);

        packageName.setText(mList.get(position).getName());
        desc.setText(mList.get(position).getDesc());
        if(mList.get(position).isSelected()) {
            selection = position;
            radioButton.setChecked(true);
        } else {
            radioButton.setChecked(false);
        }

        // Example: selection is 0 and row 2 is checked. Package 0 is unflagged, selection becomes
        // 2 and package 2 is flagged. The redraw then unchecks row 0.
        radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                mList.get(selection).setSelected(false);
                selection = position;
                mList.get(position).setSelected(true);
                notifyDataSetChanged();
            }
        });
        return view;
    }

    public int getSelection(){
        return selection;
    }
}
