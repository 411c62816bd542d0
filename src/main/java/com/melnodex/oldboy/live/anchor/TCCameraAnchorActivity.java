/*
 * Anchor screen that sets its camera layout before the base setup, so super.initViews runs against
 * this layout. It then starts the local preview in anchor_video_view, passing the "camera" extra,
 * which is true when absent.
 */
package com.melnodex.oldboy.live.anchor;

import com.melnodex.oldboy.R;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * 摄像头直播：主播页面加上摄像头预览，预览使用准备页选定的前后摄像头（intent 的 "camera"）。
 */
public class TCCameraAnchorActivity extends TCBaseAnchorActivity {

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_camera_anchor);
        super.initViews();
        TXCloudVideoView videoView = (TXCloudVideoView) findViewById(R.id.anchor_video_view);
        liveRoom.startLocalPreview(getIntent().getBooleanExtra("camera", true), videoView);
    }
}
