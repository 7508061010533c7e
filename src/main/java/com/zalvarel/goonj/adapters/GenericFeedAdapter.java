/*
 * Builds one mixed feed of Video tiles in a RecyclerView and picks a row layout from each tile's
 * type: video rows, grid and show cards, horizontal anchor and program carousels, search results
 * with a follow toggle, image ads, banner ads and a load-more footer. getItemViewType maps each
 * TileType to an int. onCreateViewHolder inflates the layout and holder for that int, and
 * onBindViewHolder casts the holder back by the same int and calls the matching bind method, so
 * the three switches must stay in step. The caller's list is held by reference and read at bind
 * and click time. addFooter and removeFooter change that list in place and then notify the view.
 */
package com.zalvarel.goonj.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvarel.goonj.R;
import com.zalvarel.goonj.analytics.ReportEvent;
import com.zalvarel.goonj.interfaces.OnItemClickListener;
import com.zalvarel.goonj.models.Anchor;
import com.zalvarel.goonj.models.Video;
import com.zalvarel.goonj.refactor.commons.utils.ProgressIndicatorView;
import com.zalvarel.goonj.storage.DBHelper;
import com.zalvarel.goonj.storage.GoonjPrefs;
import com.zalvarel.goonj.utility.Constants;
import com.zalvarel.goonj.utility.Utility;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GenericFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * The caller's list itself, not a copy. The footer changes made here show up in the caller's
     * list, and the caller's own changes are read on the next bind or click.
     */
    private List<Video> listItems;
    private OnItemClickListener listener;
    /**
     * A single footer tile made once in the constructor, so addFooter and removeFooter add and
     * remove the same instance.
     */
    private Video mFooter;
    private GoonjPrefs prefs;
    /**
     * Used in three ways: "comedy" makes tiles load getThumbnailUrl instead of getThumbnail,
     * bindAdsView maps it to an ad Section, and click reports send it capitalised. equals and
     * substring are called on it, so those paths need it non-null and non-empty.
     */
    private String feedType;
    /**
     * Sent only with the follow and unfollow reports from search-result tiles. It stays null until
     * setTabForReporting is called.
     */
    private String tab;

    /**
     * Stores the arguments through init and creates the footer tile that addFooter will insert
     * later.
     */
    public GenericFeedAdapter(@NonNull Context context, @NonNull List<Video> listItems, String feedType, @NonNull OnItemClickListener listener) {
        init(context,listItems, feedType,listener);
        mFooter = new Video(Video.TileType.TILE_TYPE_FOOTER);
    }

    public void setTabForReporting(String tab) {
        this.tab = tab;
    }

    /**
     * Also builds a GoonjPrefs from the context. bindProgramsView reads it only when a programs
     * tile carries no list of its own.
     */
    private synchronized void init(Context context, List<Video> listItems, String feedType, @NonNull OnItemClickListener listener) {
        this.context = context;
        this.listItems = listItems;
        this.listener = listener;
        this.prefs = new GoonjPrefs(this.context);
        this.feedType = feedType;
    }

    /**
     * Each TileType gets a fixed int. Any tile type not listed maps to 8, which onCreateViewHolder
     * and onBindViewHolder both treat as a banner ad.
     */
    @Override
    public int getItemViewType(int position) {

        switch (listItems.get(position).getTileType()) {
            case TILE_TYPE_THUMBNAIL: {
                return 0;
            }
            case TILE_TYPE_ANCHORS: {
                return 1;
            }
            case TILE_TYPE_FOOTER: {
                return 2;
            }
            case TILE_TYPE_PROGRAMS: {
                return 3;
            }
            case TILE_TYPE_SEARCH_RESULT_LAYOUT: {
                return 4;
            }
            case TILE_TYPE_CUSTOM_AD: {
                return 5;
            }
            case TILE_TYPE_PRANKS: {
                return 6;
            }
            case TILE_TYPE_SHOW: {
                return 7;
            }
            default: {
                return 8;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 1 and 3 share the carousel layout and holder; only the bind method called for them
        // differs.
        switch (viewType) {
            case 0: {
                return new ThumbsViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_feed_item, parent, false));
            }
            case 1: {
                return new AnchorsOrProgramViewHolder(LayoutInflater.from(context).inflate(R.layout.popular_anchors_layout, parent, false));
            }
            case 2: {
                return new FooterViewHolder(LayoutInflater.from(context).inflate(R.layout.load_more_layout, parent, false));
            }
            case 3: {
                return new AnchorsOrProgramViewHolder(LayoutInflater.from(context).inflate(R.layout.popular_anchors_layout, parent, false));
            }
            case 4: {
                return new SearchAnchorProgramHolder(LayoutInflater.from(context).inflate(R.layout.search_anchor_program_holder_item, parent, false));
            }
            case 5: {
                return new CustomAdViewHolder(LayoutInflater.from(context).inflate(R.layout.custom_ad_layout, parent, false));
            }
            case 6: {
                return new GridViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_grid_item, parent, false));
            }
            case 7: {
                return new ShowsViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_shows_item, parent, false));
            }

            default: {
                return new AdsViewHolder(LayoutInflater.from(context).inflate(R.layout.dfp_banner_layout, parent, false));
            }

        }
    }

    /**
     * Each case reads the holder's getAdapterPosition instead of the position argument, so binding
     * uses the holder's current place in the list.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0: {
                ThumbsViewHolder thumbsViewHolder = (ThumbsViewHolder) holder;
                bindThumbsView(thumbsViewHolder, thumbsViewHolder.getAdapterPosition(), listener);
                break;
            }
            case 1: {
                AnchorsOrProgramViewHolder anchorsCarouselHolder = (AnchorsOrProgramViewHolder) holder;
                bindAnchorView(anchorsCarouselHolder, anchorsCarouselHolder.getAdapterPosition());
                break;
            }
            case 2: {
                bindFooterView((FooterViewHolder) holder);
                break;
            }

            case 3: {
                AnchorsOrProgramViewHolder anchorsOrProgramViewHolder = (AnchorsOrProgramViewHolder) holder;
                bindProgramsView(anchorsOrProgramViewHolder, anchorsOrProgramViewHolder.getAdapterPosition());
                break;
            }

            case 4: {
                SearchAnchorProgramHolder searchAnchorProgramHolder = (SearchAnchorProgramHolder) holder;
                bindSearchResultView(searchAnchorProgramHolder, searchAnchorProgramHolder.getAdapterPosition());
                break;
            }
            case 5: {
                CustomAdViewHolder customAdViewHolder = (CustomAdViewHolder) holder;
                bindCustomAdsView( customAdViewHolder, customAdViewHolder.getAdapterPosition());
                break;
            }
            case 6: {
                GridViewHolder gridViewHolder = (GridViewHolder) holder;
                bindGridView(gridViewHolder, gridViewHolder.getAdapterPosition(), listener);
                break;
            }
            case 7: {
                ShowsViewHolder showsViewHolder = (ShowsViewHolder) holder;
                bindShowViewHolder(showsViewHolder, showsViewHolder.getAdapterPosition(), listener);
                break;
            }

            default: {

                // The feed category is set on the holder just before binding, because bindAdsView
                // reads it from the holder to pick the ad Section.
                AdsViewHolder ad300Holder = (AdsViewHolder) holder;
                ad300Holder.setFeedCategory(feedType);
                bindAdsView(ad300Holder);
                break;
            }
        }
    }

    /**
     * Includes the footer tile while it is in the list.
     */
    @Override
    public int getItemCount() {
        return listItems.size();
    }

    /**
     * Fills a show card with a title and an image, hides the spinner once Picasso finishes
     * (success or error), and sets a click that reports the tile and hands it to the listener.
     */
    private void bindShowViewHolder(final ShowsViewHolder showsViewHolder, final int position, final OnItemClickListener listener) {
        showsViewHolder.txtTitle.setText(listItems.get(position).getTitle());

        // Comedy feeds read getThumbnailUrl and every other feed reads getThumbnail, in all three
        // card binders.
        Picasso.get().load(
                feedType.equals("comedy")
                        ? listItems.get(position).getThumbnailUrl()
                        : listItems.get(position).getThumbnail()
        ).into(showsViewHolder.thumbnail, new Callback() {
            @Override
            public void onSuccess() {
                showsViewHolder.pBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(final Exception e) {
                // A failed load puts the placeholder drawable in place of the thumbnail so the
                // card is not left blank.
                showsViewHolder.thumbnail.setImageResource(R.drawable.no_image_found);
                showsViewHolder.pBar.setVisibility(View.GONE);
            }
        });

        showsViewHolder.thumbMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time. This check skips the click when the list
                // has since shrunk to that size or below, for example after tiles were removed.
                if (listItems.size() > position) {
                    // The report label capitalises the first letter of feedType: "sports" is sent
                    // as "Sports".
                    ReportEvent.getInstance(context).videoClick(listItems.get(position).getTitle(),feedType.substring(0,1).toUpperCase()+feedType.substring(1));
                    listener.onItemClick(listItems.get(position));
                }
            }
        });
    }

    /**
     * Same steps as bindShowViewHolder, but for the grid cells that getItemViewType gives to prank
     * tiles (type 6).
     */
    private void bindGridView(final GridViewHolder gridViewHolder,final int position, final OnItemClickListener listener) {
        gridViewHolder.txtTitle.setText(listItems.get(position).getTitle());

        Picasso.get().load(
                feedType.equals("comedy")
                        ? listItems.get(position).getThumbnailUrl()
                        : listItems.get(position).getThumbnail()
        ).into(gridViewHolder.thumbnail, new Callback() {
            @Override
            public void onSuccess() {
                gridViewHolder.pBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(final Exception e) {
                gridViewHolder.thumbnail.setImageResource(R.drawable.no_image_found);
                gridViewHolder.pBar.setVisibility(View.GONE);
            }
        });

        gridViewHolder.thumbMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listItems.size() > position) {
                    ReportEvent.getInstance(context).videoClick(listItems.get(position).getTitle(),feedType.substring(0,1).toUpperCase()+feedType.substring(1));
                    listener.onItemClick(listItems.get(position));
                }
            }
        });
    }

    /**
     * The full video row adds to the title and image a source, a shortened view count, a duration
     * that Utility formats from seconds, and a relative publish time.
     */
    private void bindThumbsView(final ThumbsViewHolder thumbsViewHolder, final int position, final OnItemClickListener listener) {
        thumbsViewHolder.txtTitle.setText(listItems.get(position).getTitle());
        thumbsViewHolder.txtSource.setText(listItems.get(position).getSource());
        // getViews shortens the count, so 1,500 views shows "Views: 1.5K" and 250 views shows
        // "Views: 250".
        thumbsViewHolder.txtViewsCount.setText("Views: " + getViews(listItems.get(position).getViewsCount()));
        thumbsViewHolder.txtDuration.setText(Utility.getFormattedStringFromSec(listItems.get(position).getDuration()));
        thumbsViewHolder.txtTime.setText(Utility.getAgoTime(listItems.get(position).getPublishDtm()));

        Picasso.get().load(
                feedType.equals("comedy")
                        ? listItems.get(position).getThumbnailUrl()
                        : listItems.get(position).getThumbnail()
        ).into(thumbsViewHolder.thumbnail, new Callback() {
            @Override
            public void onSuccess() {
                thumbsViewHolder.pBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(final Exception e) {
                thumbsViewHolder.thumbnail.setImageResource(R.drawable.no_image_found);
                thumbsViewHolder.pBar.setVisibility(View.GONE);
            }
        });

        thumbsViewHolder.thumbMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listItems.size() > position) {
                    ReportEvent.getInstance(context).videoClick(listItems.get(position).getTitle(),feedType.substring(0,1).toUpperCase()+feedType.substring(1));
                    listener.onItemClick(listItems.get(position));
                }
            }
        });
    }

    /**
     * Counts of 999 or less, including zero and negatives, come back unchanged. Larger counts are
     * divided by 1000 raised to power and given that power's suffix, for example 2,345,678 becomes
     * "2.3M".
     */
    private String getViews(int count) {
        if (count <= 999)
            return String.valueOf(count);

        // Indexed by power. An int tops out near 2.1 billion, so power reaches at most 3 ("B"),
        // even after the rounding bump below.
        String[] suffixes = new String[]{"", "K", "M", "B", "P"};
        // power counts whole groups of three digits above the first: 1,500 gives log10 3.18 / 3 =
        // 1.06, so 1, and 2,345,678 gives 6.37 / 3 = 2.12, so 2.
        int power = (int) (Math.log10(count) / Math.log10(1000.0));

        // Keeps at most one decimal and drops a trailing ".0": 1,000 scales to 1 and prints "1K",
        // and 1,500 scales to 1.5 and prints "1.5K".
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");
        double scaledCount = count / Math.pow(1000, power);
        // A value that rounds up to 1,000 takes the next suffix: 999,990 gives "1M", not "1,000K".
        if (Math.round(scaledCount * 10) >= 10000) scaledCount = count / Math.pow(1000, ++power);
        return decimalFormat.format(scaledCount) + suffixes[power];
    }

    /**
     * Reorders the tile's own anchor list in place, so the new order stays on the tile across
     * rebinds. A new carousel adapter is then built over that list on every bind.
     */
    private void bindAnchorView(AnchorsOrProgramViewHolder anchorsCarouselHolder, int position) {
        List<Anchor> anchorsList = listItems.get(position).getAnchorsList();
        // Move the pinned anchor to the front of the carousel
        for (int i = 0; i < anchorsList.size(); i++) {
            // Matches by exact display name, so any other spelling or case leaves the order
            // unchanged.
            if (anchorsList.get(i).getName().equals("Nadir Qasim")) {
                Anchor anchor = anchorsList.get(i);
                anchorsList.remove(i);
                anchorsList.add(0, anchor);
            }
        }
        // A new adapter and layout manager are set on every bind, including rebinds of a recycled
        // holder, so the carousel always shows the current tile's list.
        AnchorsCarouselListAdapter adapter = new AnchorsCarouselListAdapter(anchorsList, context, "Pakistan_Anchor_Carousel", feedType);
        setRecyclerView(anchorsCarouselHolder.recyclerView);
        anchorsCarouselHolder.recyclerView.setAdapter(adapter);
    }

    /**
     * Shows at most nine programs in random order in a horizontal carousel. The tile's own list is
     * used when it has one, and otherwise the list stored in GoonjPrefs.
     */
    private void bindProgramsView(AnchorsOrProgramViewHolder anchorsOrProgramViewHolder, int position) {
        List programsList = listItems.get(position).getProgramsList();
        if (programsList == null) {
            programsList = prefs.getPrograms();
        }
        // Shuffles the source list itself, so the tile's stored order (or the list returned from
        // prefs) changes on each bind.
        Collections.shuffle(programsList);
        // Copies the first nine, or all of them if there are fewer, into a new ArrayList, so the
        // carousel does not hold a subList view of the shuffled list.
        programsList = new ArrayList<>(programsList.size() > 9 ? programsList.subList(0, 9) : programsList);


        ProgramsCarouselListAdapter adapter = new ProgramsCarouselListAdapter(programsList, context, "Program_Carousel", feedType);
        setRecyclerView(anchorsOrProgramViewHolder.recyclerView);
        anchorsOrProgramViewHolder.recyclerView.setAdapter(adapter);
    }

    /**
     * Shows an anchor (tag 1) or program (tag 2) with its name, image and a follow toggle stored
     * through DBHelper. A tile with any other tag gets no click listener from this method.
     */
    private void bindSearchResultView(final SearchAnchorProgramHolder searchAnchorProgramHolder, final int position) {
        searchAnchorProgramHolder.headingText.setText(listItems.get(position).getAnchor());
        // The search image is always loaded from getThumbnail, whatever the feed type, and this
        // row has no spinner to hide.
        Picasso.get().load(listItems.get(position).getThumbnail()).into(searchAnchorProgramHolder.anchorImage,
                new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(final Exception e) {
                        searchAnchorProgramHolder.anchorImage.setImageResource(R.drawable.no_image_found);
                    }
                });
        final DBHelper dbHelper = new DBHelper(context);
        // The label and icon name the action a tap will perform, so an item already followed shows
        // "Unfollow".
        if (dbHelper.isAnchorTopicProgramFollowed(listItems.get(position).getAnchor())) {
            searchAnchorProgramHolder.followStateIcon.setImageResource(R.drawable.unfollow);
            searchAnchorProgramHolder.followStateText.setText("Unfollow");
        } else {
            searchAnchorProgramHolder.followStateIcon.setImageResource(R.drawable.follow);
            searchAnchorProgramHolder.followStateText.setText("Follow");
        }
        // Tag 1 stores the follow with type 1 and sends anchor events. Tag 2 stores type 2 and
        // sends program events. The two branches otherwise do the same steps.
        if (listItems.get(position).getTag() == 1) {
            searchAnchorProgramHolder.followUnFollowLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Follow state is read again from the database at tap time, so the
                            // toggle acts on the stored state, not on the state seen when the row
                            // was bound.
                            if (dbHelper.isAnchorTopicProgramFollowed(listItems.get(position).getAnchor())) {
                                dbHelper.deleteUserFollowing(listItems.get(position).getAnchor());
                                searchAnchorProgramHolder.followStateIcon.setImageResource(R.drawable.follow);
                                searchAnchorProgramHolder.followStateText.setText("Follow");
                                ReportEvent.getInstance(context).shootMoreVideosUnfollow(tab);
                                // The name is sent with spaces turned into underscores: "Morning
                                // Show" is sent as "Morning_Show".
                                ReportEvent.getInstance(context).shootAnchorUnFollowSelect(listItems.get(position).getAnchor().replace(" ", "_"));
                            } else {
                                dbHelper.insertUserFollowing(listItems.get(position).getAnchor(), 1);
                                searchAnchorProgramHolder.followStateIcon.setImageResource(R.drawable.unfollow);
                                searchAnchorProgramHolder.followStateText.setText("Unfollow");
                                ReportEvent.getInstance(context).shootMoreVideosFollow(tab);
                                ReportEvent.getInstance(context).shootAnchorFollowSelect(listItems.get(position).getAnchor().replace(" ", "_"));
                            }
                        }
                    }
            );
        } else if (listItems.get(position).getTag() == 2) {
            searchAnchorProgramHolder.followUnFollowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same toggle as the anchor branch, but the follow is stored as type 2 and
                    // program events are reported.
                    if (dbHelper.isAnchorTopicProgramFollowed(listItems.get(position).getAnchor())) {
                        dbHelper.deleteUserFollowing(listItems.get(position).getAnchor());
                        searchAnchorProgramHolder.followStateIcon.setImageResource(R.drawable.follow);
                        searchAnchorProgramHolder.followStateText.setText("Follow");
                        ReportEvent.getInstance(context).shootProgramUnFollowSelect(listItems.get(position).getAnchor().replaceAll(" ", "_"));
                        ReportEvent.getInstance(context).shootMoreVideosUnfollow(tab);
                    } else {
                        dbHelper.insertUserFollowing(listItems.get(position).getAnchor(), 2);
                        searchAnchorProgramHolder.followStateIcon.setImageResource(R.drawable.unfollow);
                        searchAnchorProgramHolder.followStateText.setText("Unfollow");
                        ReportEvent.getInstance(context).shootProgramsFollowSelect(listItems.get(position).getAnchor().replaceAll(" ", "_"));
                        ReportEvent.getInstance(context).shootMoreVideosFollow(tab);
                    }
                }
            });
        }
    }

    /**
     * Builds a new 300x250 ad view on every bind, targets it with a Section taken from the
     * holder's feed category, starts the load, then puts it in the holder's container in place of
     * the old one.
     */
    private void bindAdsView(AdsViewHolder adViewHolder) {

        PublisherAdView publisherAdView = new PublisherAdView(context);
        publisherAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
        publisherAdView.setAdUnitId(Constants.DOUBLE_CLICK_300X250_AD_UNIT_ID);
        publisherAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The loading label is hidden only once an ad arrives. If the load fails, the
                // label stays visible.
                adViewHolder.loadingAd.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });

        // A null or unmapped category keeps "Topstories". For example, "sports" maps to "Sports"
        // and "comedy" falls back to "Topstories".
        String section = "Topstories";
        if (adViewHolder.getFeedCategory() != null) {
            switch (adViewHolder.getFeedCategory()) {
                case "myfeed":
                    section = "MyFeed";
                    break;
                case "sports":
                    section = "Sports";
                    break;
                case "programs":
                    section = "Programs";
                    break;
                case "world":
                    section = "World";
                    break;
                case "featured":
                    section = "Featured";
                    break;
                case "pakistan":
                    section = "Pakistan";
                    break;
                case "viral":
                    section = "Viral";
                    break;
            }
        }
        PublisherAdRequest request = new PublisherAdRequest.Builder().addCustomTargeting("Section", section).build();
        // Loading starts before the view is attached. The listener above hides the label whenever
        // the ad arrives.
        publisherAdView.loadAd(request);
        // Clearing the container first ensures a recycled holder shows only the newest ad view;
        // the ad view it held is destroyed first.
        for (int i = 0; i < adViewHolder.mPublisherAdViewContainer.getChildCount(); i++) {
            if (adViewHolder.mPublisherAdViewContainer.getChildAt(i) instanceof PublisherAdView)
                ((PublisherAdView) adViewHolder.mPublisherAdViewContainer.getChildAt(i)).destroy();
        }
        adViewHolder.mPublisherAdViewContainer.removeAllViews();
        adViewHolder.mPublisherAdViewContainer.addView(publisherAdView);
    }

    /**
     * Custom ad tiles are a plain image loaded from the tile's thumbnail. Only the ad image view
     * is filled here, with no spinner, placeholder or click handling.
     */
    private void bindCustomAdsView(CustomAdViewHolder customAdViewHolder, int adapterPosition) {
        Picasso.get()
                .load(listItems.get(adapterPosition).getThumbnail())
                .into(customAdViewHolder.ad);
    }

    /**
     * Each carousel gets its own horizontal LinearLayoutManager that scrolls in normal,
     * non-reversed order.
     */
    private void setRecyclerView(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Appends the shared footer tile at once but tells the view only after 100 ms. new Handler()
     * posts to the calling thread's Looper, so this must be called from a thread that has one,
     * such as the main thread.
     */
    public void addFooter() {
        listItems.add(listItems.size(), mFooter);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                notifyDataSetChanged();
            }
        }, 100);
    }

    /**
     * List.remove(Object) drops the first match and leaves the list unchanged when no footer is
     * present.
     */
    public void removeFooter() {
        listItems.remove(mFooter);
        // The view is told at once: a layout or scroll before a later notify would still count
        // the removed tile and bind past the end of the list.
        notifyDataSetChanged();
    }


    /**
     * Receives the load-more holder from onBindViewHolder.
     */
    private void bindFooterView(FooterViewHolder footerViewHolder) {
        //nothing needs to be done
    }

    /**
     * Looks up each view the video row fills once, when the holder is created, so binding itself
     * makes no findViewById calls.
     */
    class ThumbsViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView txtTitle;
        private TextView txtTime;
        private TextView txtSource;
        private TextView txtDuration;
        private TextView txtViewsCount;
        private ProgressIndicatorView pBar;
        private LinearLayout thumbMainLayout;

        ThumbsViewHolder(View itemView) {
            super(itemView);
            thumbMainLayout = itemView.findViewById(R.id.thumbMainLayout);
            txtTitle = itemView.findViewById(R.id.title);
            txtDuration = itemView.findViewById(R.id.duration);
            txtTime = itemView.findViewById(R.id.timeAgo);
            txtSource = itemView.findViewById(R.id.source);
            pBar = itemView.findViewById(R.id.progressBar);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            txtViewsCount = itemView.findViewById(R.id.views_count);
        }
    }

    /**
     * Holds the clickable root, title, image and spinner of the shows layout that
     * bindShowViewHolder fills.
     */
    class ShowsViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView txtTitle;
        private ProgressIndicatorView pBar;
        private LinearLayout thumbMainLayout;

        ShowsViewHolder(View itemView) {
            super(itemView);
            thumbMainLayout = itemView.findViewById(R.id.thumbMainLayout);
            txtTitle = itemView.findViewById(R.id.title);
            pBar = itemView.findViewById(R.id.progressBar);
            thumbnail = itemView.findViewById(R.id.thumbnail);
        }
    }

    /**
     * Holds the same four views as the shows holder, taken from the grid item layout that
     * bindGridView fills.
     */
    class GridViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView txtTitle;
        private ProgressIndicatorView pBar;
        private LinearLayout thumbMainLayout;

        GridViewHolder(View itemView) {
            super(itemView);
            thumbMainLayout = itemView.findViewById(R.id.thumbMainLayout);
            txtTitle = itemView.findViewById(R.id.title);
            pBar = itemView.findViewById(R.id.progressBar);
            thumbnail = itemView.findViewById(R.id.thumbnail);
        }
    }

    /**
     * Wraps the inner RecyclerView that both carousel binders give a horizontal layout manager and
     * a new adapter.
     */
    class AnchorsOrProgramViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;

        AnchorsOrProgramViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.guestCarousel);
        }
    }

    /**
     * Holds no views of its own and only carries the load-more layout.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
        }


    }

    /**
     * Holder for image ad tiles. bindCustomAdsView fills only its ad image.
     */
    class CustomAdViewHolder extends RecyclerView.ViewHolder {
        private String feedCategory;
        private TextView loadingAd;
        private TextView advertisement;
        private LinearLayout customAdLayout;
        private ImageView ad;

        CustomAdViewHolder(@NonNull View itemView) {
            super(itemView);
            loadingAd = itemView.findViewById(R.id.loadingAd);
            customAdLayout = itemView.findViewById(R.id.customAdLayout);
            advertisement = itemView.findViewById(R.id.advertisement);
            ad = itemView.findViewById(R.id.ad);
        }

        /**
         * Neither accessor is called from onBindViewHolder for this holder type, so the category
         * stays null there.
         */
        String getFeedCategory() {
            return feedCategory;
        }

        void setFeedCategory(String feedCategory) {
            this.feedCategory = feedCategory;
        }
    }

    /**
     * Holder for banner ads. onBindViewHolder sets its feed category just before bindAdsView reads
     * it.
     */
    class AdsViewHolder extends RecyclerView.ViewHolder {

        private String feedCategory;
        private TextView loadingAd, advertisement;
        /**
         * Holds the ad view currently shown. bindAdsView destroys and replaces it on every bind.
         */
        private LinearLayout mPublisherAdViewContainer;

        AdsViewHolder(View itemView) {
            super(itemView);
            loadingAd = itemView.findViewById(R.id.loadingAd);
            mPublisherAdViewContainer = itemView.findViewById(R.id.publisherAdViewMediumRectContainer);
            advertisement = itemView.findViewById(R.id.advertisement);
        }

        String getFeedCategory() {
            return feedCategory;
        }

        void setFeedCategory(String feedCategory) {
            this.feedCategory = feedCategory;
        }
    }

    /**
     * Views for a search result row: the round image, the heading, and the follow toggle's layout,
     * icon and label.
     */
    class SearchAnchorProgramHolder extends RecyclerView.ViewHolder {
        private CircleImageView anchorImage;
        private FrameLayout followUnFollowLayout;
        private ImageView followStateIcon;
        private TextView followStateText;
        private TextView headingText;

        SearchAnchorProgramHolder(View view) {
            super(view);
            anchorImage = view.findViewById(R.id.anchorImage);
            followUnFollowLayout = view.findViewById(R.id.follow_unfollow_layout);
            followStateIcon = view.findViewById(R.id.followStateIcon);
            followStateText = view.findViewById(R.id.followStateText);
            headingText = view.findViewById(R.id.headingText);
        }
    }
}
