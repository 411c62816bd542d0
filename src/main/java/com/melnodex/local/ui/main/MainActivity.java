/*
 * Offers two buttons that each open LocalDataActivity for videos and images with a
 * LocalPickConfig. One opens the picker in list mode with no limits. The other opens it in select
 * mode with size, duration, length and time bounds and a result callback that shows a long toast
 * with the number of items chosen.
 */
package com.melnodex.local.ui.main;

import android.os.Bundle;
import android.view.View;

import com.melnodex.common.ui.base.BaseActivity;
import com.melnodex.common.util.ToastUtil;
import com.melnodex.componentbase.local.b.LocalPickConfig;
import com.melnodex.local.R;
import com.melnodex.local.ui.local.LocalDataActivity;

public class MainActivity extends BaseActivity {



    private void onLocalButtonClick(View view) {
        startLocalPicker();
    }

    private void onUploadButtonClick(View view) {
        startUploadPicker();
    }

    /**
     * List mode only: video and image flags, and no limits or callback.
     */
    private void startLocalPicker(){
        LocalPickConfig config = new LocalPickConfig.Builder()
                .addFlags(LocalPickConfig.DATA_TYPE_VIDEO)
                .addFlags(LocalPickConfig.DATA_TYPE_IMAGE)
                .setMode(LocalPickConfig.PAGE_TYPE_LIST)
                .build();
        LocalDataActivity.start(this, config);
    }

    /**
     * 100 * 1024 * 1024L = 104,857,600, and the L suffix makes it a long. Each min/max pair is
     * passed as a long. The callback shows the size of the selected collection in a long toast.
     */
    private void startUploadPicker(){
        LocalPickConfig config = new LocalPickConfig.Builder()
                .addFlags(LocalPickConfig.DATA_TYPE_VIDEO)
                .addFlags(LocalPickConfig.DATA_TYPE_IMAGE)
                .setMode(LocalPickConfig.PAGE_TYPE_SELECT)
                .setMaxSize(100 * 1024 * 1024L)
                .setMinDuration(1000L)
                .setMaxDuration(3000000L)
                .setMinLength(20480L)
                .setMaxLength(5242880L)
                .setMinTime(400L)
                .setMaxTime(800L)
                .setResultCallback((sender, selected) -> ToastUtil.showLong("选择了" + selected.size() + " 个数据"))
                .build();
        LocalDataActivity.start(this, config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById below, or the buttons would not be found.
        setContentView(R.layout.local_activity_main);

        findViewById(R.id.local_btn).setOnClickListener(
                view -> onLocalButtonClick(view));

        findViewById(R.id.local_upload_btn).setOnClickListener(
                view -> onUploadButtonClick(view));
    }
}
