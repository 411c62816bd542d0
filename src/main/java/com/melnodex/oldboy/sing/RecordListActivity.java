/*
 * Hosts the list of recorded performances: it tints the status bar with the theme colour, then
 * puts a RecordListFragment into the fl_main container of its layout.
 */
package com.melnodex.oldboy.sing;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;
import com.melnodex.oldboy.ui.view.frg.RecordListFragment;

/**
 * 录制的演唱列表
 */
public class RecordListActivity extends BaseActivity {

    @Override
    protected void initViews(Bundle savedInstanceState) {
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.theme_color), 0);
        RecordListFragment frg = new RecordListFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace() clears whatever fragment already sits in fl_main, so a repeated initViews
        // still leaves only one list.
        transaction.replace(R.id.fl_main, frg);
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_list;
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected boolean isEventBusEnabled() {
        return false;
    }
}
