/*
 * Anchor screen that stops the camera preview and streams a capture of the screen instead,
 * starting it after the base setup and stopping it before the base onDestroy runs.
 */
package com.melnodex.oldboy.live.anchor.screen;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.live.anchor.TCBaseAnchorActivity;

/**
 * 录屏直播：主播页面推送的是屏幕画面而不是摄像头，离开页面时停止录屏。
 */
public class TCScreenAnchorActivity extends TCBaseAnchorActivity {

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_screen_anchor);
        super.initViews();
        liveRoom.stopLocalPreview();
        liveRoom.startScreenCapture();
    }

    @Override
    protected void onDestroy() {
        liveRoom.stopScreenCapture();
        super.onDestroy();
    }
}
