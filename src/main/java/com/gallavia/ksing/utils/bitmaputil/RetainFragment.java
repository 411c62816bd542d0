/*
 * Keeps one object alive across Activity recreation by holding it in a UI-less fragment that is
 * marked as retained. Callers get the fragment through getOrCreate, which reuses the instance
 * registered under the class tag or else adds a new one. They then read and write the held object
 * with the getter and setter.
 */
package com.gallavia.ksing.utils.bitmaputil;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

/**
 * Fragment that keeps an object reference across Activity recreation
 */
public class RetainFragment extends Fragment {
    private static final String TAG = "RetainFragment";

    public static RetainFragment getOrCreate(FragmentManager fm) {
        // The tag is the lookup key, so every caller sharing this FragmentManager receives the
        // same instance.
        RetainFragment fragment = (RetainFragment) fm.findFragmentByTag(TAG);

        if (fragment == null) {
            Log.i(TAG, "create RetainFragment!");
            fragment = new RetainFragment();
            // The fragment has no view and is added by tag only; the object it holds is whatever
            // the caller last set.
            fm.beginTransaction().add(fragment, TAG).commit();
        }

        return fragment;
    }

    private Object sObject;

    public Object getRetainedObject() {
        return sObject;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Make sure this fragment will not be destroyed on Activity recreating.
        setRetainInstance(true);
    }

    public void setRetainedObject(Object object) {
        sObject = object;
    }
}
