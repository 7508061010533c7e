/*
 * Runs video search. The view reports a keyword, the fragment asks FetchVideosListUseCase for
 * matching videos, and results come back through onVideosSuccess into both mSearchList and the
 * view. Tapping a result opens VideoLandingScreenActivity with that video and the whole result
 * list. Back presses pop the activity's back stack. Both listener registrations exist only between
 * onStart and onStop, and the use case is set in onViewCreated before onStart needs it.
 */
package com.zalvarel.goonj.refactor.screens.fragments.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalvarel.goonj.analytics.ReportEvent;
import com.zalvarel.goonj.models.Video;
import com.zalvarel.goonj.refactor.commons.views.BaseFragment;
import com.zalvarel.goonj.refactor.network.usecases.FetchVideosListUseCase;
import com.zalvarel.goonj.refactor.screens.videoscreen.VideoLandingScreenActivity;
import com.zalvarel.goonj.refactor.utils.ToastHelper;

import java.io.Serializable;
import java.util.List;

public class SearchFragment extends BaseFragment implements Search.Listener, FetchVideosListUseCase.Listener {

    private Search mSearchView;
    private FetchVideosListUseCase mUseCase;
    /**
     * The last successful result list, kept so a tapped video opens together with the other
     * results; it is null until the first success.
     */
    private List<Video> mSearchList;

    public static SearchFragment newInstance(Bundle bundle) {
        SearchFragment fragment = new SearchFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSearchView = getCompositionRoot().getViewFactory().getSearchViewImpl(container, getCompositionRoot().getScreensNavigator());
        return mSearchView.getRootView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onStart registers on this use case, so it must be set here first.
        mUseCase = getCompositionRoot().getVideoListUseCase();
    }

    @Override
    public void onStart() {
        super.onStart();
        mSearchView.registerListener(this);
        // Both listeners are tied to the started state and removed together in onStop.
        mUseCase.registerListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mSearchView.unregisterListener(this);
        mUseCase.unregisterListener(this);
    }

    @Override
    public void onVideosSuccess(List<Video> list) {
        mSearchList = list;
        mSearchView.onBindSearchResults(list);
    }

    @Override
    public void onVideosFailed(String errorMessage) {
        ToastHelper toast = new ToastHelper(getContext());
        // The use case's message is shown as is, after an "Error: " prefix.
        toast.showToast("Error: "+errorMessage);
    }

    @Override
    public void onItemClicked(Video video) {
        Intent videoIntent = new Intent(getContext(), VideoLandingScreenActivity.class);
        videoIntent.putExtra(VideoLandingScreenActivity.ARGS_VIDEO, video);
        videoIntent.putExtra(VideoLandingScreenActivity.ARGS_FEED, "search");
        // The cast needs the list returned by the use case to be serializable.
        videoIntent.putExtra(VideoLandingScreenActivity.ARGS_FEED_LIST, (Serializable) mSearchList);
        if(getActivity() != null)
            getActivity().startActivity(videoIntent);
        // The analytics event is recorded after the launch attempt.
        ReportEvent.getInstance(getActivity()).searchResultsVideoClick();
    }

    @Override
    public void onSearch(String keyword) {
        // Each submitted keyword starts a new fetch, and the answer arrives in onVideosSuccess or
        // onVideosFailed.
        mUseCase.fetchSearchAndNotify(keyword,15,0);
    }

    @Override
    public void onBackPressed() {
        // Nothing happens when the fragment is detached; otherwise the top entry of the activity's
        // back stack is popped.
        if(getActivity() != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            fragmentManager.popBackStack();
            transaction.commit();
        }
    }
}
