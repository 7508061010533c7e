/*
 * Inflates the episode screen, shows a video's title, description and poster, and lays episodes
 * out in a two-column grid. Each bindRecyclerView call builds a new adapter whose tap handler
 * turns the Episode into an episode-type Video and passes it to every registered listener. The
 * other EpisodeView and OnItemClickListener methods have empty bodies, and getAdapter returns
 * null.
 */
package com.zalvarel.goonj.refactor.screens.fragments.episodes;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvarel.goonj.R;
import com.zalvarel.goonj.adapters.EpisodesHorizontalAdapter;
import com.zalvarel.goonj.adapters.GenericFeedAdapter;
import com.zalvarel.goonj.interfaces.OnItemClickListener;
import com.zalvarel.goonj.models.Episode;
import com.zalvarel.goonj.models.Video;
import com.zalvarel.goonj.refactor.commons.obervables.BaseObservableView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class EpisodeViewImpl extends BaseObservableView<EpisodeView.Listener>
        implements EpisodeView, OnItemClickListener {

    private TextView mTitle;
    private TextView mDesc;
    private ImageView mPoster;
    private RecyclerView mRecyclerView;
    private String tileStyle;

    public EpisodeViewImpl(LayoutInflater inflater, @Nullable ViewGroup parent, String tileStyle) {
        // The layout is inflated without attaching to parent; findViewById in init depends on this
        // root being set first.
        setRootView(inflater.inflate(R.layout.fragment_episode_layout, parent, false));
        init(tileStyle);
    }

    private void init(String tileStyle) {
        this.tileStyle = tileStyle;
        mTitle = findViewById(R.id.title);
        mDesc = findViewById(R.id.description);
        mPoster = findViewById(R.id.poster);
        mRecyclerView = findViewById(R.id.episodes);

        setRecyclerView(mRecyclerView);
    }

    private void setRecyclerView(RecyclerView recyclerView) {
        // Two columns, so six episodes fill three rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
    }

    @Override
    public void displayView(Video video) {
        mTitle.setText(video.getTitle());
        mDesc.setText(video.getDescription());
        // Picasso loads the poster asynchronously and sets it on mPoster when ready.
        Picasso.get().load(video.getPosterUrl()).into(mPoster);
    }

    @Override
    public void bindRecyclerView(List<Episode> episodes) {
        // A new adapter replaces the old one, so each call shows exactly the given list.
        EpisodesHorizontalAdapter adapter = new EpisodesHorizontalAdapter(episodes, new EpisodesHorizontalAdapter.HorizontalEpisodeClickListener() {
            @Override
            public void onEpisodeClick(Episode episode) {
                // Carries over name, id, file URL and image URL with category "comedy"; stream key
                // and file type are not copied.
                Video video = new Video();
                    video.setTileType(Video.TileType.TILE_TYPE_EPISODE);
                    video.setTitle(episode.getName());
                    video.setId(episode.getId());
                    video.setVideoUrl(episode.getFileUrl());
                    video.setCategory("comedy");
                    video.setThumbnail(episode.getImageUrl());

                // With no registered listener, for example while EpisodeFragment is stopped, a tap
                // has no effect.
                for (Listener listener : getListeners()) {
                    listener.onItemSelected(video);
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(Video item) {
    }

    @Override
    public void hideNoContentTxt() {
    }

    @Override
    public void showNoContentTxt() {
    }

    @Override
    public GenericFeedAdapter getAdapter() {
        // The grid uses EpisodesHorizontalAdapter rather than a GenericFeedAdapter, so callers get
        // null here.
        return null;
    }

    @Override
    public void sortData(List<Video> featuredVideos) {
    }

    @Override
    public void addOnScrollListener() {
    }

    @Override
    public void removeOnScrollListener() {
    }

    @Override
    public void hideProgressIndication() {
    }

    @Override
    public void showProgressIndication() {
    }

    @Override
    public void notifyDataSetChanged() {
    }
}
