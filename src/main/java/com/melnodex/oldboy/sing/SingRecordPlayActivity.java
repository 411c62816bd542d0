/*
 * Plays back a just-recorded singing performance full screen, then lets the user save and upload
 * it or record again. launch passes a Song under the key "song", and initViews reads it back and
 * finishes at once if it is missing. Saving requires a logged-in user: the song is stored through
 * RecordDao and handed to the upload screen as a one-item media list. Re-recording first checks
 * permissions and then the network, and only then rebuilds the accompaniment data from the same
 * Song and opens the sing screen. The lifecycle methods pause, resume and release the Jzvd player.
 */
package com.melnodex.oldboy.sing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.jzvd.Jzvd;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.componentbase.local.b.LocalMedia;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.db.RecordDao;
import com.melnodex.oldboy.data.bean.BanzouBean;
import com.melnodex.oldboy.data.bean.SingVideoData;
import com.melnodex.oldboy.data.bean.Song;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.ui.view.user.UploadActivity;
import com.melnodex.oldboy.ui.widget.RecordPlayer;
import com.melnodex.oldboy.utils.PermissionUtils2;
import com.melnodex.oldboy.utils.PhoneLoginUtils;

import java.util.ArrayList;
import java.util.List;

public class SingRecordPlayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Player for the recorded file; it is assigned only when a song was received.
     */
    private RecordPlayer recordPlayer;
    /**
     * Stays null when the intent carried no song, and the lifecycle methods check for that before
     * touching the player.
     */
    private Song song;

    /**
     * Title bar that is hidden while the player is full screen and shown again afterwards.
     */
    private View headLayout;

    @Override
    protected boolean isEventBusEnabled() {
        return false;
    }

    @Override
    protected void beforeContentView() {
        super.beforeContentView();
        // 隐藏状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature only takes effect if it is called before the content view is
        // installed, which is why these window settings sit here and not in initViews.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sing_record_play;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Removing the extra afterwards means a later read of this intent finds no song.
        song = getIntent().getParcelableExtra("song");
        getIntent().removeExtra("song");

        if (song == null) {
            // The toast text tells the user the recording failed and asks them to retry.
            CustomToast.show("很抱歉，演唱录制失败，请重试");
            finish();
            return;
        }

        recordPlayer = (RecordPlayer) findViewById(R.id.video_view);
        TextView titleTv = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.record_btn_save).setOnClickListener(this);
        findViewById(R.id.record_btn_rerecord).setOnClickListener(this);
        findViewById(R.id.btn_return).setOnClickListener(this);
        headLayout = findViewById(R.id.rl_head);

        recordPlayer.setFullScreenListener(new RecordPlayer.FullScreenListener() {
            @Override
            public void onFullScreenListener(boolean full) {
                if (full){
                    headLayout.setVisibility(View.GONE);
                }else {
                    headLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        titleTv.setText(song.name);
        // Plays the local recording path with an empty title, since the title is shown in titleTv.
        recordPlayer.setUp(song.recordPath, "");
        recordPlayer.startVideo();
        AnalyticsManager.Ins_Analytics.sendEvent("record_save_page", "show");
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes a HOME key event when one is delivered; every other key goes through the normal
        // handling.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static void launch(Context context, Song song) {
        Intent i = new Intent(context, SingRecordPlayActivity.class);
        // Song must be Parcelable, because initViews reads it back with getParcelableExtra under
        // the same key.
        i.putExtra("song", song);
        context.startActivity(i);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_btn_save:
                saveRecord();
                break;
            case R.id.record_btn_rerecord:
                rerecord();
                break;
            case R.id.btn_return:
                finish();
                break;
        }
    }

    /**
     * Copies the recording's name, path, duration, size, thumbnail and accompaniment id into a
     * SingVideoData, which goes into a LocalMedia list for the upload screen.
     */
    private void saveRecord() {
        SingVideoData task = new SingVideoData();
        task.name = song.name;
        task.path = song.recordPath;
        task.duration = song.recordDuration;
        task.id = song.bzid;
        task.size = song.recordSize;
        task.thumb = song.thumbPath;
        List<LocalMedia> t = new ArrayList<>();
        t.add(task);

        if (!UserManager.getInstance().isLogin()) {
            // When logged out, only a login with request code 10001 starts and the page stays
            // open. Nothing is saved, so the user has to tap save again after logging in.
            PhoneLoginUtils.getInstance().login(10001);
            AnalyticsManager.Ins_Analytics.sendEvent(
                    "EVENT_ENTER_LOGIN_FROM",
                    "唱戏录制列表上传");
        } else {
            // The song is stored before the upload screen opens, and the page then closes so it is
            // not left on the back stack.
            RecordDao.getInstance().insert(song);
            UploadActivity.startWithDatas(SingRecordPlayActivity.this, t);
            finish();
        }
    }

    /**
     * Checks run in order: missing permissions open a confirm dialog, then a missing network shows
     * a toast, and only when both pass does singing start.
     */
    private void rerecord() {
        if (!PermissionUtils2.hasPermissions()) {
            ConfirmDialog dialog = new ConfirmDialog(SingRecordPlayActivity.this, false);
            dialog.show();
            dialog.initViews();
            dialog.setOnSureClickListener(new ConfirmDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    // Confirming the dialog starts the system permission request; cancelling does
                    // nothing.
                    requestPermissions();
                }
            });
        } else if (!NetworkUtils.isNetworkAvailable(SingRecordPlayActivity.this)) {
            CustomToast.show(getResources().getString(R.string.network_fail));
        } else {
            openBanzouSing();
        }
    }

    public void requestPermissions() {
        PermissionUtils2.requestPermissions(new PermissionUtils2.PermissionListener() {
            @Override
            public void onDenied(List<String> deniedPermission, boolean isForeverDenied) {
                // A permanent denial opens a permission dialog through PermissionUtils2, and a
                // plain denial shows a toast saying permission is needed to sing.
                if (isForeverDenied) {
                    PermissionUtils2.showPermissionDialogForContext(SingRecordPlayActivity.this);
                } else {
                    CustomToast.show("需要先给予权限才能使用唱戏功能喔～");
                }
            }

            @Override
            public void onGranted(List<String> grantPermission, boolean isAllGranted) {
                // Starts singing whenever this callback runs, without reading isAllGranted.
                openBanzouSing();
            }
        });
    }

    /**
     * Rebuilds the accompaniment, original-track and lyric URLs and sizes from the current Song.
     * The sizes are cast to int for the setters. The sing screen then starts and this page
     * finishes.
     */
    private void openBanzouSing() {
        BanzouBean banzouBean = new BanzouBean();
        banzouBean.setName(song.name);
        banzouBean.setId(song.bzid);
        banzouBean.setUrl(song.banzouURL);
        banzouBean.setFilesize((int) song.bzSize);
        banzouBean.setOriginUrl(song.originUrl);
        banzouBean.setOriginSize((int) song.originSize);
        banzouBean.setLyric(song.lyric);
        banzouBean.setLyricUrl(song.lyricxUrl);
        banzouBean.setLyricSize((int) song.lyricxSize);
        SingActivity.startSing(this, banzouBean);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every Jzvd player so playback does not outlive the activity.
        Jzvd.releaseAllVideos();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Skipped when no song arrived, because the activity finished before any player was set
        // up.
        if (song == null) {
            return;
        }
        Jzvd.goOnPlayOnPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (song == null) {
            return;
        }
        Jzvd.goOnPlayOnResume();
    }
}
