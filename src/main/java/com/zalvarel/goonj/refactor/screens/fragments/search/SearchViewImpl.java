/*
 * Builds the search screen from its layout and passes three user actions to the registered
 * listeners: a keyword search, a tap on a result, and the back button. search() trims the box's
 * text and notifies listeners only when something is left, so a box holding only spaces is treated
 * like an empty one. Each result list gets a fresh adapter, and the no-items text is shown only
 * when that list is empty.
 */
package com.zalvarel.goonj.refactor.screens.fragments.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvarel.goonj.R;
import com.zalvarel.goonj.adapters.GenericFeedAdapter;
import com.zalvarel.goonj.models.Video;
import com.zalvarel.goonj.refactor.commons.obervables.BaseObservableView;
import com.zalvarel.goonj.refactor.navigator.ScreenNavigator;

import java.util.List;

/**
 * Search screen view: a keyword box, the results list and back. A keyword is searched from the
 * search button or the keyboard's search action; an empty one is not searched.
 */
public class SearchViewImpl extends BaseObservableView<Search.Listener> implements Search {

    private final EditText mKeyword;
    private final RecyclerView mResults;
    private final TextView mNoItems;

    public SearchViewImpl(LayoutInflater inflater, ViewGroup parent, ScreenNavigator screenNavigator) {
        setRootView(inflater.inflate(R.layout.fragment_search, parent, false));
        mKeyword = findViewById(R.id.searchText);
        mResults = findViewById(R.id.searchRecycler);
        mNoItems = findViewById(R.id.noItems);
        mResults.setLayoutManager(new LinearLayoutManager(getContext()));

        findViewById(R.id.search).setOnClickListener(v -> search());
        // Returns true only for the keyboard's search action, which consumes it. Any other editor
        // action returns false, so its default handling still runs.
        mKeyword.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });
        findViewById(R.id.backButton).setOnClickListener(v -> {
            for (Listener listener : getListeners()) listener.onBackPressed();
        });
    }

    private void search() {
        String keyword = mKeyword.getText().toString().trim();
        if (keyword.isEmpty()) return;
        for (Listener listener : getListeners()) listener.onSearch(keyword);
    }

    @Override
    public void onBindSearchResults(List<Video> list) {
        // For an empty list the new adapter draws no rows, so the no-items text is the only thing
        // shown.
        mNoItems.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        // A new adapter is made on every call, so earlier results are replaced, not merged. Each
        // tap on a result is passed to every registered listener.
        mResults.setAdapter(new GenericFeedAdapter(getContext(), list, "search", video -> {
            for (Listener listener : getListeners()) listener.onItemClicked(video);
        }));
    }
}
