/*
 * Feeds a RecyclerView with anchor tiles, each showing a name and a round thumbnail. An entry
 * whose id equals CategoryFragment.HARDCODED_ANCHOR_ID is drawn as a follow-more tile: tapping it
 * reports the click and posts an "add_more" MessageEvents on the default EventBus. Every other
 * tile loads its picture with Picasso. Tapping one reports a carousel click and opens
 * SearchResultActivity with the anchor's name, the tab and an icon thumbnail from
 * Constants.ThumbnailManager. The list is held by reference, so the caller changes it and then
 * notifies the adapter.
 */
package com.zalvarel.goonj.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvarel.goonj.R;
import com.zalvarel.goonj.activities.SearchResultActivity;
import com.zalvarel.goonj.analytics.ReportEvent;
import com.zalvarel.goonj.models.Anchor;
import com.zalvarel.goonj.models.MessageEvents;
import com.zalvarel.goonj.refactor.screens.fragments.category.CategoryFragment;
import com.zalvarel.goonj.utility.Constants;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AnchorsCarouselListAdapter extends RecyclerView.Adapter<AnchorsCarouselListAdapter.MyViewHolder> {

    private List<Anchor> list;
    private Context context;
    /**
     * Analytics label passed to carouselClick each time a normal tile is tapped.
     */
    private String reportingEvent;
    /**
     * Passed unchanged as the "tab" extra when SearchResultActivity is opened.
     */
    private String tab;
    
    /**
     * Holds the name text, the round thumbnail, its spinner and the clickable box of one tile.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView guest;
        public CircleImageView thumbnail;
        public ProgressBar smallPb;
        LinearLayout anchorbox;

        public MyViewHolder(View view) {
            super(view);
            guest = view.findViewById(R.id.guestName);
            thumbnail = view.findViewById(R.id.hostThumb);
            smallPb = view.findViewById(R.id.hostSmallPb);
            anchorbox = view.findViewById(R.id.anchor_layout);
        }
    }

    public AnchorsCarouselListAdapter(List<Anchor> list, Context context, String reportingEvent, String tab) {
        this.list = list;
        this.context = context;
        this.reportingEvent = reportingEvent;
        this.tab = tab;
    }

    /**
     * Inflates adapter_anchor_popular with no parent. There is only one view type, so viewType is
     * not read.
     */
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_anchor_popular, null);
        return new MyViewHolder(view);
    }

    /**
     * Reads the item through holder.getAdapterPosition() instead of the position argument. Each
     * bind sets a new click listener on the box, so a recycled holder never keeps the previous
     * item's action.
     */
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        holder.guest.setText(list.get(holder.getAdapterPosition()).getName());

        // The id is null-checked first, so entries without an id take the normal anchor branch.
        // The follow-more tile uses a local drawable and loads nothing from the network. A load
        // still pending for a recycled holder is cancelled so that it cannot cover the tile.
        if(list.get(holder.getAdapterPosition()).getId()!=null&&list.get(holder.getAdapterPosition()).getId().equals(CategoryFragment.HARDCODED_ANCHOR_ID)) {
            Picasso.get().cancelRequest(holder.thumbnail);
            holder.thumbnail.setImageResource(R.drawable.followmore);
            holder.smallPb.setVisibility(View.GONE);
            holder.anchorbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(context!=null) {
                        ReportEvent.getInstance(context).myFeedFollowMoreClick();
                    }
                    EventBus.getDefault().post(new MessageEvents("add_more"));
                }
            });
        }
        else {
            // Normal tile: the spinner is hidden whether the load succeeds or fails, and a failure
            // shows the no_image_found drawable.
            Picasso.get().load(list.get(holder.getAdapterPosition()).getThumb()).into(holder.thumbnail, new Callback() {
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

            // Looks up the item at click time through getAdapterPosition, so the tap opens
            // whichever anchor is bound to this holder at that moment.
            holder.anchorbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Report Event ..
                    ReportEvent.getInstance(context).carouselClick(reportingEvent);

                    // TYPE is set to "Anchor", and the name and picture go under anchor-specific
                    // keys. The program and topic carousels send their own TYPE values and keys to
                    // the same activity.
                    Intent intent = new Intent(context, SearchResultActivity.class);
                    intent.putExtra("tab", tab);
                    intent.putExtra("TYPE", "Anchor");
                    intent.putExtra("ANCHOR_NAME",list.get(holder.getAdapterPosition()).getName());
                    // The picture extra is built from the anchor's name with the argument 1. It
                    // does not reuse the thumb URL loaded into the tile.
                    intent.putExtra("ANCHOR_PICTURE", Constants.ThumbnailManager.getIconThumbs(list.get(holder.getAdapterPosition()).getName(), 1));
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * One tile per list entry, counting the follow-more entry when the list has one.
     */
    @Override
    public int getItemCount() {
        return list.size();
    }
}
