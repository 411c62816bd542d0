/*
 * Base fragment that logs its create, resume, pause and destroy callbacks through AppLog2 under
 * the runtime class's simple name, and caches its host activity during onCreate.
 */
package com.melnodex.common.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melnodex.common.log.AppLog2;

public class BaseFragment extends Fragment {

    /**
     * Computed at construction from getClass(), so a subclass logs under its own name.
     */
    private String tag = getClass().getSimpleName();
    protected Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog2.log(tag,"onCreate");
        // Set only here, so activity is null before onCreate and afterwards keeps whatever
        // getActivity() returned at that moment.
        activity = getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog2.log(tag, "onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog2.log(tag,"onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog2.log(tag,"onResume");
    }
}
