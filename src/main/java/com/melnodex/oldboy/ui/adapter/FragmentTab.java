/*
 * Pairs a tab title with the Fragment it shows. Both fields are public and can be reassigned.
 */
package com.melnodex.oldboy.ui.adapter;

import android.support.v4.app.Fragment;

public class FragmentTab {
    //fragment实例
    public Fragment fragment;
    //该tab的标题
    public String title;

    public FragmentTab(String title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }
}
