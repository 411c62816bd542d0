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
import com.melnodex.oldboy.data.bean.BanzouBean;
import com.melnodex.oldboy.data.bean.Song;
import com.melnodex.oldboy.sing.RecordListActivity;
import com.melnodex.oldboy.sing.SaveActivity;
import com.melnodex.oldboy.sing.SingRecordPlayActivity;
import com.melnodex.oldboy.storage.StoragePaths;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.view.mine.MineHomeFrg;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** A recording saved, listed in the record table, played back and deleted. */
@RunWith(RobolectricTestRunner.class)
public class SingRecordsTest {

    @After
    public void resetConsent() {
        new KaraokeTabFromServerTest().resetConsent();
    }

    /** The song of an accompaniment with a recording where the sing screen leaves it (the recorder is LiteAV's). */
    static Song recorded(int bzid, String name) throws Exception {
        BanzouBean bean = new BanzouBean();
        bean.setId(bzid);
        bean.setName(name);
        bean.setUrl(System.getProperty("main.host") + "/media/bz" + bzid + ".mp3");
        Song song = bean.toSong();
        song.recordPath = StoragePaths.getDirPath(20) + "/" + bzid + ".mp4";
        new File(song.recordPath).getParentFile().mkdirs();
        Files.write(new File(song.recordPath).toPath(), new byte[4096]);
        return song;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void tapText(View root, String text) {
        View view = viewWithText(root, text);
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
        save.findViewById(R.id.record_btn_save).performClick();
        assertEquals(View.VISIBLE, save.findViewById(R.id.ll_save_success).getVisibility());
        save.findViewById(R.id.btn_go_record_list).performClick();

        RecordListActivity list = next(save, RecordListActivity.class);
        View root = list.getWindow().getDecorView();
        assertTrue(textsOnScreen(root, R.id.tv_bz_name, 1).contains("为救李郎离家园"));
        tapText(root, "为救李郎离家园");
        SingRecordPlayActivity play = next(list, SingRecordPlayActivity.class);
        assertEquals("为救李郎离家园", ((TextView) play.findViewById(R.id.tv_title)).getText().toString());
        play.findViewById(R.id.btn_return).performClick();
        assertTrue(play.isFinishing());

        View row = (View) viewWithText(root, "为救李郎离家园").getParent();
        row.findViewById(R.id.record_delete_btn).performClick();
        tapText(list.findViewById(R.id.common_dialog), "确定");
        assertTrue(viewWithText(root, "还没有演唱记录喔～").isShown());
        assertFalse(new File(song.recordPath).exists());

        // the list is also reached from the mine tab
        main.controllerBinder.getCurrentFragment().getView().findViewById(R.id.ry_my_sing).performClick();
        assertEquals(RecordListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRecordWhoseFileIsGoneIsDroppedWhenTapped() throws Exception {
        MainActivity main = openTab(MineHomeFrg.class);
        Song song = recorded(504, "海岛冰轮初转腾");
        SaveActivity.launch(main, song);
        SaveActivity save = next(main, SaveActivity.class);
        save.findViewById(R.id.record_btn_save).performClick();
        new File(song.recordPath).delete();
        save.findViewById(R.id.btn_go_record_list).performClick();

        RecordListActivity list = next(save, RecordListActivity.class);
        View root = list.getWindow().getDecorView();
        assertTrue(textsOnScreen(root, R.id.tv_bz_name, 1).contains("海岛冰轮初转腾"));
        tapText(root, "海岛冰轮初转腾");
        assertEquals(null, shadowOf(list).getNextStartedActivity());
        assertEquals("演唱录制文件已删除，请重新演唱～", ShadowToast.getTextOfLatestToast());
        assertFalse(textsOnScreen(root, R.id.tv_bz_name, 0).contains("海岛冰轮初转腾"));
    }
}
