/*
 * Shows the in-progress downloads screen by placing a DownloadingDetailFrg into fl_main, reusing
 * the download layout. It reads no extras, start() is its only entry point, and the fragment's
 * arguments come from the bundle of a fresh CommonBean.
 */
package com.melnodex.oldboy.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;
import com.melnodex.oldboy.ui.view.mine.DownloadingDetailFrg;

public class DownloadingActivity extends BaseActivity {


    public static void start(Context context) {
        context.startActivity(new Intent(context, DownloadingActivity.class));
    }

    @Override
    protected void preCreate() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        StatusBarUtils.setColor(this, getResources().getColor(R.color.theme_color), 0);
        CommonBean bean = new CommonBean();
        Bundle bundle = bean.toBundle();
        bean.mFrPath = "下载";
        bean.mName = "正在下载";
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment;
        // Unlike DownloadActivity, there is no pid or manufacturer branch, so every launch gets
        // the same fragment.
        fragment = new DownloadingDetailFrg();
        fragment.setArguments(bundle);
        ft.replace(R.id.fl_main, fragment);
        // The commit goes ahead even after state has been saved, so the transaction may be dropped
        // if the activity is restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download;
    }

    protected boolean isSlidingEnabled() {
        return false;
    }
}
