/*
 * Stateless static helpers over the support FragmentManager. open hides the fragment now in the
 * page container and adds the new one above it with a back-stack entry, goBack pops one entry, and
 * clearTop pops them all. Popping an entry reverses its transaction, so the hidden page shows
 * again.
 */
package com.melnodex.opera.ui.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.opera.R;
import com.melnodex.opera.ui.view.MainActivity;

/**
 * Opens second-level pages of the main screen over its tabs. Each page goes on the fragment back
 * stack under its tag, so back returns to the page below it.
 */
public class FragmentNavigator {

    private static final String TAG = "FragmentNavigator";

    /**
     * Adds the page into the main screen's page container and hides the page below it. Without
     * opera's main screen (its pages shown in the other app), the other app's main screen takes it.
     */
    public static void open(Fragment fragment, String tag) {
        MainActivity activity = MainActivity.Instance;
        if (activity == null) {
            NavigationUtils.showMainFragment(fragment, tag);
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The fragment the container currently holds is hidden rather than removed, so it keeps
        // its view and state under the new page.
        Fragment top = fm.findFragmentById(R.id.app_child_layout);
        if (top != null) {
            transaction.hide(top);
        }
        transaction.add(R.id.app_child_layout, fragment, tag);
        transaction.addToBackStack(tag);
        // Pages may be opened after the state is saved (from a push, say).
        transaction.commitAllowingStateLoss();
    }

    /**
     * Closes the top page. Returns false when no page is open, so the caller handles back itself.
     */
    public static boolean goBack(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.getBackStackEntryCount() == 0) {
            return false;
        }
        try {
            fm.popBackStack();
            // popBackStack is asynchronous, so true means a pop was queued, not that the page is
            // already gone.
            return true;
        } catch (IllegalStateException e) {
            // A pop that the manager refuses, for example after the state is saved, is reported
            // the same way as no open page.
            Logger.error(TAG, "goBack: " + e.getMessage());
            return false;
        }
    }

    /** Closes every open page, back to the tabs. */
    public static void clearTop(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            // A null name with the inclusive flag pops every entry, including the first page that
            // was opened.
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
