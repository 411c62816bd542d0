/*
 * NavigationCallback that ignores both title updates and fragment-class switches, for a subclass
 * to override as needed.
 */
package com.melnodex.oldboy.callback;

import android.support.v4.app.Fragment;

public class EmptyNavigationCallback implements NavigationCallback {
    @Override
    public void onTitleSet(String title) {

    }

    @Override
    public void onFragmentSwitch(Class<? extends Fragment> fragmentClass) {

    }
}
