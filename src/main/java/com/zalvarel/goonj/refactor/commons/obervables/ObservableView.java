package com.zalvarel.goonj.refactor.commons.obervables;

import com.zalvarel.goonj.refactor.commons.views.ViewMvc;

/**
 * This interface represents our standard API offered by observable views (views that can notify listeners about changes).
 *
 */
public interface ObservableView<ListenerType> extends ViewMvc {

    /**
     * Register a listener to receive notifications from this view class.
     *
     * @param listener a new listener to be notified about this view class's state changes.
     */
    public void registerListener(ListenerType listener);

    /**
     * Unregister a registered listener from received notifications from this view class.
     *
     * @param listener a registered listener to be unregistered from receiving notifications about this view class's state changes.
     */
    public void unregisterListener(ListenerType listener);
}
