package com.melnodex.oldboy.callback;

import com.melnodex.oldboy.data.CommonBean;

/**
 * Unlike the other callbacks here, this does not extend MessageObserver. A listener implements
 * the calls it needs: an added history item also reaches onBeanChanged.
 */
public interface HistoryListener {

    default void onBeanSelected(CommonBean changeTask) {
    }

    default void onBeanChanged(CommonBean changeTask) {
    }

    default void onHistoryAdded(CommonBean item) {
        onBeanChanged(item);
    }

    default void onHistoryRemoved(CommonBean item) {
    }

}
