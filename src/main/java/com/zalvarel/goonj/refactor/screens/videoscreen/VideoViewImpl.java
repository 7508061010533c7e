/*
 * Drives the video player screen: it inflates the player layout, ties the shared ExoPlayer manager
 * to its PlayerView, and handles clicks for the description toggle, like, share, back and host
 * views. playVideo is the central path. It builds a MediaModel with a stream URL and ad tag, hands
 * it to the manager, records forward plays on a history stack, refreshes the metadata panel, loads
 * like state, rebuilds the recommendation list and posts a view count. The recommendation list
 * feeds next and auto play-next, and the stack feeds previous. Observers registered through the
 * base class are told about recommended-video clicks and back presses.
 */
package com.zalvarel.goonj.refactor.screens.videoscreen;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvarel.goonj.R;
import com.zalvarel.goonj.activities.SearchResultActivity;
import com.zalvarel.goonj.adapters.Adapters;
import com.zalvarel.goonj.ads.PreRollAdsManager;
import com.zalvarel.goonj.analytics.ReportEvent;
import com.zalvarel.goonj.exo.ExoPlayerManagerForPlayerActivity;
import com.zalvarel.goonj.exo.ui.CustomPlayerControlView;
import com.zalvarel.goonj.exo.ui.PlayerView;
import com.zalvarel.goonj.models.MediaModel;
import com.zalvarel.goonj.models.Params;
import com.zalvarel.goonj.models.Video;
import com.zalvarel.goonj.network.NetworkOperationListener;
import com.zalvarel.goonj.network.RestClient;
import com.zalvarel.goonj.refactor.commons.obervables.BaseObservableView;
import com.zalvarel.goonj.storage.UserActivityManager;
import com.zalvarel.goonj.utility.Constants;
import com.zalvarel.goonj.utility.RecyclerViewDataManager;
import com.zalvarel.goonj.utility.Utility;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.flexbox.FlexboxLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONObject;

/**
 * One instance serves as the click listener for its own views and as the controller's
 * next/previous and play-next listener, so the callbacks set in initExo all land here.
 */
public class VideoViewImpl extends BaseObservableView<MyVideoView.Listener> implements MyVideoView, View.OnClickListener, CustomPlayerControlView.OnTrackChangeClickListener, CustomPlayerControlView.OnPlayNextListener {

    private PlayerView mPlayerView;
    private FrameLayout mPlayerFrame;
    private TextView mDesc, mVideoTitle, mHostName, mSource, mLikes, mTimeAgo;
    private ImageView mUpDownArrow, mShareIcon, mLikeIcon, mHostIcon, mBackArrow;
    private FlexboxLayout mFlexLayout;
    private ListView mRecommendedListView;
    private ExpandableLayout mExpandableLayout;
    /**
     * Recommendations rebuilt on every playVideo. Index 0 is what next and auto play-next play,
     * and this same list object is bound to the adapter.
     */
    private List<Video> mRecentVideos;
    private LinearLayout mTapToExpand;
    private ScrollView mScroller;
    private Video mCurrentVideo;
    /**
     * History of videos played with isForward true. After a forward play the top is the video now
     * playing, which onPreviousClicked relies on.
     */
    private Stack<Video> mStack;
    private boolean mIsLiked;
    /**
     * Holds the server count, then moves by one locally on each like toggle so the label updates
     * without refetching.
     */
    private Integer mTotalLikes = 0;
    private LayoutInflater inflater;
    /**
     * List given by the caller for the current category. It is shuffled in place on each
     * non-premium rebind, so the caller's order changes too.
     */
    private List<Video> mCurrentCatVideos;

    public VideoViewImpl(LayoutInflater inflater, ViewGroup container, List<Video> currentCatVideos) {
        this.inflater = inflater;
        mCurrentCatVideos = currentCatVideos;

        // The root view must be set before init, because every findViewById there resolves against
        // it.
        setRootView(inflater.inflate(R.layout.activity_player, container, false));
        init();
    }

    private void init() {

        mScroller = findViewById(R.id.mainScrollView);
        mPlayerView = findViewById(R.id.playerView);
        mPlayerFrame = findViewById(R.id.playerFrame);
        mTapToExpand = findViewById(R.id.tapToExpand);
        mDesc = findViewById(R.id.description);
        mFlexLayout = findViewById(R.id.flexBoxTopics);
        mBackArrow = findViewById(R.id.back);
        mShareIcon = findViewById(R.id.shareButton);
        mLikeIcon = findViewById(R.id.likeButton);
        mHostIcon = findViewById(R.id.hostThumb);
        mHostName = findViewById(R.id.hostName);
        mSource = findViewById(R.id.source);
        mLikes = findViewById(R.id.totalLikes);
        mTimeAgo = findViewById(R.id.timeAgo);
        mVideoTitle = findViewById(R.id.title);
        mExpandableLayout = findViewById(R.id.expandable_layout);
        mRecommendedListView = findViewById(R.id.relatedShows);
        mUpDownArrow = findViewById(R.id.arrow);
        mRecentVideos = new ArrayList<>();

        // Host icon and name are not registered here, because updateMetadata decides per video
        // whether they are clickable.
        mTapToExpand.setOnClickListener(this);
        mUpDownArrow.setOnClickListener(this);
        mShareIcon.setOnClickListener(this);
        mLikeIcon.setOnClickListener(this);
        mBackArrow.setOnClickListener(this);

        mStack = new Stack<>();
        mIsLiked = false;

        initExo();
    }

    @Override
    public ImageView getBackArrow() {
        return mBackArrow;
    }

    private void initExo() {
        // init binds the shared manager to this screen's PlayerView. The next lines read the
        // controller back through the manager, so init has to come first.
        ExoPlayerManagerForPlayerActivity.get(getContext()).init(true, getPlayerView());
        ExoPlayerManagerForPlayerActivity.get(getContext()).getPlayerView().getController().setOnPlayNextListener(this);
        ExoPlayerManagerForPlayerActivity.get(getContext()).getPlayerView().getController().setOnTrackChangeClickListener(this);
        // Keeps the back arrow in step with the controller overlay, so it hides and shows with the
        // playback controls.
        ExoPlayerManagerForPlayerActivity.get(getContext()).getPlayerView().getController().setVisibilityListener(new PlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                setVisibility(visibility);
            }
        });

        // Next and previous start disabled. Previous is turned on later by the next/previous
        // handlers according to the history stack.
        mPlayerView.getController().setInfoVisibility(View.GONE);
        mPlayerView.getController().setShareVisibility(View.GONE);
        mPlayerView.getController().enableNextButton(false);
        mPlayerView.getController().enablePreviousButton(false);

        mPlayerView.getController().setOnFullscreenListener(new CustomPlayerControlView.OnFullscreenListener() {
            @Override
            public void onFullscreenClicked(boolean isFullScreen) {
                setOrientation(isFullScreen);
            }
        });
    }

    /**
     * Assumes the view's context is the hosting AppCompatActivity; any other context fails the
     * cast. Fullscreen locks to sensor landscape, otherwise sensor portrait.
     */
    private void setOrientation(boolean isFullScreen) {
        ((AppCompatActivity) getContext()).setRequestedOrientation(isFullScreen ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    private void setVisibility(int visibility) {
        mBackArrow.setVisibility(visibility);
    }

    @Override
    public void playVideo(Video video, boolean isForward) {
        getLogger().printConsoleLog("PRANK URL: " + video.getVideoUrl());

        // Set first because fetchLikes, bindRecommendations, share and like all read mCurrentVideo
        // rather than the argument.
        mCurrentVideo = video;

        MediaModel media = new MediaModel();
        media.setId(video.getId());
        // Prank and episode tiles play their own URL as is. Every other tile, including one with a
        // null tile type, gets a VOD URL built from the global bitrate preference, the streaming
        // link for its file name and that file's extension.
        media.setUrl(
                video.getTileType() != null &&
                        ((video.getTileType() == Video.TileType.TILE_TYPE_PRANKS) ||
                                video.getTileType() == Video.TileType.TILE_TYPE_EPISODE
                        )
                        ? video.getVideoUrl() :
                        Utility.generateVodUrl(getPrefs().getGlobalBitrate(),
                                Constants.getNewVodStreamingLink(video.getFileName()),
                                Constants.getExtension(video.getFileName())
                        )
        );

        media.setTitle(video.getTitle());
        media.setFilename(video.getFileName());
        media.setMaintainState(false);
        media.setCategory(video.getCategory());
        media.setNetwork(video.getSource());
        // Prefers a network-specific ad tag keyed by the video source. If none exists, it uses the
        // default tag and takes its source from the first configured ad tag model; with no models,
        // the source stays unset.
        media.setAdTag(PreRollAdsManager.getDefault(getContext()).getAdTag(false, video.getSource()));
        if (media.getAdTag() != null) {
            media.setAdTagSource(media.getNetwork());
        } else {
            media.setAdTag(PreRollAdsManager.getDefault(getContext()).getDefaultTagUrl());
            if (Constants.adTagModels != null && Constants.adTagModels.size() > 0) {
                media.setAdTagSource(Constants.adTagModels.get(0).getSource());
            }
        }

        // If the manager no longer holds a player view, it is re-initialised against this screen's
        // view before playing; otherwise the existing player is reused.
        if (ExoPlayerManagerForPlayerActivity.get(getContext()).getPlayerView() == null) {
            ExoPlayerManagerForPlayerActivity.get(getContext()).init(true, getPlayerView()).playMedia(media);
        } else {
            ExoPlayerManagerForPlayerActivity.get(getContext()).playMedia(media);
        }

        // Only forward plays are recorded, so a video popped by previous (isForward false) is not
        // pushed straight back.
        if (isForward)
            mStack.push(video);

        updateMetadata(video);

        fetchLikes();
        bindRecommendations(mCurrentVideo, mCurrentCatVideos);

        // Reports a view for the video id; the response is only logged and does not affect the
        // screen.
        List<Params> paramsList = new ArrayList<>();
        paramsList.add(new Params("id", video.getId()));
        new RestClient(getContext(), Constants.API_BASE_URL + "video/views", "POST", Utility.getJSONObject(paramsList), new NetworkOperationListener() {
            @Override
            public void onSuccess(String response) {
                getLogger().printConsoleLog("*** " + response);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                getLogger().printConsoleLog("*** " + errorMsg);
            }
        }).executeReq();
    }

    /**
     * Fires two independent requests whose responses can arrive in either order; each one only
     * touches its own part of the UI.
     */
    private void fetchLikes() {

        new RestClient(getContext(), Constants.FETCH_TOTAL_LIKES_URL + mCurrentVideo.getId(), "GET", null, new NetworkOperationListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject resObj = new JSONObject(response);
                    // On success the count replaces any locally adjusted value. A parse error
                    // leaves the previous label, possibly the last video's count, on screen.
                    mTotalLikes = resObj.getInt("totalcounts");
                    setLikes();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // On failure the count label keeps whatever it showed before.
            @Override
            public void onFailed(int errorCode, String errorMsg) {

            }
        }).executeReq();

        // Asks whether this device id has liked the current video, and sets the heart icon from
        // the answer.
        new RestClient(getContext(), Constants.CHECK_LIKE_URL + mCurrentVideo.getId() + "?uid=" + Utility.getDeviceId(getContext()), "GET", null, new NetworkOperationListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject resObj = new JSONObject(response);
                    mIsLiked = resObj.getBoolean("like");

                } catch (Exception e) {
                    e.printStackTrace();
                    // A malformed response is treated as not liked, so the empty heart is shown.
                    mIsLiked = false;
                }

                if (mIsLiked) {
                    mLikeIcon.setImageResource(R.drawable.ic_heart_on);
                } else {
                    mLikeIcon.setImageResource(R.drawable.ic_heart_off);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {

            }
        }).executeReq();
    }

    private void setLikes() {
        mLikes.setText("Likes: " + mTotalLikes);
    }

    /**
     * Toggles state locally first and then posts it. The request has no listener, so the icon and
     * count change regardless of the server's reply. For example, liked with 12 likes becomes
     * unliked with 11 and sends like false.
     */
    private void revertLike() {
        if (mIsLiked) {
            mIsLiked = false;
            mTotalLikes--;
        } else {
            mIsLiked = true;
            mTotalLikes++;
        }

        List<Params> paramsList = new ArrayList<>();
        paramsList.add(new Params("uid", Utility.getDeviceId(getContext())));
        paramsList.add(new Params("video_id", mCurrentVideo.getId()));

        if (mIsLiked) {
            // Only a new like is reported to analytics; unlikes are not.
            paramsList.add(new Params("like", true));
            ReportEvent.getInstance(getContext()).shootLandingPageLike(mCurrentVideo.getTitle());

        } else {
            paramsList.add(new Params("like", false));
        }

        new RestClient(getContext(), Constants.LIKE_VIDEO_URL, "POST", Utility.getJSONObject(paramsList), null).executeReq();
        setLikes();
        if (mIsLiked) {
            mLikeIcon.setImageResource(R.drawable.ic_heart_on);
        } else {
            mLikeIcon.setImageResource(R.drawable.ic_heart_off);
        }
    }

    /**
     * Binds the list, makes a row tap notify observers and then play that video as a forward step,
     * sizes the list to all its rows and scrolls the screen back to the top.
     */
    public void bindRecommendedVideos(List<Video> list) {
        mRecommendedListView.setAdapter(new Adapters.RecentVideosAdapter(list, getContext()));

        mRecommendedListView.setOnItemClickListener((parent, view, position, id) -> {

            for (Listener listener : getListeners()) {
                listener.onVideoClick(list.get(position));
            }

            // The list here is normally mRecentVideos, which this playVideo call clears and
            // rebuilds for the new video.
            playVideo(list.get(position), true);
        });

        setListViewHeightBasedOnChildren(mRecommendedListView);
        mScroller.smoothScrollTo(0, 0);
    }

    @Override
    public void updateMetadata(Video video) {

        // Episodes and pranks show only title and plain-text description. Host, source, time and
        // topics are hidden, and the share icon's visibility is left as it was.
        if (video.getTileType() == Video.TileType.TILE_TYPE_EPISODE ||
                video.getTileType() == Video.TileType.TILE_TYPE_PRANKS
        ) {
            mHostIcon.setVisibility(View.GONE);
            mHostName.setVisibility(View.GONE);
            mVideoTitle.setText(video.getTitle());
            mSource.setVisibility(View.GONE);
            mTimeAgo.setVisibility(View.GONE);
            mFlexLayout.setVisibility(View.GONE);
            mDesc.setText(video.getDescription());

        } else {
            // These may still be hidden from an episode or prank played before.
            mHostIcon.setVisibility(View.VISIBLE);
            mHostName.setVisibility(View.VISIBLE);
            mSource.setVisibility(View.VISIBLE);
            mTimeAgo.setVisibility(View.VISIBLE);
            mFlexLayout.setVisibility(View.VISIBLE);
            // A non-empty anchor takes precedence over the source. The anchor's icon thumbnail is
            // shown, and the host is not clickable.
            if (video.getAnchor() != null && !video.getAnchor().isEmpty()) {

                mHostName.setText(video.getAnchor());

                Picasso.get()
                        .load(Constants.ThumbnailManager.getIconThumbs(video.getAnchor(), 1))
                        .into(mHostIcon);

                mHostName.setOnClickListener(null);
                mHostIcon.setOnClickListener(null);

            } else {
                mHostName.setText(video.getSource());

                // The source is compared case-insensitively, so "Goonj" also gets the app logo
                // with no click action.
                if (video.getSource().toLowerCase().equals("goonj")) {
                    mHostIcon.setImageResource(R.drawable.app_logo);

                    mHostName.setOnClickListener(null);
                    mHostIcon.setOnClickListener(null);
                } else {
                    // Other sources load a live thumbnail named from the lowercased source with
                    // spaces turned into underscores, e.g. "Daily News" gives "daily_news.webp".
                    // Host icon and name then open a channel search.
                    Picasso.get()
                            .load(
                                    Constants.ThumbnailManager.getLiveThumbnail(
                                            video.getSource().toLowerCase().replace(" ", "_")
                                                    .concat(".webp")
                                    )
                            )
                            .into(mHostIcon);

                    mHostName.setOnClickListener(this);
                    mHostIcon.setOnClickListener(this);
                }
            }
            mVideoTitle.setText(video.getTitle());
            mTimeAgo.setText(Utility.getAgoTime(video.getPublishDtm()));
            mSource.setText(video.getSource());

            // Clears chips left from the previous video before adding this video's topics.
            mFlexLayout.removeAllViews();
            if (video.getTopics().length > 0) {
                for (String t : video.getTopics())
                    mFlexLayout.addView(getTextView(t));
            }

            // The flag-taking fromHtml overload exists from API 24 (N); older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mDesc.setText(Html.fromHtml(video.getDescription(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                mDesc.setText(Html.fromHtml(video.getDescription()));
            }

            // Activity tracking runs only for non-episode, non-prank videos. A program name, a
            // title containing "headlines" and the sports category are each tracked independently,
            // so one video can count in several types.
            if (video.getProgram() != null && !video.getProgram().isEmpty()) {
                ReportEvent.getInstance(getContext()).shootLandingPageProgramsPlay("programs", video.getProgram());
                new UserActivityManager(getContext()).trackActivity(UserActivityManager.ActivityType.TYPE_PROGRAM);
            }


            if (video.getTitle().toLowerCase().contains("headlines")) {
                new UserActivityManager(getContext()).trackActivity(UserActivityManager.ActivityType.TYPE_HEADLINE);
            }

            if (video.getCategory().equalsIgnoreCase("sports")) {
                new UserActivityManager(getContext()).trackActivity(UserActivityManager.ActivityType.TYPE_SPORTS);
            }
            mShareIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public PlayerView getPlayerView() {
        return mPlayerView;
    }

    @Override
    public FrameLayout getPlayerFrame() {
        return mPlayerFrame;
    }

    /**
     * Builds a rounded topic chip whose tap opens search results for that topic and reports the
     * click. The item is inflated without a parent and added to the flex layout by the caller.
     */
    private View getTextView(final String topic) {
        View view = inflater.inflate(R.layout.topics_single_item, null);
        TextView flexText = view.findViewById(R.id.item);
        flexText.setText(topic);
        flexText.setBackgroundResource(R.drawable.text_rounded);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), SearchResultActivity.class);
                i.putExtra("tab", "landing");
                i.putExtra("TYPE", "Topic");
                i.putExtra("TOPIC_NAME", topic);
                getContext().startActivity(i);
                ReportEvent.getInstance(getContext()).shootLandingPageTopicClicked(topic);
            }
        });
        return view;
    }

    @Override
    public void onClick(View view) {
        // The arrow icon mirrors the next state of the panel. Only collapsing reports an analytics
        // event.
        if (view == mTapToExpand) {
            if (mExpandableLayout.isExpanded()) {
                mUpDownArrow.setImageDrawable(getContext().getResources().getDrawable(R.drawable.arrow_down));
                mExpandableLayout.collapse(true);
                ReportEvent.getInstance(getContext()).shootLandingPageExpand();
            } else {
                mUpDownArrow.setImageDrawable(getContext().getResources().getDrawable(R.drawable.arrow_up));
                mExpandableLayout.expand(true);
            }
        } else if (view == mShareIcon) {
            ReportEvent.getInstance(getContext()).shootLandingPageShare(mCurrentVideo.getTitle());
            Utility.fireShareIntent(getContext(), mCurrentVideo.getTitle(), mCurrentVideo.getId(), false);
        } else if (view == mLikeIcon) {
            revertLike();
        } else if (view == mBackArrow) {
            for (Listener listener : getListeners()) {
                listener.onBackButtonClicked();
            }
        } else if (view == mHostIcon || view == mHostName) {
            Intent i = new Intent(getContext(), SearchResultActivity.class);
            i.putExtra("tab", "Landing");
            i.putExtra("TYPE", "Landing");
            i.putExtra("CHANNEL_NAME", mCurrentVideo.getSource());
            getContext().startActivity(i);
            ReportEvent.getInstance(getContext()).shootLandingPageChannelClicked(mCurrentVideo.getSource());
        }
    }

    @Override
    public void bindAdsView() {

    }

    /**
     * Assumes at least one recommendation; index 0 is read without a size check. Because playVideo
     * pushes the video, the stack is non-empty afterwards and previous ends up enabled.
     */
    @Override
    public void onNextClicked() {
        playVideo(mRecentVideos.get(0), true);
        if (mStack.empty()) {
            getPlayerView().getController().enablePreviousButton(false);
        } else {
            getPlayerView().getController().enablePreviousButton(true);
        }
        ReportEvent.getInstance(getContext()).shootLandingPageNext();
    }

    @Override
    public void onPreviousClicked() {

        // This drops the top entry when it is the video now playing before stepping back.
        // It assumes the stack is not empty.
        if (mStack.get(mStack.size() - 1).getId().equals(mCurrentVideo.getId()))
            mStack.pop();

        // Example: stack [A, B] with B playing. B is dropped, A is popped and played without being
        // pushed, and the stack is left empty while previous stays enabled. With only [B], B is
        // dropped and previous is disabled.
        if (mStack.empty()) {
            getPlayerView().getController().enablePreviousButton(false);
        } else {
            playVideo(mStack.pop(), false);
            getPlayerView().getController().enablePreviousButton(true);
        }
        ReportEvent.getInstance(getContext()).shootLandingPagePrevious();
    }

    /**
     * Called when playback wants to continue; unlike the next button, it does nothing when no
     * recommendations exist.
     */
    @Override
    public void onPlayNext() {
        if (mRecentVideos.size() > 0)
            playVideo(mRecentVideos.get(0), true);
    }

    /**
     * Measures every row through the adapter and sets the list's height to the total, so the list
     * lays out at full size instead of scrolling on its own. It does nothing when no adapter is
     * set.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // The list's current width in UNSPECIFIED mode, used for each row's layout params and
        // measure pass.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passes the previous row back in as the convert view, so the adapter can reuse one
            // view for measuring.
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows. For example, three rows of 100 px with 2 px
        // dividers give 300 + 2 × 2 = 304 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    private void bindRecommendations(Video video, List<Video> currentCatVideos) {
        // Recent videos from preferences, capped by the configured limit.
        List<Video> recentVids = getPrefs().getRecentVideos(getConfigurations().LIMIT);

        recentVids = (recentVids == null) ? new ArrayList<>() : recentVids;

        // Ten or more entries are cut to the first nine, since subList's end index is exclusive.
        // For example, 15 or 10 entries become 9, and 9 stays 9.
        recentVids = (recentVids.size() >= 10) ? recentVids.subList(0, 9) : recentVids;
        mRecentVideos.clear();

        // Premium videos are followed only by the premium list. Others get the shuffled category
        // list followed by the shuffled recent list, so the same video can appear from both
        // sources.
        if (video.isPremiumVideo()) {
            mRecentVideos.addAll(getPrefs().getPremiumList());
        } else {
            if (currentCatVideos != null) {
                Collections.shuffle(currentCatVideos);
                mRecentVideos.addAll(currentCatVideos);
            }
            Collections.shuffle(recentVids);
            mRecentVideos.addAll(recentVids);
        }

        // Runs after both sources are merged, so the playing video is removed wherever it came
        // from.
        removeCurrentVideo(mRecentVideos);

        new RecyclerViewDataManager().processDataSet(mRecentVideos);
        bindRecommendedVideos(mRecentVideos);
    }

    /**
     * Every entry with the current video's id is removed, since the feed list and the recent
     * videos can both hold it. Entries with a null id are skipped.
     */
    private void removeCurrentVideo(List<Video> recommendedSecondVideoList) {
        recommendedSecondVideoList.removeIf(temp -> temp.getId() != null && temp.getId().equals(mCurrentVideo.getId()));
    }
}
