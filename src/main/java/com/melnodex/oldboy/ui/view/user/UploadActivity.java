/*
 * Hosts a single UploadFrg, optionally seeded with local media items. startWithDatas stores the
 * list in DataHolder and puts only the returned int key in the intent. initViews reads the list
 * back, copies it, and picks the fragment factory based on whether any items came. Back presses go
 * to the attached UploadFrg when there is one.
 */
package com.melnodex.oldboy.ui.view.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melnodex.common.util.DataHolder;
import com.melnodex.componentbase.local.b.LocalMedia;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class UploadActivity extends BaseActivity {

    /**
     * The intent extra holds the DataHolder namespace int, not the media list itself.
     */
    private static final String keyLocalDatasIdentify = "key_local_datas_identify";

    private List<LocalMedia> localDatas = null;

    public static void start(Context context) {
        Intent intent = new Intent(context, UploadActivity.class);
        context.startActivity(intent);
    }

    public static void startWithDatas(Context context, List<? extends LocalMedia> selectList) {
        Intent intent = new Intent(context, UploadActivity.class);

        // The list stays in DataHolder, and only the returned key travels in the intent.
        int namespace = DataHolder.put(selectList);
        intent.putExtra(keyLocalDatasIdentify, namespace);

        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // The first UploadFrg found takes the back press, and the activity's own back handling is
        // skipped. Leaving the screen then depends on the fragment.
        for (Fragment frag : fragments) {
            if (frag instanceof UploadFrg) {
                ((UploadFrg) frag).onBackPressed();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void beforeContentView() {
        super.beforeContentView();
        StatusBarUtils.setColor(this, getResources().getColor(R.color.theme_color), 0);
    }

    @Override
    protected boolean isEventBusEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_login;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initViews(Bundle params) {
        // start() sets no extra, so the default 0 is looked up. A null result leaves localDatas
        // null.
        int namespace = getIntent().getIntExtra(keyLocalDatasIdentify, 0);
        List<LocalMedia> dataStore = (List<LocalMedia>) DataHolder.get(namespace);
        if (dataStore != null) {
            // The items are copied into a new list, so the fragment gets this list rather than the
            // one held in DataHolder.
            localDatas = new ArrayList<>();
            localDatas.addAll(dataStore);
        }

        Fragment frg;
        // A null list and an empty list both lead to the plain fragment with no data.
        if (localDatas == null || localDatas.size() == 0) {
            frg = UploadFrg.newInstance();
        } else {
            frg = UploadFrg.newInstanceWithData(localDatas);
        }

        // commitAllowingStateLoss does not throw when the activity's state is already saved, but
        // the add can then be lost on restore.
        getSupportFragmentManager().beginTransaction().add(R.id.content_fl, frg).commitAllowingStateLoss();
    }
}
