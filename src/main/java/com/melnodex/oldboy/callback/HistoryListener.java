package com.melnodex.oldboy.callback;

import com.melnodex.oldboy.data.CommonBean;

/**
 * Unlike the other callbacks here, this does not extend MessageObserver.
 */
public interface HistoryListener {

    void onBeanSelected(CommonBean changeTask);

    void onBeanChanged(CommonBean changeTask);

}
