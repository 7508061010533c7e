/*
 * Shows topic titles as tappable labels in a RecyclerView. Tapping a label opens
 * SearchResultActivity with TYPE "Topic", the topic title and the tab given to the constructor.
 * Every label gets the text_selected background; there is no per-item selected state.
 */
package com.zalvarel.goonj.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvarel.goonj.R;
import com.zalvarel.goonj.activities.SearchResultActivity;
import com.zalvarel.goonj.models.Model;

import java.util.ArrayList;

public class TopicsCarouselListAdapter extends RecyclerView.Adapter<TopicsCarouselListAdapter.MyViewHolder> {

    private ArrayList<Model> list;
    private Context context;
    /**
     * Passed unchanged as the "tab" extra on every tap.
     */
    private String tab;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView topicname;
        public LinearLayout topicbox;

        public MyViewHolder(View view) {
            super(view);
            topicname = view.findViewById(R.id.item);
            topicbox = view.findViewById(R.id.topicLayout);
        }
    }

    public TopicsCarouselListAdapter(ArrayList<Model> list, Context context, String tab) {
        this.list = list;
        this.context = context;
        this.tab = tab;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Single view type, inflated with no parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.topics_single_item, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        holder.topicname.setText(list.get(position).getTitle());
        holder.topicname.setBackgroundResource(R.drawable.text_selected);

        // The listener captures the position this bind received. If items move without a rebind,
        // it still reads the title at that original index.
        holder.topicbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, SearchResultActivity.class);
                i.putExtra("tab", tab);
                i.putExtra("TYPE", "Topic");
                i.putExtra("TOPIC_NAME",list.get(position).getTitle());
                context.startActivity(i);
            }
        });
    }

    /**
     * One label per Model in the list.
     */
    @Override
    public int getItemCount() {
        return list.size();
    }
}
