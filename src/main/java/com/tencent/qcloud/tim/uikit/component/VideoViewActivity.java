/*
 * Plays a chat video full screen and lets the user keep a copy at an app save path. initView
 * derives the download and save paths from the static mCurrentOriginalVideo. It plays the first
 * existing local file among the intent's video, the download path and the save path, and otherwise
 * streams the SDK's video URL. The thumbnail comes from the intent snapshot or, failing that, the
 * SDK snapshot URL. The download icon requests permission and then runs downloadVideo, which
 * downloads when needed, copies the file on a background executor and posts toasts, icon changes
 * and the dialog close to the main executor.
 */
package com.tencent.qcloud.tim.uikit.component;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.jzvd.Jzvd;

import com.bumptech.glide.Glide;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.chat.ChatApp;
import com.melnodex.common.AppExecutors;
import com.melnodex.common.util.ActivityUtils;
import com.melnodex.common.util.FileUtil2;
import com.melnodex.common.util.UrlUtils;
import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.imsdk.v2.V2TIMVideoElem;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.utils.FileUtil;
import com.tencent.qcloud.tim.uikit.utils.TUIKitConstants;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;

import java.io.File;

public class VideoViewActivity extends Activity {
    private static final String TAG = VideoViewActivity.class.getSimpleName();
    private VideoPlayer mVideoView;
    /**
     * Static input that the caller sets before launch. When it is null there is no download or
     * save path, and no SDK fallback for playback or the thumbnail.
     */
    public static V2TIMVideoElem mCurrentOriginalVideo;
    private ImageView mDownOriginalIv;
    private ProgressDialog mLoginDialog;
    /**
     * Download target built from the video UUID. It stays null without a video element, which
     * makes the download icon do nothing.
     */
    private String mDownPath;
    /**
     * First existing local file among the intent video, the download path and the save path, or
     * null when none exists.
     */
    private String mPlayPath;
    private String mSavePath;

    private void onDownloadClick(View v) {
        if (mDownPath == null) {
            return;
        }
        // An existing copy at the save path only repeats the saved toast.
        if (FileUtil2.isFileExists(mSavePath)) {
            CustomToast.show("已保存到" + mSavePath);
        } else {
            PhotoViewActivity.checkStoragePermission(this, () -> downloadVideo());
        }
    }


    /**
     * Runs on the background executor. The media scan and toast follow only a successful copy, but
     * the dialog is closed either way. UI work is posted to the main executor.
     */
    private void copyToSavePath(String originPath) {
        boolean copy = FileUtil2.copyFile(new File(originPath), new File(mSavePath));
        if (copy) {
            ChatApp.get().getManager().notifyMediaScan(mSavePath, true);
            AppExecutors.getInstance().getMainExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    CustomToast.show("已保存到" + mSavePath);
                    if (mDownOriginalIv != null) {
                        mDownOriginalIv.setImageResource(R.drawable.chat_icon_downed);
                    }
                }
            });
        }
        AppExecutors.getInstance().getMainExecutor().execute(this::closeLoginDialog);
    }

    private void copyDownFile(String downPath) {
        // Hands the copy to the serial executor from AppExecutors instead of running it on the
        // calling thread.
        AppExecutors.getInstance().getSerialExecutor().execute(() -> copyToSavePath(downPath));
    }


    private void downloadVideo() {
        mSavePath = ChatApp.get().getManager().getSavePath(mDownPath, true);
        showLoginDialog(this);
        // A local file that is already playing, such as the intent's video, is copied directly
        // without any SDK download.
        if (FileUtil2.isFileExists(mPlayPath)) {
            copyDownFile(mPlayPath);
            return;
        }
        File file = new File(mDownPath);
        if (!file.exists()) {
            mCurrentOriginalVideo.downloadVideo(mDownPath, new V2TIMDownloadCallback() {
                @Override
                public void onProgress(V2TIMElem.V2ProgressInfo progress) {
                    TUIKitLog.i("downloadVideo progress current:", progress.getCurrentSize() + ", total:" + progress.getTotalSize());
                    if (mLoginDialog != null) {
                        // Gives the percentage of bytes received. For example, 512 of 2048 gives
                        // 0.25 × 100 = 25.
                        int percentNum = (int) (progress.getCurrentSize() * 1.0f / progress.getTotalSize() * 100);
                        mLoginDialog.setMessage("已下载" + percentNum + "%，请稍候...");
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    // On failure the dialog is closed and a toast is shown, and no copy is
                    // attempted.
                    closeLoginDialog();
                    CustomToast.show("下载失败");
                }

                @Override
                public void onSuccess() {
                    copyDownFile(file.getPath());
                }
            });
        } else {
            copyDownFile(file.getPath());
        }
    }

    private void initListener() {
        mDownOriginalIv.setOnClickListener(v -> onDownloadClick(v));
    }

    private void initView() {

        mVideoView = (VideoPlayer) findViewById(R.id.video_view);
        mDownOriginalIv = findViewById(R.id.down_original);
        findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both extras may be absent, in which case the SDK element supplies the thumbnail and the
        // playback URL.
        String snapshotPath = getIntent().getStringExtra("camera_image_path");
        Uri videoUri = getIntent().getParcelableExtra("camera_video_path");
        if (mCurrentOriginalVideo != null) {
            mDownPath = TUIKitConstants.VIDEO_DOWNLOAD_DIR + mCurrentOriginalVideo.getVideoUUID();
            mSavePath = ChatApp.get().getManager().getSavePath(mDownPath, true);
        }
        String videoPath = FileUtil.getPathFromUri(videoUri);
        if (FileUtil2.isFileExists(videoPath)) {
            mPlayPath = videoPath;
        } else if (FileUtil2.isFileExists(mDownPath)) {
            mPlayPath = mDownPath;
        } else if (FileUtil2.isFileExists(mSavePath)) {
            mPlayPath = mSavePath;
        }
        //设置视频预览
        if (FileUtil2.isFileExists(snapshotPath)) {
            Glide.with(this).load(snapshotPath).into(mVideoView.thumbImageView);
        } else if (mCurrentOriginalVideo != null) {
            mCurrentOriginalVideo.getSnapshotUrl(new V2TIMValueCallback<String>() {
                @Override
                public void onSuccess(String snapshotUrl) {
                    // The SDK callback can arrive after the activity is gone, so the load is
                    // skipped when the view is null or the activity is destroyed.
                    if (mVideoView != null && !ActivityUtils.isActivityDestroyed(VideoViewActivity.this)) {
                        Glide.with(VideoViewActivity.this).load(snapshotUrl).into(mVideoView.thumbImageView);
                    }
                }

                @Override
                public void onError(int code, String desc) {

                }
            });
        }

        //播放视频
        if (FileUtil2.isFileExists(mPlayPath)) {
            playVideo(mPlayPath);
        } else if (mCurrentOriginalVideo != null) {
            mCurrentOriginalVideo.getVideoUrl(new V2TIMValueCallback<String>() {
                @Override
                public void onSuccess(String videoUrl) {
                    // The remote URL passes through UrlUtils.getPlayUrl before playing. onError
                    // does nothing, so the player stays unstarted.
                    playVideo(UrlUtils.getPlayUrl(videoUrl));
                }

                @Override
                public void onError(int code, String desc) {

                }
            });
        }

        // Sets the icon from whether a copy already exists at the save path.
        if (FileUtil2.isFileExists(mSavePath)) {
            mDownOriginalIv.setImageResource(R.drawable.chat_icon_downed);
        } else {
            mDownOriginalIv.setImageResource(R.drawable.chat_icon_down);
        }
    }

    /**
     * Checks for a destroyed activity because this is also called from the SDK's asynchronous URL
     * callback.
     */
    private void playVideo(String videoUrl) {
        if (ActivityUtils.isActivityDestroyed((Activity) this)) {
            return;
        }
        mVideoView.setUp(videoUrl, "");
        mVideoView.startVideo();
    }

    /**
     * The field is cleared before dismissing, so the next showLoginDialog creates a new dialog
     * with the initial message instead of the last progress text.
     */
    public void closeLoginDialog() {
        if (ActivityUtils.isActivityDestroyed((Activity) this)) {
            return;
        }
        if (mLoginDialog != null && mLoginDialog.isShowing()) {
            ProgressDialog loginDialog = mLoginDialog;
            mLoginDialog = null;
            loginDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TUIKitLog.i(TAG, "onCreate start");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_view);
        initView();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every Jzvd player so that playback stops with the activity.
        Jzvd.releaseAllVideos();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume handling applies to local files and streamed URLs alike.
        if (mVideoView != null) {
            Jzvd.goOnPlayOnPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoView != null) {
            Jzvd.goOnPlayOnResume();
        }
    }

    /**
     * Reuses one non-cancelable dialog, and onProgress rewrites its message while the field is
     * set.
     */
    public void showLoginDialog(Activity context) {
        if (ActivityUtils.isActivityDestroyed(context)) {
            return;
        }
        if (mLoginDialog == null) {
            mLoginDialog = new ProgressDialog(context);
            mLoginDialog.setCancelable(false);
            mLoginDialog.setIndeterminate(false);
            mLoginDialog.setTitle("");
            String msg = "下载中，请稍候...";
            mLoginDialog.setMessage(msg);
        }
        if (!mLoginDialog.isShowing()) {
            mLoginDialog.show();
        }
    }
}
