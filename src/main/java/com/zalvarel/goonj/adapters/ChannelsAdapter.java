/*
 * Shows channels as round thumbnails and greys out any channel the user's subscription does not
 * allow. For each row, Channel.isAllowed receives the package id that GoonjPrefs stores for
 * ChannelsFragment.SLUG. An allowed channel that is not playing gets a gradient overlay. Rows are
 * recycled through a LiveViewHolder kept in the view's tag.
 */
package com.zalvarel.goonj.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalvarel.goonj.R;
import com.zalvarel.goonj.models.Channel;
import com.zalvarel.goonj.refactor.screens.fragments.channels.ChannelsFragment;
import com.zalvarel.goonj.storage.GoonjPrefs;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ChannelsAdapter extends BaseAdapter {

    private Context context;
    private List<Channel> list;
    /**
     * Preferences helper, created once in the constructor and read on every getView call.
     */
    private GoonjPrefs mPrefs;

    public ChannelsAdapter(Context context, List<Channel> list) {
        this.context = context;
        this.list = list;
        mPrefs = new GoonjPrefs(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Returns null only when the list is empty; otherwise returns the channel at the position.
     */
    @Override
    public Object getItem(int position) {
        if(list.size() > 0)
            return list.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The first time a row is used it is inflated and its holder is stored as the tag. Later
        // calls read the holder back instead of running findViewById again.
        LiveViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.new_live_layout, parent, false);
            holder = new LiveViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (LiveViewHolder) convertView.getTag();
        }

        Channel channel = (Channel) getItem(position);
        Picasso.get().load(channel.getThumbnail()).into(holder.thumbnail);

        // Both branches set the colour filter and the gradient, because a recycled row may still
        // show the other case. Clearing the filter here stops an earlier grey tint from staying on
        // an allowed channel.
        if(channel.isAllowed(mPrefs.getSubscribedPackageId(ChannelsFragment.SLUG))) {
            holder.thumbnail.setColorFilter(null);
            // The gradient is hidden only for a channel whose status is STATUS_PLAYING.
            if(channel.getStatus() == Channel.Status.STATUS_PLAYING) {
                holder.gradientView.setVisibility(View.GONE);
            }
            else {
                holder.gradientView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.gradientView.setVisibility(View.GONE);
            holder.thumbnail.setColorFilter(context.getResources().getColor(R.color.grayed_out));
        }
        return convertView;
    }

    /**
     * Holds the thumbnail and the gradient overlay of one row.
     */
    public class LiveViewHolder {
        private CircleImageView thumbnail;
        private View gradientView;

        LiveViewHolder(View view) {
            thumbnail = view.findViewById(R.id.thumb);
            gradientView = view.findViewById(R.id.gradientView);
        }
    }
}
