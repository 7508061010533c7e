package com.zalvarel.goonj.refactor.commons.obervables;

import com.zalvarel.goonj.refactor.commons.views.BaseView;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Base class for views that can also be observed.
 * <p>
 * Provides the view functionalities (through BaseView) and keeps the set of registered
 * listeners exposed through the ObservableView interface.
 */
public abstract class BaseObservableView<ListenerType> extends BaseView implements ObservableView<ListenerType> {

    /**
     * A set, so registering the same listener twice keeps one entry and removing an unknown one
     * does nothing; notification order is unspecified.
     */
    private Set<ListenerType> mListeners = new HashSet<>();

    @Override
    public void registerListener(ListenerType listener) {
        mListeners.add(listener);
    }

    @Override
    public void unregisterListener(ListenerType listener) {
        mListeners.remove(listener);
    }

    /**
     * Read-only view over the live set; changing registrations while iterating it can throw
     * ConcurrentModificationException.
     */
    protected final Set<ListenerType> getListeners() {
        return Collections.unmodifiableSet(mListeners);
    }

}
