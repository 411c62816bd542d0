/*
 * Hosts one download-list fragment in fl_main, chosen from the extras passed by the two start
 * methods. A positive pid selects the per-episode list. Otherwise the device manufacturer picks
 * between two variants of the overall download list. The title and pid reach the fragment as
 * arguments built from a CommonBean.
 */
package com.melnodex.oldboy.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melnodex.common.util.StringUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;
import com.melnodex.oldboy.ui.view.mine.DownloadEpVideoDetailFrg;
import com.melnodex.oldboy.ui.view.mine.DownloadVideoDetailFrg;
import com.melnodex.oldboy.ui.view.mine.DownloadVideoDetailFrgV2;

public class DownloadActivity extends BaseActivity {

    private int downloadPid = 0;
    private String title = "";

    public static void start(Context context) {
        context.startActivity(new Intent(context, DownloadActivity.class));
    }


    public static void startWithPid(Context context, int pid, String title) {
        Intent intent = new Intent(context, DownloadActivity.class);
        intent.putExtra("down_pid", pid);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void preCreate() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        StatusBarUtils.setColor(this, getResources().getColor(R.color.theme_color), 0);
        // When the extras are missing, the pid is 0 and the title is null. That is the case for
        // start(), so that path shows the default name and a whole-list fragment.
        downloadPid = getIntent().getIntExtra("down_pid", 0);
        title = getIntent().getStringExtra("title");
        CommonBean bean = new CommonBean();
        // With a title, for example startWithPid(ctx, 12, "X"), the bean gets name X and rid 12.
        // With an empty title, the rid keeps the bean's default even if a pid was passed.
        if (StringUtils.isEmpty(title)) {
            bean.mName = "我的下载";
        } else {
            bean.mName = title;
            bean.mRid = downloadPid;
        }
        Bundle bundle = bean.toBundle();
        bean.mFrPath = "下载";
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment;
        if (downloadPid > 0) {
            fragment = new DownloadEpVideoDetailFrg();
        } else {
            String tMod = Build.MANUFACTURER;
            // This is an exact, case-sensitive match on the manufacturer string; every other
            // value, including other spellings, gets the default fragment.
            if (tMod.equals("vivo") || tMod.equals("OPPO")) {
                fragment = new DownloadVideoDetailFrgV2();
            } else {
                fragment = new DownloadVideoDetailFrg();
            }
        }
        fragment.setArguments(bundle);
        ft.replace(R.id.fl_main, fragment);
        // The commit is allowed even after the activity state has been saved, so the change can be
        // lost if that state is restored.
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
