/*
 * Shows an app's permission list in a vertical RecyclerView. The start method packs an ApkInfo
 * into the intent under "apk_info", and initListeners reads it back and hands its permissions to
 * the adapter. initListeners uses the list view that initViews looks up, so initViews must run
 * first. The back button only finishes the activity.
 */
package com.melnodex.oldboy.ad.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ad.adapter.AdPermissionAdapter;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;

public class AdPermissionListActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView permissionList;
    private ApkInfo apkInfo;

    /**
     * 跳转到对应的权限列表
     *
     * @param context 上下文
     * @param apkInfo 应用信息
     */
    public static void start(Context context, ApkInfo apkInfo) {
        Intent intent = new Intent(context, AdPermissionListActivity.class);
        // This key must match the one read back in initListeners.
        intent.putExtra("apk_info", apkInfo);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ad_permission_list;
    }

    @Override
    protected boolean isEventBusEnabled() {
        return false;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        //设置状态栏颜色为主题色
        StatusBarUtils.setColor(this, getResources().getColor(R.color.theme_color), 0);
        permissionList = findViewById(R.id.ry_permission_list);

        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        // With no ApkInfo in the intent, the activity closes at once and nothing is bound.
        apkInfo = getIntent().getParcelableExtra("apk_info");
        if (apkInfo == null) {
            finish();
            return;
        }
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        permissionList.setLayoutManager(manager);
        AdPermissionAdapter mAdapter = new AdPermissionAdapter(apkInfo.permissions);
        permissionList.setAdapter(mAdapter);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }
}
