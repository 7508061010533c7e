/*
 * Shows one feed tab of videos, loading them page by page through FetchVideosListUseCase and
 * displaying them in a CategoryView. The tab arrives as a TabsModel under ARGS_TAB. onCreateView
 * takes that tab and the collaborators from the composition root, and onViewCreated starts the
 * first request. onStart and onStop attach the fragment as listener of both the view and the use
 * case, and later detach it. Each successful page is appended to mVideos, the list the adapter
 * shows, while mRawVideos keeps only the latest page for the details screen. Depending on the
 * tab's carousel, an anchors or programs tile goes first, or the my-feed path blends in top
 * stories.
 */
package com.zalvarel.goonj.refactor.screens.fragments.category;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvarel.goonj.analytics.ReportEvent;
import com.zalvarel.goonj.models.Anchor;
import com.zalvarel.goonj.models.Program;
import com.zalvarel.goonj.models.TabsModel;
import com.zalvarel.goonj.models.Video;
import com.zalvarel.goonj.network.NetworkOperationListener;
import com.zalvarel.goonj.network.RestClient;
import com.zalvarel.goonj.refactor.commons.views.BaseFragment;
import com.zalvarel.goonj.refactor.navigator.ScreenNavigator;
import com.zalvarel.goonj.refactor.network.usecases.FetchVideosListUseCase;
import com.zalvarel.goonj.refactor.screens.fragments.episodes.EpisodeFragment;
import com.zalvarel.goonj.storage.DBHelper;
import com.zalvarel.goonj.storage.GoonjPrefs;
import com.zalvarel.goonj.utility.Constants;
import com.zalvarel.goonj.utility.JSONParser;
import com.zalvarel.goonj.utility.RecyclerViewDataManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class CategoryFragment extends BaseFragment implements CategoryView.Listener, FetchVideosListUseCase.Listener {

    private CategoryView mCatView;
    private FetchVideosListUseCase mUseCase;
    private ScreenNavigator mScreenNav;

    private RecyclerViewDataManager mDataManager;
    private TabsModel mCurrentTab;

    /**
     * Once bindRecyclerView has run, the adapter shows this list. Later pages are therefore
     * appended to it in place rather than swapped in as a new list.
     */
    private List<Video> mVideos;
    private List<Video> mRawVideos;
    /**
     * Offset of the next page. It grows by the view's LIMIT after each non-empty page, and
     * onRefresh sets it back to 0.
     */
    private Integer mSkip = 0;
    /**
     * Ensures the carousel step runs once per fresh load. init and onRefresh set it back to false.
     */
    private Boolean mCarouselAdded;
    public static final String ARGS_TAB = "tab";
    public static final String CATEGORY_MYFEED = "myfeed";
    public static final String CATEGORY_PREMIUM = "premium";
    public static final String CATEGORY_TOP_STORIES = "topstories";
    public static final String CATEGORY_PROGRAMS = "programs";
    public static final String CATEGORY_ANCHOR = "anchor";
    public static final String CATEGORY_CORONA = "corona";
    /**
     * Id given to the synthetic Follow entry that addFollowIcon adds to the anchors tile.
     */
    public static final String HARDCODED_ANCHOR_ID = "ADD_ANCHOR";

    public static CategoryFragment newInstance(Bundle args){
        CategoryFragment fragment = new CategoryFragment();
        if(args != null)
            fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fetch current tab object from arguments.
        if(getArguments() != null && getArguments().containsKey(ARGS_TAB)){
            mCurrentTab = (TabsModel)getArguments().get(ARGS_TAB);
        }
        // The tab is a precondition from here on. Without the ARGS_TAB argument, mCurrentTab stays
        // null and getStyle throws.
        mCatView = getCompositionRoot().getViewFactory().getCategoryViewImpl(container, mCurrentTab.getStyle());
        mScreenNav = getCompositionRoot().getScreensNavigator();
        mUseCase = getCompositionRoot().getVideoListUseCase();
        mDataManager = new RecyclerViewDataManager();
        return mCatView.getRootView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    private void init(){
        // Init video list
        mVideos = new ArrayList<>();
        mRawVideos = new ArrayList<>();

        mCarouselAdded = false;

        // Log category view event
        if(mCurrentTab != null && mCurrentTab.getTabName()!=null && !mCurrentTab.getTabName().isEmpty() && !mCurrentTab.getCategory().equals(CATEGORY_PREMIUM)){
            ReportEvent.getInstance(getActivity()).categoryView(mCurrentTab.getTabName());
        }

        // Show progress bar
        mCatView.showProgressIndication();

        // Fetch data
        makeNetworkRequest();
    }

    @Override
    public void onStart(){
        super.onStart();
        // Listeners are registered only between onStart and onStop. A reply that arrives while the
        // fragment is stopped is not passed to it through these lists.
        mCatView.registerListener(this);
        mUseCase.registerListener(this);
    }

    /**
     * Picks one of three fetches. My-feed carousel tabs read through DBHelper with a fixed page of
     * 25. The comedy category uses the tab's own url and its lowercased name. Every other tab
     * fetches by category with the view's LIMIT. All three pass the current mSkip.
     */
    private void makeNetworkRequest(){
        if( mCurrentTab.getCarousel() != null && mCurrentTab.getCarousel().equalsIgnoreCase(CATEGORY_MYFEED)) {
            mUseCase.fetchVideosAndNotify(new DBHelper(getContext()), mCurrentTab.getCategory(), 25, mSkip);
        }else if(mCurrentTab.getCategory().equals("comedy")){
            mUseCase.fetchComedyVideosAndNotify(getContext(),mCurrentTab.getUrl(),mCurrentTab.getTabName().toLowerCase(),mCatView.getConfigurations().LIMIT,mSkip);
        }else {
            mUseCase.fetchVideosAndNotify(mCurrentTab.getCategory(),mCatView.getConfigurations().LIMIT,mSkip);
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        mCatView.unregisterListener(this);
        mUseCase.unregisterListener(this);
    }

    @Override
    public void onRefresh() {
        // Everything that paging depends on is reset before the request, so the reply is handled
        // as a first page and the carousel tile is added again.
        mSkip = 0;
        mVideos.clear();
        mRawVideos.clear();
        mCarouselAdded = false;
        makeNetworkRequest();
    }

    @Override
    public void onPageEnd() {
        // The next page uses the mSkip left by the last success. A page that failed is therefore
        // asked for again with the same offset at the next scroll end.
        mCatView.showLoadMoreLoader();
        makeNetworkRequest();
    }

    @Override
    public void onItemSelected(Video video) {
        // Show tiles open the episode list for that video. Any other tile opens the details
        // screen, with mRawVideos, the latest page, as its list.
        if (video.getTileType() != null && video.getTileType() == Video.TileType.TILE_TYPE_SHOW) {
            Bundle b = new Bundle();
            b.putSerializable(EpisodeFragment.ARGS_VIDEO, video);
            mScreenNav.toEpisodeScreen(b);
        } else {
            mScreenNav.toVideoDetailsScreen(video,mRawVideos);
        }
    }

    @Override
    public void onVideosSuccess(List<Video> videos) {
        // mRawVideos holds only the latest page, capped at LIMIT. With LIMIT 10: 12 videos keep
        // the first 10, 10 keep all, 7 keep all 7.
        mRawVideos.clear();
        if(videos != null && videos.size() > mCatView.getConfigurations().LIMIT)
            mRawVideos.addAll(videos.subList(0,mCatView.getConfigurations().LIMIT));
        else if(videos != null && videos.size() <= mCatView.getConfigurations().LIMIT)
            mRawVideos.addAll(videos);

        // Only non-empty pages move mSkip. My-feed pages are appended as received, while other
        // tabs pass through processDataSet first.
        if(videos!= null && videos.size() > 0){
            if( mCurrentTab.getCarousel() != null && mCurrentTab.getCarousel().equalsIgnoreCase(CATEGORY_MYFEED)) {
                mVideos.addAll(videos);
            }else{
                mVideos.addAll(mDataManager.processDataSet(videos));
            }
            mSkip += mCatView.getConfigurations().LIMIT;
        }

        // Runs once per fresh load, and is skipped when the carousel is null or the text "null".
        // My feed returns early because attachItemsForMyFeed calls bindAdapter itself, possibly
        // after a second request. Anchor and program carousels put a tile at index 0 of the first
        // page. The premium branch is reached only when the tab also has some other carousel, and
        // it stores the list in prefs without adding a tile.
        if( !mCarouselAdded && mCurrentTab.getCarousel() != null && !mCurrentTab.getCarousel().equals("null") ){
            mCarouselAdded = true;
            if( mCurrentTab.getCarousel().equalsIgnoreCase(CATEGORY_MYFEED)){
                attachItemsForMyFeed(mVideos);
                return;
            }else if( mCurrentTab.getCarousel().equalsIgnoreCase(CATEGORY_ANCHOR)){
                attachAnchors(mVideos);
            }else if( mCurrentTab.getCarousel().equalsIgnoreCase(CATEGORY_PROGRAMS)) {
                attachPrograms(mVideos);
            }else if ( mCurrentTab.getCategory().equalsIgnoreCase(CATEGORY_PREMIUM)){
                mCatView.getPrefs().setPremium(mVideos);
            }
        }
        bindAdapter();
    }

    /**
     * Binds the adapter only when the view has none, and later calls just refresh it. It clears
     * every loader and shows or hides the empty text. Each non-empty bind posts another
     * addOnScrollListener call 1500 ms later on this thread's Looper.
     */
    private void bindAdapter(){
        if(mCatView.getAdapter() == null){
            mCatView.bindRecyclerView(mVideos,mCurrentTab.getCategory());
        }
        mCatView.hideProgressIndication();
        mCatView.hideLoadMoreLoader();
        mCatView.notifyDataSetChanged();
        mCatView.stopRefreshIfRefreshing();
        if(mVideos.size() == 0){
            mCatView.showNoContentTxt();
        }else{
            mCatView.hideNoContentTxt();
            Handler handler = new Handler();
            handler.postDelayed(() -> mCatView.addOnScrollListener(),1500);
        }
    }

    @Override
    public void onVideosFailed(String responsemsg) {
        // mSkip and both lists stay as they were, so a retry asks for the same page again.
        mCatView.hideProgressIndication();
        // A failed load-more or refresh takes its loader and spinner away too.
        mCatView.hideLoadMoreLoader();
        mCatView.stopRefreshIfRefreshing();
    }

    /**
     * Has two paths. An empty feed falls back to up to 80 recent videos from prefs. A non-empty
     * feed fetches top stories and may blend them in. Both paths end with the follow tile and
     * bindAdapter, except when the feed is empty and prefs return null; then nothing is bound.
     */
    private void attachItemsForMyFeed(List<Video> videos){
        List<Anchor> followedAnchors = new DBHelper(getContext()).getAnchors();
        if( videos.size() == 0 ){
            List<Video> recentVideos = mCatView.getPrefs().getRecentVideos(80);

            if( recentVideos != null ){
                mRawVideos.clear();
                if (recentVideos.size() > mCatView.getConfigurations().LIMIT) {
                    mRawVideos.addAll(recentVideos.subList(0, mCatView.getConfigurations().LIMIT));
                }
                // videos is mVideos, so the processed recent videos become the adapter's data.
                videos.addAll(mDataManager.processDataSet(recentVideos));
                addFollowIcon(followedAnchors,videos);
                bindAdapter();
            }

        }else{
            List<Video> myfeed = new ArrayList<>();
            // The top-stories request is always 25 items from offset 0, whatever page the feed is
            // on.
            String url = Constants.API_BASE_URL + "video?category=topstories&limit=25&skip=0";
            new RestClient(getContext(), url, "GET", null, new NetworkOperationListener() {
                @Override
                public void onSuccess(String response) {
                    List<Video> topstories = JSONParser.getFeed(response);
                    // With 12 or fewer my-feed videos, or no top stories, the my-feed videos are
                    // listed as they are.
                    if(topstories != null && videos.size() > 12) {
                        // The first five of each list lead, unsorted. The rest of both, from index
                        // 5 to the end, are merged and sorted newest first. Fewer than five top
                        // stories all lead.
                        int topLead = Math.min(5, topstories.size());
                        // Example: 20 my-feed videos and 25 top stories give my-feed 0-4, then top
                        // stories 0-4, then my-feed 5-19 and top stories 5-24 (35 items) sorted
                        // newest first. That is 45 items before processDataSet.
                        myfeed.addAll(videos.subList(0,5));
                        myfeed.addAll(topstories.subList(0,topLead));
                        List<Video> combined = new ArrayList<>();
                        combined.addAll(videos.subList(5,videos.size()));
                        combined.addAll(topstories.subList(topLead,topstories.size()));
                        // A date that fails to parse makes that single comparison report equal, so
                        // the sort still runs.
                        Collections.sort(combined,(o1,o2)-> {
                            try{
                                return compareTo(getDate(o1.getPublishDtm()),getDate(o2.getPublishDtm()));
                            } catch (Exception e){
                                e.printStackTrace();
                                return 0;
                            }
                        });
                        myfeed.addAll(combined);
                        videos.clear();
                        videos.addAll(mDataManager.processDataSet(myfeed));
                    }
                    addFollowIcon(followedAnchors,videos);
                    bindAdapter();
                }
                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    addFollowIcon(followedAnchors,videos);
                    bindAdapter();
                }
            }).executeReq();
        }

    }

    /**
     * Descending by epoch millis: if a is later than b the result is -1, so the later video sorts
     * first.
     */
    public int compareTo(Calendar a, Calendar b) {
        if (a.getTimeInMillis() > b.getTimeInMillis()) { // newest video must be first
            return -1;
        } else if (a.getTimeInMillis() < b.getTimeInMillis()) {
            return 1;
        }
        return 0;
    }

    /**
     * Expects text shaped like yyyy-MM-ddTHH:mm:ss, with an optional fraction after a dot. The
     * date is split on T and -, the time on . and :. The month field is lowered by one because
     * Calendar months start at 0, so 03 becomes index 2. Values are set in the device's default
     * time zone. Missing parts throw ArrayIndexOutOfBoundsException or NumberFormatException.
     */
    private Calendar getDate(String datetime){
        String[] date = datetime.split("T")[0].split("-");
        String[] time = datetime.split("T")[1].split("\\.")[0].split(":");
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR,Integer.parseInt(date[0]));
        cal.set(Calendar.MONTH, (Integer.parseInt(date[1]) - 1));
        cal.set(Calendar.DAY_OF_MONTH,Integer.parseInt(date[2]));
        cal.set(Calendar.HOUR_OF_DAY,Integer.parseInt(time[0]));
        cal.set(Calendar.MINUTE,Integer.parseInt(time[1]));
        cal.set(Calendar.SECOND,Integer.parseInt(time[2]));
        return cal;
    }

    /**
     * Adds a "Follow" entry, or "Follow More" if anchors are already followed, to
     * followedAnchors, which it changes. It puts an anchors tile first unless one is already at the
     * top.
     */
    private void addFollowIcon(List<Anchor> followedAnchors, List<Video> videos) {
        Anchor anchor = new Anchor(followedAnchors.size() > 0 ? "Follow More" : "Follow");
        anchor.setId(HARDCODED_ANCHOR_ID);
        // The Follow entry is appended even when videos is empty and no tile gets added.
        followedAnchors.add(anchor);
        if (!videos.isEmpty()) {
            if (videos.get(0).getTileType() != Video.TileType.TILE_TYPE_ANCHORS) {
                Video video = new Video(Video.TileType.TILE_TYPE_ANCHORS);
                video.setAnchorsList(followedAnchors);
                videos.add(0, video);
            }
        }
    }

    /**
     * Puts one anchors tile, holding the stored anchors shuffled in place, at the top of videos. A
     * null or empty list adds nothing.
     */
    private void attachAnchors(List<Video> videos){
        List<Anchor> ancList = new GoonjPrefs(getContext()).getAnchors();
        if (ancList != null) {
            Collections.shuffle(ancList);
            if (ancList.size() > 0) {
                Video v = new Video();
                v.setTileType(Video.TileType.TILE_TYPE_ANCHORS);
                v.setAnchorsList(ancList);
                videos.add(0, v);
            }
        }
    }

    /**
     * Works as attachAnchors does, but with the stored programs and a programs tile.
     */
    private void attachPrograms(List<Video> videos){
        List<Program> programs = new GoonjPrefs(getContext()).getPrograms();
        if (programs != null) {
            Collections.shuffle(programs);
            if (programs.size() > 0) {
                Video v = new Video();
                v.setTileType(Video.TileType.TILE_TYPE_PROGRAMS);
                v.setProgramsList(programs);
                videos.add(0, v);
            }
        }
    }
}
