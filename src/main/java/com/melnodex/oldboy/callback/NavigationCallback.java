/*
 * MessageObserver that receives either a new title string or a Fragment class to switch to.
 */
package com.melnodex.oldboy.callback;

import android.support.v4.app.Fragment;

import com.melnodex.oldboy.base.messagemgr.MessageObserver;

public interface NavigationCallback extends MessageObserver {

    void onTitleSet(String title);

    void onFragmentSwitch(Class<? extends Fragment> activityClass);
}
