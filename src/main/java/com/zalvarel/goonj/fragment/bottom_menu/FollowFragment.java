/*
 * Shows the topics saved in preferences as tappable chips in a centred flexbox and lets the user
 * follow or unfollow each one. When the view is created, init sets up preferences, the database
 * helper and the views. uponSuccess then copies the topics into the fragment's list, marks those
 * already followed in the database, and inflates one chip per topic. Each chip's click handler
 * flips the selected flag of the topic at its index in that shared list, writes the change to the
 * database and reports an analytics event.
 */
package com.zalvarel.goonj.fragment.bottom_menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalvarel.goonj.R;
import com.zalvarel.goonj.analytics.ReportEvent;
import com.zalvarel.goonj.models.Topic;
import com.zalvarel.goonj.storage.DBHelper;
import com.zalvarel.goonj.storage.GoonjPrefs;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;

import java.util.ArrayList;
import java.util.List;

public class FollowFragment extends Fragment {

    private FlexboxLayout layout;
    private ProgressBar pb;
    private List<Topic> list;
    private DBHelper dbHelper;
    private GoonjPrefs prefs;

    /**
     * The bundle is attached only when it isn't null, so a null bundle leaves getArguments
     * returning null.
     */
    public static FollowFragment newInstance(Bundle bundle) {
        FollowFragment fragment = new FollowFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_topics_follow, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);

        // init must run first, because uponSuccess uses the prefs, list, pb, layout and dbHelper
        // fields that init assigns.
        uponSuccess(prefs.getTopics());
    }

    private void init(View view) {
        prefs = new GoonjPrefs(getActivity());
        list = new ArrayList<>();
        layout = view.findViewById(R.id.flexBox);
        pb = view.findViewById(R.id.progressBar);
        layout.setJustifyContent(JustifyContent.CENTER);
        dbHelper = new DBHelper(getActivity());
        ReportEvent.getInstance(getActivity()).shootFollowTopicView();
    }

    private void uponSuccess(List<Topic> response) {
        pb.setVisibility(View.GONE);
        // The progress bar is hidden before this check, so it disappears even when there are no
        // topics; a null response leaves the list and layout unchanged.
        if (list == null || response == null) return;
        // Contents are replaced in place, because the click handlers read this same list object by
        // index.
        list.clear();
        list.addAll(response);

        // This must run after the list is filled and before the chips are built, since getTextView
        // reads isSelected to choose each chip's starting look.
        mapTopicsFromDb();

        // The index is handed to each chip so its handler finds its topic in list; for example,
        // the third chip always toggles list.get(2).
        for (int i = 0; i < list.size(); i++) {
            View textView = getTextView(i, list.get(i).getName());
            if (textView != null) layout.addView(textView);
        }
    }

    // Marks topics the user already follows (stored with type 0) as selected
    private void mapTopicsFromDb() {
        // Each followed name is compared with every topic, so a name shared by several topics
        // marks them all, and names with no matching topic are ignored.
        List<String> dbTopics = dbHelper.getUserFollowings(0);
        for (String followedName : dbTopics) {
            for (Topic item : list) {
                if (item.getName().equals(followedName)) {
                    item.setSelected(true);
                }
            }
        }
    }

    private View getTextView(int position, String name) {
        // Returns null when the fragment has no activity, and the caller then skips that chip.
        if (getActivity() == null) return null;
        // The item is inflated with no parent, so its root layout params are applied only when it
        // is added to the flexbox.
        final View view = getActivity().getLayoutInflater().inflate(R.layout.topics_single_item, null);
        TextView tv = view.findViewById(R.id.item);
        ImageView tickIcon = view.findViewById(R.id.filter_check);

        tv.setText(name);
        if (list.get(position).isSelected()) {
            tickIcon.setVisibility(View.VISIBLE);
            tv.setBackgroundResource(R.drawable.text_selected);
        } else {
            tickIcon.setVisibility(View.GONE);
            tv.setBackgroundResource(R.drawable.text_rounded);
        }

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Following stores the name with type 0, the same type mapTopicsFromDb queries,
                // while unfollowing deletes by name alone.
                if (!list.get(position).isSelected()) {
                    tv.setBackgroundResource(R.drawable.text_selected);
                    tickIcon.setVisibility(View.VISIBLE);
                    list.get(position).setSelected(true);
                    dbHelper.insertUserFollowing(list.get(position).getName(), 0);
                    // Spaces become underscores in the event value, so "World News" is sent as
                    // "World_News".
                    ReportEvent.getInstance(getActivity()).shootTopicFollowSelect(
                            list.get(position).getName().replaceAll(" ", "_"));
                } else {
                    tickIcon.setVisibility(View.GONE);
                    tv.setBackgroundResource(R.drawable.text_rounded);
                    list.get(position).setSelected(false);
                    dbHelper.deleteUserFollowing(list.get(position).getName());
                    ReportEvent.getInstance(getActivity()).shootTopicUnFollowSelect(
                            list.get(position).getName().replaceAll(" ", "_"));
                }
            }
        });
        return view;
    }

}
