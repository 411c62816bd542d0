/*
 * Takes a recording through its life, from save through listing and playback to deletion, upload,
 * and a record whose file has vanished. recorded() writes a zero-filled video and thumbnail where
 * the sing screen would leave them and returns the Song that SaveActivity.launch receives. Each
 * screen change goes through next(), which reads the intent the previous activity started and
 * builds the new activity from it. Screens are reached in a fixed chain: SaveActivity, then
 * RecordListActivity, then the play or upload screen. tapText climbs from a label to its clickable
 * ancestor. The @After sign-out keeps a signed-in user from leaking into the next test.
 */
package com.melnodex.oldboy.ui.view.frg;

import static com.melnodex.oldboy.ui.view.frg.KaraokeTabFromServerTest.openTab;
import static com.melnodex.oldboy.ui.view.frg.KaraokeTabFromServerTest.textsOnScreen;
import static com.melnodex.oldboy.ui.view.frg.KaraokeTabFromServerTest.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.StandInUser;
import com.melnodex.oldboy.data.bean.BanzouBean;
import com.melnodex.oldboy.data.bean.Song;
import com.melnodex.componentbase.local.b.LocalMedia;
import com.melnodex.oldboy.data.bean.SingVideoData;
import com.melnodex.oldboy.network.BCSUpload;
import com.melnodex.oldboy.network.okhttp.OkHttpUtils;
import com.melnodex.oldboy.service.UploadManager;
import com.melnodex.oldboy.sing.BanzouDetailActivity;
import com.melnodex.oldboy.sing.RecordListActivity;
import com.melnodex.oldboy.sing.SaveActivity;
import com.melnodex.oldboy.sing.SingRecordPlayActivity;
import com.melnodex.oldboy.storage.StoragePaths;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.view.mine.MineHomeFrg;
import com.melnodex.oldboy.ui.view.user.UploadActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/** A recording saved, listed in the record table, played back and deleted. */
@RunWith(RobolectricTestRunner.class)
public class SingRecordsTest {

    @After
    public void signOut() {
        StandInUser.signOut();
    }

    /** The song of an accompaniment with a recording where the sing screen leaves it (the recorder is LiteAV's). */
    static Song recorded(int bzid, String name) throws Exception {
        BanzouBean bean = new BanzouBean();
        bean.setId(bzid);
        bean.setName(name);
        // The accompaniment URL is built from the main.host system property. For example, bzid 502
        // gives "<main.host>/media/bz502.mp3".
        bean.setUrl(System.getProperty("main.host") + "/media/bz" + bzid + ".mp3");
        Song song = bean.toSong();
        // Record and thumbnail are named by the id in StoragePaths directory 20, so 502 gives
        // ".../502.mp4" and ".../502.jpg". The directory is created first because Files.write
        // fails when the parent is missing. The video is 4096 zero bytes, a length the upload test
        // checks later.
        song.recordPath = StoragePaths.getDirPath(20) + "/" + bzid + ".mp4";
        new File(song.recordPath).getParentFile().mkdirs();
        Files.write(new File(song.recordPath).toPath(), new byte[4096]);
        song.thumbPath = StoragePaths.getDirPath(20) + "/" + bzid + ".jpg";
        // The thumbnail shares the directory created above, so no second mkdirs is needed.
        Files.write(new File(song.thumbPath).toPath(), new byte[512]);
        return song;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent from the shadow's queue, so each call sees
        // the next start. The class check fails fast if another screen was started. The activity
        // is then built from that exact intent so its extras reach it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void tapText(View root, String text) {
        View view = viewWithText(root, text);
        // Labels sit inside clickable rows, so the walk climbs to the first ancestor with a click
        // listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSavedRecordingIsListedPlayedBackAndDeleted() throws Exception {
        MainActivity main = openTab(MineHomeFrg.class);
        Song song = recorded(502, "为救李郎离家园");
        SaveActivity.launch(main, song);
        SaveActivity save = next(main, SaveActivity.class);
        // An unsaved recording shows the plain save label on this button.
        assertEquals("保存", ((TextView) save.findViewById(R.id.tv_save_upload)).getText().toString());
        // leaving an unsaved recording asks first
        save.findViewById(R.id.btn_return).performClick();
        // Back on an unsaved recording must keep the activity open and show a dialog. The dialog
        // is dismissed so the save can continue.
        assertFalse(save.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        save.findViewById(R.id.record_btn_save).performClick();
        // A successful save makes the success panel visible. Its button leads to the record list.
        assertEquals(View.VISIBLE, save.findViewById(R.id.ll_save_success).getVisibility());
        save.findViewById(R.id.btn_go_record_list).performClick();

        RecordListActivity list = next(save, RecordListActivity.class);
        View root = list.getWindow().getDecorView();
        // contains is used because other records may also be listed.
        assertTrue(textsOnScreen(root, R.id.tv_bz_name, 1).contains("为救李郎离家园"));
        tapText(root, "为救李郎离家园");
        SingRecordPlayActivity play = next(list, SingRecordPlayActivity.class);
        assertEquals("为救李郎离家园", ((TextView) play.findViewById(R.id.tv_title)).getText().toString());
        play.findViewById(R.id.btn_return).performClick();
        // The play screen's back button finishes it, which returns to the still-built list.
        assertTrue(play.isFinishing());

        // The row is the title label's parent. Its delete button opens the common dialog, whose
        // confirm text is then tapped.
        View row = (View) viewWithText(root, "为救李郎离家园").getParent();
        row.findViewById(R.id.record_delete_btn).performClick();
        tapText(list.findViewById(R.id.common_dialog), "确定");
        assertFalse(textsOnScreen(root, R.id.tv_bz_name, 0).contains("为救李郎离家园"));
        // Deletion must remove the video from disk, not just the list entry.
        assertFalse(new File(song.recordPath).exists());

        // the list is also reached from the mine tab
        main.controllerBinder.getCurrentFragment().getView().findViewById(R.id.ry_my_sing).performClick();
        assertEquals(RecordListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUploadedRecordingReachesTheServerAndIsReported() throws Exception {
        MainActivity main = StandInUser.openMine();
        // Upload requires a signed-in user, unlike the save-only test that starts from openTab.
        StandInUser.signIn(main, "13800000001");
        Song song = recorded(505, "谁说女子不如男");
        SaveActivity.launch(main, song);
        SaveActivity save = next(main, SaveActivity.class);
        save.findViewById(R.id.record_btn_save).performClick();
        save.findViewById(R.id.btn_go_record_list).performClick();
        RecordListActivity list = next(save, RecordListActivity.class);
        View row = (View) viewWithText(list.getWindow().getDecorView(), "谁说女子不如男").getParent();
        // The row's upload button opens the upload page for that record.
        row.findViewById(R.id.upload_btn).performClick();

        // the upload page takes the record; without a topic it refuses
        UploadActivity upload = next(list, UploadActivity.class);
        String desc = ((TextView) upload.findViewById(R.id.desc_et)).getText().toString();
        // The description is prefilled by quoting the record's name in a fixed sentence.
        assertEquals("我演唱了戏曲片段\"谁说女子不如男\"，一起听听吧！喜欢就点赞！", desc);
        upload.findViewById(R.id.submit_tv).performClick();
        assertEquals("请先选择一个话题", ShadowToast.getTextOfLatestToast());

        // what its submit hands the upload manager once a topic is chosen (the topics come from the server's config)
        final Object[] error = new Object[1];
        UploadManager.getInstance().setListener(new UploadManager.UploadListener() {
            public void onUploadStart(int index) {
            }

            public void onUploadProgress(long processed, long total) {
            }

            public void onUploadProgressChanged(int count, int total) {
            }

            public void onUploadFinished() {
                error[0] = "";
            }

            public void onUploadCancelled() {
            }

            public void onCompressStart(int index) {
            }

            public void onUploadError(int code, Object o) {
                error[0] = code + ":" + o;
            }
        });
        SingVideoData data = new SingVideoData();
        data.name = song.name;
        data.path = song.recordPath;
        data.id = song.bzid;
        data.thumb = song.thumbPath;
        // Queues the record under one topic with the prefilled description, then prepareUploads
        // starts the work that the listener reports on.
        UploadManager.getInstance().addUpload(new ArrayList<>(Collections.singletonList("黄梅戏")),
                new ArrayList<LocalMedia>(Collections.singletonList(data)), desc);
        UploadManager.getInstance().prepareUploads();
        // Polls up to 200 times, 20 ms of sleep plus 100 ms of looper time each. It stops as soon
        // as either callback has set error.
        for (int i = 0; i < 200 && error[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Expecting "" means success. On failure the message shows the error's code and object.
        assertEquals("", error[0]);
        // Fetching the stored object by its upload URL must return all 4096 bytes that recorded()
        // wrote.
        assertEquals(4096, OkHttpUtils.getInstance().fetchString(BCSUpload.buildUploadUrl(null, song.recordPath, true)).length());

        // the accompaniment's page lists the uploader among its singers (get_sing_posts)
        BanzouBean bean = new BanzouBean();
        bean.setId(505);
        bean.setName(song.name);
        BanzouDetailActivity.launch(main, bean);
        BanzouDetailActivity detail = next(main, BanzouDetailActivity.class);
        // The accompaniment's detail page must list exactly one singer name.
        assertEquals(Collections.singletonList("戏迷小王"), textsOnScreen(detail.getWindow().getDecorView(), R.id.tv_name, 1));
    }

    @Test
    public void aRecordWhoseFileIsGoneIsDroppedWhenTapped() throws Exception {
        MainActivity main = openTab(MineHomeFrg.class);
        Song song = recorded(504, "海岛冰轮初转腾");
        SaveActivity.launch(main, song);
        SaveActivity save = next(main, SaveActivity.class);
        save.findViewById(R.id.record_btn_save).performClick();
        // The video is deleted after the save but before the list opens, so the list holds a
        // record whose file is missing.
        new File(song.recordPath).delete();
        save.findViewById(R.id.btn_go_record_list).performClick();

        RecordListActivity list = next(save, RecordListActivity.class);
        View root = list.getWindow().getDecorView();
        assertTrue(textsOnScreen(root, R.id.tv_bz_name, 1).contains("海岛冰轮初转腾"));
        tapText(root, "海岛冰轮初转腾");
        // Tapping that record starts no activity, shows the deleted-file toast, and the row must
        // leave the list.
        assertEquals(null, shadowOf(list).getNextStartedActivity());
        assertEquals("演唱录制文件已删除，请重新演唱～", ShadowToast.getTextOfLatestToast());
        assertFalse(textsOnScreen(root, R.id.tv_bz_name, 0).contains("海岛冰轮初转腾"));
    }
}
