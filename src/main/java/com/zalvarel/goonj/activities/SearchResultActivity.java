/*
 * Shows a paged, vertical list of videos filtered by anchor, program, topic or channel, chosen by
 * the TYPE extra. init maps the type to an API path prefix and a URL-encoded query, then
 * performNetworkOperation fetches 15 videos at a time, with skip advancing by the number received.
 * The first response builds the adapter, with a header tile for anchor and program searches. Later
 * responses are appended behind a footer tile. FeedScrollListener asks for the next page when the
 * last row is on screen, using moreVideos as a gate it shares with the response handler.
 */
package com.zalvarel.goonj.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvarel.goonj.R;
import com.zalvarel.goonj.adapters.GenericFeedAdapter;
import com.zalvarel.goonj.interfaces.OnItemClickListener;
import com.zalvarel.goonj.models.Video;
import com.zalvarel.goonj.network.NetworkOperationListener;
import com.zalvarel.goonj.network.RestClient;
import com.zalvarel.goonj.refactor.screens.videoscreen.VideoLandingScreenActivity;
import com.zalvarel.goonj.utility.Constants;
import com.zalvarel.goonj.utility.JSONParser;
import com.zalvarel.goonj.utility.RecyclerViewDataManager;
import com.zalvarel.goonj.utility.Utility;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends AppCompatActivity {

    private String feedType, query, url, tab;
    private Video searchItem;
    private LinearLayoutManager customLayoutManager;
    private RecyclerView searchRecycler;
    private GenericFeedAdapter feedAdapter;
    private RecyclerViewDataManager recyclerViewDataManager;
    private FeedScrollListener feedScrollListener;
    private ProgressBar pb;
    /**
     * Backing list shared with the adapter: an optional header tile, the processed videos, then at
     * most one footer tile.
     */
    private List<Video> vodListItems;

    /**
     * Open when another page may be requested; closed by the scroll listener while a request is
     * pending and by an empty page.
     */
    boolean moreVideos = true;
    private int skip = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        feedType = getIntent().getStringExtra("TYPE");

        // Capitalises the first letter of the tab extra, e.g. "news" becomes "News", for the
        // adapter's reporting.
        tab = getIntent().getStringExtra("tab").substring(0, 1).toUpperCase()
                + getIntent().getStringExtra("tab").substring(1);

        // Without TYPE the screen closes before any view or request is set up.
        if (feedType == null) {
            finish();
            return;
        }

        init();
    }

    private void init() {
        feedScrollListener = new FeedScrollListener();
        recyclerViewDataManager = new RecyclerViewDataManager();

        ImageView backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView anchorProgramOrTopic = findViewById(R.id.anchorProgramOrTopic);
        anchorProgramOrTopic.setText(feedType);

        // Anchor and Program searches build a header tile tagged 1 or 2 from the extras; Topic and
        // Landing get no header and put the extra's name in the title instead.
        if (feedType.equals("Anchor")) {
            searchItem = new Video();
            searchItem.setTileType(Video.TileType.TILE_TYPE_SEARCH_RESULT_LAYOUT);
            searchItem.setAnchor(getIntent().getStringExtra("ANCHOR_NAME"));
            searchItem.setThumbnail(getIntent().getStringExtra("ANCHOR_PICTURE"));
            searchItem.setTag(1);
            query = getIntent().getStringExtra("ANCHOR_NAME");
            url = "video?anchor=";
        } else if (feedType.equals("Program")) {
            searchItem = new Video();
            searchItem.setTileType(Video.TileType.TILE_TYPE_SEARCH_RESULT_LAYOUT);
            searchItem.setAnchor(getIntent().getStringExtra("PROGRAM_NAME"));
            searchItem.setThumbnail(getIntent().getStringExtra("PROGRAM_PICTURE"));
            searchItem.setTag(2);
            query = getIntent().getStringExtra("PROGRAM_NAME");
            url = "video?program=";
        } else if (feedType.equals("Topic")) {
            anchorProgramOrTopic.setText(getIntent().getStringExtra("TOPIC_NAME"));
            url = "video?topics=";
            query = getIntent().getStringExtra("TOPIC_NAME");
        } else if (feedType.equals("Landing")) {
            anchorProgramOrTopic.setText(getIntent().getStringExtra("CHANNEL_NAME"));
            url = "video?source=";
            query = getIntent().getStringExtra("CHANNEL_NAME");
        }

        searchRecycler = findViewById(R.id.searchRecycler);
        pb = findViewById(R.id.pb);
        pb.setVisibility(View.VISIBLE);
        vodListItems = new ArrayList<>();
        try {
            // Makes the name safe for the query string, e.g. "Ali Khan" becomes "Ali+Khan"; if
            // encoding throws, the raw value is kept.
            query = URLEncoder.encode(query, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The layout manager must exist before the scroll listener runs, because the listener
        // reads customLayoutManager.
        setRecyclerView(searchRecycler);
        searchRecycler.addOnScrollListener(feedScrollListener);
        performNetworkOperation();

        if (Build.VERSION.SDK_INT >= 21) {
            searchRecycler.setNestedScrollingEnabled(true);
        }
    }

    private void performNetworkOperation() {
        // Example: API_BASE_URL + "video?anchor=" + "Ali+Khan" + "&limit=15&skip=0"; skip counts the
        // videos received so far.
        String requestUrl = Constants.API_BASE_URL + url + query + "&limit=15&skip=" + skip;

        new RestClient(this, requestUrl, "GET", null, new NetworkOperationListener() {
            @Override
            public void onSuccess(String response) {
                pb.setVisibility(View.GONE);
                List<Video> page = JSONParser.getFeed(response);
                // A null parse leaves skip unchanged, so the same offset is requested again next
                // time.
                if (page != null) skip += page.size();
                // An empty list means this is the first response, so the adapter is created here.
                if (vodListItems.size() == 0) {
                    if (searchItem != null) {
                        // The header goes in first so it sits at position 0.
                        vodListItems.add(searchItem);
                    }
                    // The unprocessed first page, passed on to the video screen as its feed list;
                    // later pages are never added to it.
                    final List<Video> rawList = JSONParser.getFeed(response);
                    vodListItems.addAll(recyclerViewDataManager.processDataSet(page));
                    feedAdapter = new GenericFeedAdapter(SearchResultActivity.this, vodListItems, feedType, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Video video) {
                            Utility.log("");
                            // When the search came from a program, that program name is copied
                            // onto the clicked video before it is opened.
                            if (getIntent().hasExtra("PROGRAM_NAME")) {
                                video.setProgram(getIntent().getStringExtra("PROGRAM_NAME"));
                            }
                            Intent intent = new Intent(SearchResultActivity.this, VideoLandingScreenActivity.class);
                            intent.putExtra(VideoLandingScreenActivity.ARGS_VIDEO, video);
                            intent.putExtra(VideoLandingScreenActivity.ARGS_FEED, feedType);
                            intent.putExtra(VideoLandingScreenActivity.ARGS_FEED_LIST, (Serializable) rawList);
                            startActivity(intent);
                        }
                    });
                    feedAdapter.setTabForReporting(tab);
                    searchRecycler.setAdapter(feedAdapter);

                } else {
                    // The footer is taken out before appending and added back afterwards, so it
                    // always stays the last row.
                    removeFooter();
                    vodListItems.addAll(recyclerViewDataManager.processDataSet(page));
                    addFooter();
                    moreVideos = true;
                    // A page that yields no items means the results are used up: the gate is
                    // closed and the footer dropped. For example, 30 videos have been loaded and
                    // the next request returns 0.
                    if(recyclerViewDataManager.processDataSet(page).size() == 0){
                        moreVideos = false;
                        removeFooter();
                    }
                    feedAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(int errorCode, String message) {
                // Only the spinner is hidden; if the scroll listener had closed the gate, it stays
                // closed and no more pages are requested.
                pb.setVisibility(View.GONE);
            }
        }).executeReq();
    }

    private void addFooter(){
        vodListItems.add(vodListItems.size(), recyclerViewDataManager.getFooter());
    }

    private void removeFooter() {
        // The footer is found by equality, and remove(Object) drops only its first occurrence.
        if (vodListItems.contains(recyclerViewDataManager.getFooter())) {
            vodListItems.remove(recyclerViewDataManager.getFooter());
        }

    }

    private void setRecyclerView(RecyclerView recyclerView) {

        // Vertical and not reversed, so the newest page always appears at the bottom.
        customLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(customLayoutManager);
    }

    private class FeedScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int childCount = customLayoutManager.getChildCount();
            int firstVisibleItem = customLayoutManager.findFirstVisibleItemPosition();
            int itemCount = customLayoutManager.getItemCount();

            // True when the last row is on screen, e.g. first visible 10, with 5 children showing
            // and 15 items in total; a zero count means the first page has not arrived yet.
            if (firstVisibleItem + childCount == itemCount) {
                if (itemCount != 0) {
                    if (moreVideos) {
                        // Cleared until the next page arrives, so one request is made per page.
                        moreVideos = false;
                        performNetworkOperation();
                    }else {
                        // With the gate closed, reaching the bottom just removes any leftover
                        // footer.
                        removeFooter();
                    }
                }
            }
        }
    }



}
