/*
 * Shows a just-recorded or already saved performance and lets the user save it, upload it, sing it
 * again or leave. initViews reads a Song from the intent and decides whether it is a new recording
 * (recordate not yet set). It then starts playback and, when the song has no thumbnail, schedules
 * a background task to grab one. The click handlers, back key and dialogs all branch on newRecord
 * and on whether successLayout is visible. Saving writes the song through RecordDao, and uploading
 * hands a SingVideoData built from the song to UploadActivity.
 */
package com.melnodex.oldboy.sing;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.jzvd.Jzvd;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.FileUtil2;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.componentbase.local.b.LocalMedia;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.db.RecordDao;
import com.melnodex.oldboy.base.logger.EventLogger;
import com.melnodex.oldboy.data.bean.BanzouBean;
import com.melnodex.oldboy.data.bean.SingVideoData;
import com.melnodex.oldboy.data.bean.Song;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.storage.StoragePaths;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.dialog.CommonDialog;
import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.ui.utils.VideoUtil;
import com.melnodex.oldboy.ui.view.user.UploadActivity;
import com.melnodex.oldboy.ui.widget.RecordPlayer;
import com.melnodex.oldboy.utils.PhoneLoginUtils;
import com.melnodex.oldboy.utils.PermissionUtils2;
import com.melnodex.ui.utils.ImageSaver;
import com.melnodex.common.util.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 保存演唱
 */
public class SaveActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Video view that plays song.recordPath; extractFrame reads its position to pick the thumbnail
     * frame.
     */
    private RecordPlayer player;
    private Song song;
    private View headLayout;
    private View successLayout;
    private TextView uploadText;
    /**
     * True for a fresh recording; initViews clears it when the song already has a recordate. It
     * decides whether leaving asks to save and how re-recording behaves.
     */
    private boolean newRecord = true;

    /**
     * Runs on a background thread and writes song.thumbPath, which upload() later copies into
     * SingVideoData.thumb. If any step throws, the exception is swallowed and thumbPath keeps its
     * old value.
     */
    class ThumbnailTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                if (this.isCancelled()) {
                    return null;
                }
                // The current time in milliseconds gives each thumbnail a fresh file name.
                String newPath = StoragePaths.getDirPath(20) + "/" + System.currentTimeMillis() + ".jpg";
                File thumbFile = new File(newPath);
                if (thumbFile.exists()) {
                    thumbFile.delete();
                }
                // When extractFrame returns null, cropCenter throws on getWidth(), and the catch
                // below ends the task without a thumbnail.
                Bitmap frame = extractFrame(song.recordPath);
                // The frame is cut to a 540:960 portrait ratio before saving.
                frame = cropCenter(frame, 540, 960);
                // thumbPath is set only when ImageSaver reports success.
                if (ImageSaver.saveImage(frame, thumbFile.getPath()))
                    song.thumbPath = thumbFile.getAbsolutePath();

            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer num) {
        }
    }

    private ThumbnailTask thumbTask;

    /**
     * Only the re-record path for an already saved song uses this method. Missing camera or audio
     * permission opens a confirm dialog whose OK button asks for permissions. With no network it
     * only shows a toast. Otherwise it goes straight to startSing.
     */
    private void checkLoginAndNetwork() {

        if (!PermissionUtils2.hasCameraAndAudioPermission()) {
            ConfirmDialog dialog = new ConfirmDialog(SaveActivity.this, false);
            dialog.show();
            dialog.showVoicePermission();
            dialog.setListener(new ConfirmDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    requestPermissionAndSing();
                }
            });
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(SaveActivity.this)) {
            CustomToast.show(getResources().getString(R.string.network_fail));
            return;
        }

        startSing();
    }

    /**
     * The song's fields are copied into a SingVideoData, which is wrapped as the single item of
     * the LocalMedia list that UploadActivity receives.
     */
    private void upload() {
        SingVideoData data = new SingVideoData();
        data.name = song.name;
        data.path = song.recordPath;
        data.duration = song.recordDuration;
        data.id = song.bzid;
        data.size = song.recordSize;
        data.thumb = song.thumbPath;

        List<LocalMedia> localMedia = new ArrayList<>();
        localMedia.add(data);

        // A logged-out user is only sent to login (request code 10001). The screen stays open and
        // nothing is stored, so the upload has to be tapped again after login.
        if (!UserManager.getInstance().isLoggedIn()) {
            PhoneLoginUtils.getInstance().login(10001);
            AnalyticsManager.Ins_Analytics.sendEvent("record_save_page", "show_login");
            AnalyticsManager.Ins_Analytics.sendEvent("EVENT_ENTER_LOGIN_FROM", "唱戏上传");
            return;
        }

        // RecordDao must hold the current song before UploadActivity starts.
        RecordDao.getInstance().setCurrentSong(song);
        UploadActivity.startWithDatas(this, localMedia);

        // Only a new recording is inserted here; a saved song already has its row.
        if (newRecord) {
            RecordDao.getInstance().insert(song);
        }

        AnalyticsManager.Ins_Analytics.sendEvent("record_save_page", "click_upload");

        finish();
    }

    private void startThumbnailTask() {
        thumbTask = new ThumbnailTask();
        thumbTask.execute();
    }

    /**
     * Cuts the largest centred region of the bitmap that has the width:height ratio asked for;
     * only the ratio of width to height matters, not their size. A null bitmap throws, and a
     * createBitmap failure returns null.
     */
    public static Bitmap cropCenter(Bitmap bitmap, float width, float height) {
        float x, y, w, h;
        float srcW = bitmap.getWidth();
        float srcH = bitmap.getHeight();
        // Landscape target: first try full source width with height srcW/ratio, and fall back to
        // full height if the source is too short.
        if (width > height) {
            float ratio = width / height;
            h = srcW / ratio;
            y = 0;
            w = srcW;
            x = 0;
            if (srcH > h) {
                y = (srcH - h) / 2;
            } else {
                w = ratio * srcH;
                h = srcH;
                x = (srcW - w) / 2;
            }
        } else if (width < height) {
            // Portrait target, as saveThumbnail asks with 540x960, so ratio is about 1.778. For a
            // 1920x1080 frame, w = 1080/1.778 = 607.5 and x = (1920-607.5)/2 = 656.25, giving a
            // 607x1080 strip from x 656. For a 720x1280 frame, srcW is not greater than 720, so
            // the whole frame is kept.
            float ratio = height / width;
            w = srcH / ratio;
            h = srcH;
            x = 0;
            y = 0;
            if (srcW > w) {
                x = (srcW - w) / 2;
            } else {
                w = srcW;
                h = ratio * srcW;
                y = (srcH - h) / 2;
            }
        } else {
            // Square target: the shorter source side becomes both sides, centred on the longer
            // one.
            if (srcW > srcH) {
                h = srcH;
                w = h;
            } else {
                w = srcW;
                h = w;
            }
            x = (srcW - w) / 2;
            y = (srcH - h) / 2;
        }

        // Casting truncates, so the crop can be up to one pixel smaller than the computed float
        // size and stays inside the source.
        int newX = (int) x;
        int newY = (int) y;
        int newW = (int) w;
        int newH = (int) h;
        try {
            return Bitmap.createBitmap(bitmap, newX /*开始位置X*/, newY/*开始位置Y*/,
                    newW /*X轴偏移量*/, newH /*Y轴偏移量*/, null, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the accompaniment bean from the song, the same way showRerecordDialog does, opens the
     * singing screen and closes this one. The old recording file is kept.
     */
    private void startSing() {
        BanzouBean curBzBean = new BanzouBean();
        curBzBean.setName(song.name);
        curBzBean.setId(song.bzid);
        curBzBean.setUrl(song.banzouURL);
        curBzBean.setOriginUrl(song.originUrl);
        // The (int) casts narrow the size fields, so they hold only values up to
        // Integer.MAX_VALUE.
        curBzBean.setOriginSize((int) song.originSize);
        curBzBean.setLyric(song.lyric);
        curBzBean.setLyricUrl(song.lyricxUrl);
        curBzBean.setLyricSize((int) song.lyricxSize);

        SingActivity.startSing(this, curBzBean);
        this.finish();
    }

    public static void launch(Context context, Song song) {
        Intent intent = new Intent(context, SaveActivity.class);
        intent.putExtra("song", song);
        context.startActivity(intent);
    }

    /**
     * This must be called on a thread with a Looper (initViews runs on the main thread), since new
     * Handler() binds to the calling thread.
     */
    public void scheduleThumbnail() {
        // The one-second delay lets playback move past position zero; extractFrame returns no
        // frame while the computed time is 0.
        android.os.Handler h = new android.os.Handler();
        h.postDelayed(new Runnable() {

            @Override
            public void run() {
                startThumbnailTask();
            }
        }, 1000);
    }

    /**
     * 获取与当前播放进度对应位置的视频帧
     */
    @SuppressLint("NewApi")
    public Bitmap extractFrame(String videoFilePath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoFilePath);
            // METADATA_KEY_DURATION is in milliseconds, and getFrameAtTime expects microseconds,
            // hence the factor of 1000.
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long time = Long.parseLong(duration);
            long timeUS = time * 1000;
            long playCurTime;
            try {
                long totalDuration = player.getDuration();
                // Maps the player's progress onto the file's timeline. For a 10000 ms file with
                // the player at 2500 of 10000, 10,000,000 * 2500 / 10000 gives 2,500,000 µs. A
                // player duration of 0 throws ArithmeticException and falls back to 0.
                playCurTime = timeUS * player.getCurrentPositionWhenPlaying() / totalDuration;
            } catch (Exception ex) {
                ex.printStackTrace();
                playCurTime = 0;
            }
            // A time of 0 yields no frame, so bitmap stays null.
            if (playCurTime > 0)
                bitmap = retriever.getFrameAtTime(playCurTime, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                // The retriever is released in finally so its native resources go back even after
                // a parse or extraction failure.
                retriever.release();
            } catch (Exception e) {
                // Ignore failures while cleaning up.
            }
        }
        return bitmap;
    }

    /**
     * Offered only while a new recording is unsaved. "Save" stores it and shows the success panel
     * without closing; "exit" deletes the recording file and closes.
     */
    public void showExitDialog() {
        Dialog dialog = (new CommonDialog.Builder(this))
                .setCancelable(true)
                .setMessage("您是否保存当前录制视频?")
                .setRightButton("保存视频",
                        new CommonDialog.DialogClickListener() {
                            @Override
                            public void onClick(CommonDialog dialog) {
                                dialog.dismiss();

                                EventLogger.logSingSave(song.bzid);
                                // After this insert the success panel becomes visible, so later
                                // back presses close the screen directly.
                                RecordDao.getInstance().insert(song);

                                Jzvd.goOnPlayOnPause();

                                successLayout.setVisibility(View.VISIBLE);
                                headLayout.setVisibility(View.VISIBLE);
                                AnalyticsManager.Ins_Analytics.sendEvent("event_save_sing");
                            }
                        })
                .setLeftButton("直接退出",
                        new CommonDialog.DialogClickListener() {
                            @Override
                            public void onClick(CommonDialog dialog) {
                                dialog.dismiss();
                                // The file is removed before finish, so the unsaved video is gone
                                // from storage for good.
                                FileUtil2.deleteFile(song.recordPath);
                                finish();
                            }
                        }).create();

        // Cancelling with back or an outside tap leaves the screen as it is.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.show();

    }

    public void showRerecordDialog() {
        // The bean is built before the dialog and made final so the click listener can use it.
        final BanzouBean curBzBean = new BanzouBean();
        curBzBean.setName(song.name);
        curBzBean.setId(song.bzid);
        curBzBean.setUrl(song.banzouURL);
        curBzBean.setLyric(song.lyric);
        curBzBean.setOriginUrl(song.originUrl);
        curBzBean.setOriginSize((int) song.originSize);
        curBzBean.setLyricUrl(song.lyricxUrl);
        curBzBean.setLyricSize((int) song.lyricxSize);

        Dialog dialog = (new CommonDialog.Builder(this))
                .setCancelable(true)
                .setMessage("您要重唱这首歌吗？")
                .setRightButton("重唱",
                        new CommonDialog.DialogClickListener() {
                            @Override
                            public void onClick(CommonDialog dialog) {
                                dialog.dismiss();
                                // Deletes the current take first, and only then starts a new take.
                                FileUtil2.deleteFile(song.recordPath);
                                SingActivity.startSing(SaveActivity.this, curBzBean);
                                finish();
                            }
                        })
                .setLeftButton("取消",
                        new CommonDialog.DialogClickListener() {
                            @Override
                            public void onClick(CommonDialog dialog) {
                                dialog.dismiss();
                            }
                        }).create();
        dialog.show();

    }

    /**
     * All granted leads straight to singing. Denial with "never ask again" opens the permission
     * settings dialog, and any other denial only shows a toast.
     */
    public void requestPermissionAndSing() {
        PermissionUtils2.requestPermissions(new PermissionUtils2.PermissionListener() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                startSing();
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                if (never) {
                    PermissionUtils2.showPermissionDialogForContext(SaveActivity.this);
                    return;
                }
                CustomToast.show("需要先给予权限才能使用唱戏功能喔～");
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_btn_save:
                // The button label is the switch: initViews sets it to "上传" for a saved song, and
                // any other text means save locally.
                if ("上传".equals(uploadText.getText().toString())) {
                    upload();
                } else {
                    EventLogger.logSingSave(song.bzid);

                    headLayout.setVisibility(View.VISIBLE);
                    successLayout.setVisibility(View.VISIBLE);

                    RecordDao.getInstance().insert(song);
                    Jzvd.goOnPlayOnPause();
                    AnalyticsManager.Ins_Analytics.sendEvent("record_save_page", "click_save");
                    AnalyticsManager.Ins_Analytics.sendEvent("event_save_sing");
                }
                break;
            case R.id.record_btn_rerecord:
                // A new recording asks before deleting it and singing again; a saved song keeps
                // its file and goes through the permission and network checks.
                if (newRecord) {
                    showRerecordDialog();
                } else {
                    checkLoginAndNetwork();
                }
                AnalyticsManager.Ins_Analytics.sendEvent("record_save_page", "click_rerecord");
                break;
            case R.id.btn_return:
                // Same rule as the back key in onKeyDown: only an unsaved new recording asks
                // before leaving.
                if (newRecord && successLayout.getVisibility() == View.GONE) {
                    showExitDialog();
                } else {
                    finish();
                }
                AnalyticsManager.Ins_Analytics.sendEvent("record_save_page", "click_back");
                break;
            case R.id.btn_upload:
                upload();
                AnalyticsManager.Ins_Analytics.sendEvent("record_save_page", "click_new_upload");
                AnalyticsManager.Ins_Analytics.sendEvent("event_upload_sing");
                break;
            case R.id.btn_go_record_list:
                // finish() does not stop this method, so the record list still opens.
                finish();
                startActivity(new Intent(this, RecordListActivity.class));
                AnalyticsManager.Ins_Analytics.sendEvent("record_save_page", "go_record_page");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and frees the video player so nothing keeps playing once the screen is gone.
        Jzvd.releaseAllVideos();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming the back key here keeps the screen open until the exit dialog is answered.
            if (newRecord && successLayout.getVisibility() == View.GONE) {
                showExitDialog();
                return true;
            }
        }

        // HOME is consumed so the base class never handles it.
        if (keyCode == KeyEvent.KEYCODE_HOME)
            return true;

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // song is null when initViews found no song in the intent and closed the screen.
        if (null != song) Jzvd.goOnPlayOnPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != song) Jzvd.goOnPlayOnResume();
    }

    @Override
    protected void beforeContentView() {
        super.beforeContentView();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature must run before setContentView, so this hook has to run before the
        // layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Intent intent = this.getIntent();
        song = intent.getParcelableExtra("song");
        // Removing the extra means getIntent() no longer carries the song after this point.
        intent.removeExtra("song");
        if (null == song) {
            CustomToast.show("很抱歉，演唱录制失败，请重试");
            finish();
            return;
        }

        uploadText = findViewById(R.id.tv_save_upload);
        // A recordate above 0 marks a song already saved; only a new recording is stamped with
        // time, duration and file size below.
        if (song.recordate > 0) {
            newRecord = false;
            ((TextView) findViewById(R.id.tv_rerecord)).setText("再唱一次");
            uploadText.setText("上传");
        } else {
            song.recordate = System.currentTimeMillis();
            song.recordDuration = VideoUtil.getVideoDuration(song.recordPath);
            song.recordSize = FileUtils2.getFileSize(song.recordPath);
        }
        player = findViewById(R.id.video_view);

        TextView title = findViewById(R.id.tv_title);
        findViewById(R.id.record_btn_save).setOnClickListener(this);
        findViewById(R.id.record_btn_rerecord).setOnClickListener(this);
        findViewById(R.id.btn_return).setOnClickListener(this);
        headLayout = findViewById(R.id.rl_head);

        // In full-screen playback the header is hidden, and it comes back when full screen ends.
        player.setFullScreenListener(new RecordPlayer.FullScreenListener() {
            @Override
            public void onFullScreenListener(boolean fullScreen) {
                if (fullScreen) {
                    headLayout.setVisibility(View.GONE);
                } else {
                    headLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        successLayout = findViewById(R.id.ll_save_success);
        successLayout.setOnClickListener(this);
        findViewById(R.id.btn_go_record_list).setOnClickListener(this);
        findViewById(R.id.btn_upload).setOnClickListener(this);

        title.setText(song.name);

        // The empty string is passed as the player's title.
        player.setUp(song.recordPath, "");

        player.startVideo();
        // A saved song that already has a thumbnail skips the frame grab.
        if (TextUtils.isEmpty(song.thumbPath)) {
            scheduleThumbnail();
        }
        AnalyticsManager.Ins_Analytics.sendEvent("record_save_page", "show");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_save;
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected boolean isEventBusEnabled() {
        return false;
    }
}
