/*
 * Groups three BaseAdapter classes for list-style widgets. RecentVideosAdapter turns a list of
 * videos into thumbnail rows and puts an inline banner ad wherever an item is marked as an ad
 * tile. AnchorAdapter and ProgramAdapter draw the same selectable tile for anchors and for
 * programs, and style it from each model's isSelected flag. Each adapter reads straight from the
 * list it was given, so the caller owns that list and must call notifyDataSetChanged after
 * changing it. Thumbnails load through Picasso, whose callback hides the tile's spinner when the
 * load ends and shows a fallback image on error.
 */
package com.zalvarel.goonj.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalvarel.goonj.R;
import com.zalvarel.goonj.models.Anchor;
import com.zalvarel.goonj.models.Program;
import com.zalvarel.goonj.models.Video;
import com.zalvarel.goonj.utility.Constants;
import com.zalvarel.goonj.utility.Utility;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Holds only the nested static adapter classes and has no state of its own.
 */
public class Adapters {

    // Recent videos screen adapter
    public static class RecentVideosAdapter extends BaseAdapter  {

        /**
         * Backing videos, read by index on every call; the constructor keeps the caller's
         * reference, so changes to that list show on the next redraw.
         */
        private List<Video> list;
        private Context context;

        public RecentVideosAdapter(List<Video> list, Context context){
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Picks the layout per item: an item whose tile type is the ad type gets a banner view,
         * and any other item gets a thumbnail row. A new view is inflated on every call, so an old
         * image, a hidden spinner or an ad from a recycled row never carries over.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(list.get(position).getTileType() == Video.TileType.TILE_TYPE_AD) { // Time to display ads in the list ...'
                View adItemView = LayoutInflater.from(context).inflate(R.layout.landing_page_ad_layout, parent, false);
                bindAdsView(adItemView);
                return adItemView;
            }
            View rowView = LayoutInflater.from(context).inflate(R.layout.thumbnail_layout, parent, false);
            TextView title = rowView.findViewById(R.id.title);
            TextView source = rowView.findViewById(R.id.source);
            TextView timeAgo = rowView.findViewById(R.id.timeAgo);
            ImageView thumbnail = rowView.findViewById(R.id.thumb);
            final ProgressBar smallPb = rowView.findViewById(R.id.smallPb);
            TextView viewsCount = rowView.findViewById(R.id.views);

            // The load finishes after getView returns. Either outcome hides this row's spinner,
            // and an error also replaces the thumbnail with the no_image_found drawable.
            String imgUrl = list.get(position).getThumbnail();
            Picasso.get().load(imgUrl).into(thumbnail, new Callback() {
                @Override
                public void onSuccess() { smallPb.setVisibility(View.GONE); }
                @Override
                public void onError(Exception e) {
                    thumbnail.setImageResource(R.drawable.no_image_found);
                    smallPb.setVisibility(View.GONE);
                }
            });

            title.setText(list.get(position).getTitle());
            // The count is appended as-is, so a count of 1200 shows as "Views: 1200".
            viewsCount.setText("Views: " + list.get(position).getViewsCount());
            source.setText(list.get(position).getSource());
            // The publish time is turned into relative text by Utility.getAgoTime before display.
            timeAgo.setText(Utility.getAgoTime(list.get(position).getPublishDtm()));
            return rowView;
        }

        /**
         * Builds a new banner ad view and attaches it to the row's container. The whole ad layout
         * starts hidden and becomes visible only in onAdLoaded, so a failed request leaves it
         * hidden. The loading label is hidden only on success.
         */
        private void bindAdsView(View adItemView) {

            final FrameLayout mainAdLayout = adItemView.findViewById(R.id.mainAdLayout);
            LinearLayout adContainer = adItemView.findViewById(R.id.adView);
            final TextView loadingAd = adItemView.findViewById(R.id.loadingAd);

            mainAdLayout.setVisibility(View.GONE); // Make the layout invisible

            // A new ad view is made on each call, with the large banner size and the landing-page
            // unit id from Constants. loadAd starts the request before the view is added to the
            // container.
            PublisherAdView publisherAdView = new PublisherAdView(context);
            publisherAdView.setAdSizes(AdSize.LARGE_BANNER);
            publisherAdView.setAdUnitId(Constants.LANDING_PAGE_320x100_AD_UNIT_ID);

            publisherAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    loadingAd.setVisibility(View.GONE);
                    mainAdLayout.setVisibility(View.VISIBLE); // Make the layout visible
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    mainAdLayout.setVisibility(View.GONE); // Make the layout invisible
                    super.onAdFailedToLoad(i);
                }
            });

            PublisherAdRequest adRequest  = new PublisherAdRequest.Builder()
                    .addCustomTargeting("Section", " News_ROS")
                    .build();

            publisherAdView.loadAd(adRequest);

            // Clearing the container first leaves exactly one ad view in it, even if the inflated
            // layout already held children.
            adContainer.removeAllViews();
            adContainer.addView(publisherAdView);
        }
    }

    // Adapter for showing Anchor(s)
    public static class AnchorAdapter extends BaseAdapter {

        /**
         * Used to inflate tiles and to look up the selected and unselected background drawables.
         */
        Context context;
        List<Anchor> list;
        
        /**
         * Finds the five views of one anchor tile. The holder is not stored as a tag, so the
         * lookups run again each time a tile is bound.
         */
        class MyViewHolder {
            TextView title;
            CircleImageView thumbnail;
            ProgressBar smallPb;
            ImageView checkIcon;
            View bgView;

            MyViewHolder(View view) {
                title = view.findViewById(R.id.title);
                thumbnail = view.findViewById(R.id.thumb);
                smallPb = view.findViewById(R.id.smallPb);
                checkIcon = view.findViewById(R.id.check_icon);
                bgView = view.findViewById(R.id.view);
            }
        }

        public AnchorAdapter(Context context, List<Anchor> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is supplied and otherwise inflates a tile with no parent.
         * Both branches of the selection check set the icon, the text colour and the background,
         * because a recycled tile may still carry the other state's styling.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if(convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_anchor, null);
            }

            final MyViewHolder holder = new MyViewHolder(convertView);

            String imgUrl = list.get(position).getThumb();
            Picasso.get().load(imgUrl).into(holder.thumbnail, new Callback() {
                @Override
                public void onSuccess() { holder.smallPb.setVisibility(View.GONE); }
                @Override
                public void onError(Exception e) {
                    holder.thumbnail.setImageResource(R.drawable.no_image_found);
                    holder.smallPb.setVisibility(View.GONE);
                }
            });

            holder.title.setText(list.get(position).getName());
            // The border colour is fixed and is the same for selected and unselected tiles.
            holder.thumbnail.setBorderColor(Color.parseColor("#4E555B"));
            if(list.get(position).isSelected()) {
                holder.checkIcon.setImageResource(R.drawable.ic_check_filled);
                holder.title.setTextColor(Color.WHITE);
                holder.bgView.setBackground(ContextCompat.getDrawable(context,R.drawable.anchors_bg_selected));
            } else{
                holder.checkIcon.setImageResource(R.drawable.ic_check_unfilled);
                holder.title.setTextColor(Color.GRAY);
                holder.bgView.setBackground(ContextCompat.getDrawable(context,R.drawable.anchors_bg_not_selected));
            }

            return convertView;
        }
    }

    // Adapter for showing Program(s)
    public static class ProgramAdapter extends BaseAdapter {

        /**
         * Used to inflate tiles and to look up the selection background drawables.
         */
        Context context;
        List<Program> list;

        public ProgramAdapter(Context context, List<Program> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds the same way as AnchorAdapter.getView but reads a Program. The tile is styled from
         * Program.isSelected, and both branches reset all three styled views so that recycled
         * tiles show the right state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

                if(convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.adapter_anchor, null);
                }


                final MyViewHolder holder = new MyViewHolder(convertView);

                String imgUrl = list.get(position).getThumb();
                Picasso.get().load(imgUrl).into(holder.thumbnail, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.smallPb.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        holder.thumbnail.setImageResource(R.drawable.no_image_found);
                        holder.smallPb.setVisibility(View.GONE);
                    }
                });

                holder.title.setText(list.get(position).getName());
                holder.thumbnail.setBorderColor(Color.parseColor("#4E555B"));
                if (list.get(position).isSelected()) {
                    holder.checkIcon.setImageResource(R.drawable.ic_check_filled);
                    holder.title.setTextColor(Color.WHITE);
                    holder.bgView.setBackground(ContextCompat.getDrawable(context, R.drawable.anchors_bg_selected));
                } else {
                    holder.checkIcon.setImageResource(R.drawable.ic_check_unfilled);
                    holder.title.setTextColor(Color.GRAY);
                    holder.bgView.setBackground(ContextCompat.getDrawable(context, R.drawable.anchors_bg_not_selected));
                }

                return convertView;

        }

        /**
         * Program copy of the tile holder. It uses the same ids, so it relies on the
         * adapter_anchor layout that getView inflates.
         */
        class MyViewHolder {
            TextView title;
            CircleImageView thumbnail;
            ProgressBar smallPb;
            ImageView checkIcon;
            View bgView;

            MyViewHolder(View view) {
                title = view.findViewById(R.id.title);
                thumbnail = view.findViewById(R.id.thumb);
                smallPb = view.findViewById(R.id.smallPb);
                checkIcon = view.findViewById(R.id.check_icon);
                bgView = view.findViewById(R.id.view);
            }
        }
    }
}
