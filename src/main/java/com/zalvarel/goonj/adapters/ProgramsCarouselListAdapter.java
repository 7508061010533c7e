/*
 * Feeds a RecyclerView with program tiles, each showing a name and a round thumbnail. An entry
 * whose id equals CategoryFragment.HARDCODED_ANCHOR_ID becomes a follow-more tile: tapping it
 * reports the click and posts an "add_more" MessageEvents on the default EventBus. Every other
 * tile loads its picture with Picasso. Tapping one reports a carousel click and opens
 * SearchResultActivity in program form, with the tab and the program's name and icon. The list is
 * held by reference, so the caller changes it and then notifies the adapter.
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
import com.zalvarel.goonj.models.MessageEvents;
import com.zalvarel.goonj.models.Program;
import com.zalvarel.goonj.refactor.screens.fragments.category.CategoryFragment;
import com.zalvarel.goonj.utility.Constants;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ProgramsCarouselListAdapter extends RecyclerView.Adapter<ProgramsCarouselListAdapter.MyViewHolder> {

    private List<Program> list;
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
     * Holds the name text, the round thumbnail, its spinner and the clickable box of one program
     * tile.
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

    public ProgramsCarouselListAdapter(List<Program> list, Context context, String reportingEvent, String tab) {
        this.list = list;
        this.context = context;
        this.reportingEvent = reportingEvent;
        this.tab = tab;
    }

    /**
     * Reuses the adapter_anchor_popular layout with no parent. There is only one view type, so
     * viewType is not read.
     */
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_anchor_popular, null);
        return new MyViewHolder(view);
    }

    /**
     * Reads the item through holder.getAdapterPosition() instead of the position argument. Each
     * bind replaces the box's click listener, so a recycled holder never keeps the previous item's
     * action.
     */
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        holder.guest.setText(list.get(holder.getAdapterPosition()).getName());

        // The id is null-checked first, so programs without an id take the normal branch. The
        // follow-more tile shows a local drawable and loads no image. A load still pending for a
        // recycled holder is cancelled so that it cannot cover the tile.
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
            // Normal tile: the spinner is hidden on success or failure, and a failure shows the
            // no_image_found drawable.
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

            // Looks up the program at click time through getAdapterPosition, so the tap acts on
            // whatever is bound to this holder at that moment.
            holder.anchorbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Report Event ..
                    ReportEvent.getInstance(context).carouselClick(reportingEvent);

                    // TYPE is set to "Program", and the name and picture go under PROGRAM_NAME and
                    // PROGRAM_PICTURE instead of the anchor keys.
                    Intent intent = new Intent(context, SearchResultActivity.class);
                    intent.putExtra("tab", tab);
                    intent.putExtra("TYPE", "Program");
                    intent.putExtra("PROGRAM_NAME",list.get(holder.getAdapterPosition()).getName());
                    // The picture extra is built from the program's name with the argument 2. It
                    // does not reuse the thumb URL loaded into the tile.
                    intent.putExtra("PROGRAM_PICTURE", Constants.ThumbnailManager.getIconThumbs(list.get(holder.getAdapterPosition()).getName(), 2));
                    context.startActivity(intent);
                }
            });

        }
    }

    /**
     * One tile per list entry, counting the follow-more entry when present.
     */
    @Override
    public int getItemCount() {
        return list.size();
    }
}
