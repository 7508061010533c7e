/*
 * Binds a list of Episode items to RecyclerView rows. onCreateViewHolder inflates episode_item,
 * the holder caches its thumbnail and title views once, and onBindViewHolder fills them for a
 * position. It also sets a click handler that passes that row's episode to the listener given at
 * construction. Images load through Picasso, and a failed load shows no_image_found.
 */
package com.zalvarel.goonj.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zalvarel.goonj.R;
import com.zalvarel.goonj.models.Episode;

import java.util.List;

/**
 * The episodes of a show, each with its image and name; a tap hands the episode to the listener.
 */
public class EpisodesHorizontalAdapter extends RecyclerView.Adapter<EpisodesHorizontalAdapter.EpisodeViewHolder> {

    public interface HorizontalEpisodeClickListener {
        void onEpisodeClick(Episode episode);
    }

    private final List<Episode> mEpisodes;
    private final HorizontalEpisodeClickListener mListener;

    public EpisodesHorizontalAdapter(List<Episode> episodes, HorizontalEpisodeClickListener listener) {
        mEpisodes = episodes;
        mListener = listener;
    }

    @NonNull
    @Override
    public EpisodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EpisodeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.episode_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EpisodeViewHolder holder, int position) {
        Episode episode = mEpisodes.get(position);
        holder.title.setText(episode.getName());
        // Picasso loads in the background; a new request into the same ImageView replaces the
        // earlier one, so a reused row does not end up showing the image of the episode bound
        // before.
        Picasso.get().load(episode.getImageUrl()).error(R.drawable.no_image_found).into(holder.thumbnail);
        // Each bind sets a fresh lambda holding the episode bound now, so a reused holder reports
        // its current episode.
        holder.itemView.setOnClickListener(v -> mListener.onEpisodeClick(episode));
    }

    @Override
    public int getItemCount() {
        return mEpisodes.size();
    }

    static class EpisodeViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnail;
        private final TextView title;

        EpisodeViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            title = view.findViewById(R.id.title);
        }
    }
}
