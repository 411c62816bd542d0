/*
 * Robolectric tests of an accompaniment's detail page and the files the sing screen downloads for
 * it, using helpers from KaraokeTabFromServerTest. Heard gathers every callback of an OkHttpUtils
 * download and lets the test block until the download ends or fails. The cases cover the page's
 * sung works and sing permissions, a song's three files with progress, an accompaniment nobody has
 * sung, a missing file that must leave nothing on disk, and a downloaded lyric followed line by
 * line through LyricManager and LyricController.
 */
package com.melnodex.oldboy.ui.view.frg;

import static com.melnodex.oldboy.ui.view.frg.KaraokeTabFromServerTest.openTab;
import static com.melnodex.oldboy.ui.view.frg.KaraokeTabFromServerTest.textsOnScreen;
import static com.melnodex.oldboy.ui.view.frg.KaraokeTabFromServerTest.titlesOnScreen;
import static com.melnodex.oldboy.ui.view.frg.KaraokeTabFromServerTest.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.BanzouBean;
import com.melnodex.oldboy.data.bean.Song;
import com.melnodex.oldboy.network.okhttp.OkHttpUtils;
import com.melnodex.oldboy.sing.BanzouDetailActivity;
import com.melnodex.oldboy.sing.SingActivity;
import com.melnodex.oldboy.sing.lyric.LyricController;
import com.melnodex.oldboy.sing.lyric.LyricData;
import com.melnodex.oldboy.sing.lyric.LyricHelper;
import com.melnodex.oldboy.sing.lyric.LyricManager;
import com.melnodex.oldboy.sing.lyric.LyricRender;
import com.melnodex.oldboy.sing.lyric.Sentence;
import com.melnodex.oldboy.storage.StoragePaths;
import com.melnodex.oldboy.ui.view.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * An accompaniment's page against the server stand-in, and the files the sing screen downloads
 * for it (the sing screen itself: SingScreenTest).
 */
@RunWith(RobolectricTestRunner.class)
public class BanzouDetailFromServerTest {

    @After
    public void resetConsent() {
        // The consent reset is borrowed from KaraokeTabFromServerTest by calling it on a new
        // instance.
        new KaraokeTabFromServerTest().resetConsent();
    }

    /** Downloads as the sing screen does and keeps what its listener hears. */
    static class Heard implements OkHttpUtils.DownloadListener2 {
        /**
         * Percentages in the order they were reported; a finished download's last entry is 100.
         */
        final List<Integer> progress = new ArrayList<>();
        final List<File> files = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        File text;
        Exception error;

        @Override
        public void onTextFile(File file) {
            text = file;
        }

        @Override
        public void onFileDownloaded(File file) {
            files.add(file);
            done.countDown();
        }

        @Override
        public void onAllDownloaded(List<File> all) {
            // A multi-file download hands over all its files at once here; a single download adds
            // its one file through onFileDownloaded.
            files.addAll(all);
            done.countDown();
        }

        @Override
        public void onError(Exception e) {
            error = e;
            done.countDown();
        }

        @Override
        public void onDownloading(int percent) {
            progress.add(percent);
        }

        /**
         * Fails the test if no ending callback arrives within 20 seconds. It returns this so a
         * result can be read in the same expression.
         */
        Heard await() throws InterruptedException {
            assertTrue(done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    /** The accompaniment of that title opened from the sing tab's hot list. */
    private static Activity openAccompaniment(String title) throws Exception {
        MainActivity main = openTab(BanZouSelectFrg.class);
        View page = main.controllerBinder.getCurrentFragment().getView();
        // The hot list is read with a count of 5 before the title is looked up; its return value
        // is not used.
        titlesOnScreen(page, 5);
        View row = viewWithText(page, title);
        // The title's own text view has no click listener, so the loop climbs to the nearest
        // ancestor that has one, which is the row.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The row must start BanzouDetailActivity, which is then built from that intent.
        assertEquals(BanzouDetailActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(BanzouDetailActivity.class, next).setup().get();
    }

    @Test
    public void accompanimentPageListsItsSungWorksAndItsFilesArriveWithProgress() throws Exception {
        Activity detail = openAccompaniment("夫妻双双把家还");
        View root = detail.getWindow().getDecorView();
        // 980 is the accompaniment's subtitle value from the server. The two singers' names must
        // appear in this order.
        assertEquals("980", ((TextView) detail.findViewById(R.id.item_subtitle)).getText().toString());
        assertEquals(Arrays.asList("京剧老李", "越剧张姐"), textsOnScreen(root, R.id.tv_name, 2));

        // without camera and microphone the sing button asks first and opens nothing
        detail.findViewById(R.id.btn_sing).performClick();
        // A null next intent means nothing was started; only the permission dialog showed.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        detail.findViewById(R.id.btn_sing).performClick();
        Intent sing = shadowOf(detail).getNextStartedActivity();
        assertEquals(SingActivity.class.getName(), sing.getComponent().getClassName());
        Song song = sing.getParcelableExtra("song");
        // A Song taken straight from the sing intent reports none of its files as downloaded yet.
        assertFalse(song.isDownBz || song.isDownOrigin || song.isDownLyric);

        // what the sing screen starts once it is open
        Heard heard = new Heard();
        // The same call the sing screen makes. It must end without error, finish at 100 percent
        // and deliver three files.
        OkHttpUtils.getInstance().downloadSongFiles(song, heard);
        heard.await();
        assertNull(heard.error);
        assertEquals(Integer.valueOf(100), heard.progress.get(heard.progress.size() - 1));
        assertEquals(3, heard.files.size());
        BanzouBean bean = detail.getIntent().getParcelableExtra("banzoubean");
        // A Song built again from the page's same BanzouBean now reports all three files as
        // downloaded, so these flags follow what the download saved.
        Song again = bean.toSong();
        assertTrue(again.isDownBz && again.isDownOrigin && again.isDownLyric);
        assertEquals(new File(again.lyricxPath), heard.text);
    }

    @Test
    public void anAccompanimentNobodySangInvitesTheFirstSinger() throws Exception {
        Activity detail = openAccompaniment("海岛冰轮初转腾");
        View root = detail.getWindow().getDecorView();
        // Polls at most 100 times with 20 ms sleeps, roughly two seconds, idling the main looper
        // each time so posted UI updates run, until the invitation text appears.
        for (int i = 0; i < 100 && viewWithText(root, "这个伴奏还没有戏迷演唱喔～") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(viewWithText(root, "这个伴奏还没有戏迷演唱喔～").isShown());
    }

    @Test
    public void aFileTheServerLacksFailsTheDownloadAndLeavesNothing() throws Exception {
        Heard heard = new Heard();
        // The main.host system property gives the test server's base address. bz599.mp3 is a file
        // that server does not have, so the download ends in onError.
        OkHttpUtils.getInstance().downloadFile(System.getProperty("main.host") + "/media/bz599.mp3",
                StoragePaths.getDirPath(19), "599.mp3", heard);
        assertTrue(heard.await().error != null);
        // Neither the final file nor its .tmp name may remain after the failure.
        assertFalse(new File(StoragePaths.getDirPath(19), "599.mp3").exists());
        assertFalse(new File(StoragePaths.getDirPath(19), "599.mp3.tmp").exists());
    }

    @Test
    public void theServedLyricFollowsThePlayTimeLineByLine() throws Exception {
        Heard heard = new Heard();
        OkHttpUtils.getInstance().downloadFile(System.getProperty("main.host") + "/media/bz503.txt",
                StoragePaths.getDirPath(19), "503.txt", heard);
        // A single downloadFile reports through onFileDownloaded, so the lyric is the first and
        // only entry in files.
        File lyric = heard.await().files.get(0);

        final List<Integer> lines = new ArrayList<>();
        // The render records the current sentence index at each render, or -1 when it is given
        // null data. Its other methods do nothing.
        LyricRender render = new LyricRender() {
            @Override
            public void rend(LyricData data) {
                lines.add(data == null ? -1 : data.getCurrentSentenceIndex());
            }

            @Override
            public void setOnLyricLineChangeListener(LyricLineChangeListener listener) {
            }

            @Override
            public List<LyricHelper.LyricSentence> getAllRealSentences() {
                return null;
            }

            @Override
            public void attachChrusDrawableMe(Bitmap drawable) {
            }

            @Override
            public void attachChrusDrawableOther(Bitmap drawable) {
            }
        };
        // as the sing screen's setupLyric and onPlayProgress do
        LyricManager.getInstance().addListener(LyricController.getInstance());
        assertTrue(LyricManager.getInstance().setCurrentLyric(lyric));
        List<String> texts = new ArrayList<>();
        for (Sentence sentence : LyricController.getInstance().getAllSentence()) {
            texts.add(sentence.getContent());
        }
        assertEquals(Arrays.asList("天上掉下个林妹妹", "唱段第二句", "唱段第三句"), texts);
        LyricController.getInstance().addRender(render);
        // Play times of 1000, 5000 and 9000 ms fall in the first, second and third sentences,
        // giving 0, 1 and 2. At 30000 ms the render gets null data, recorded as -1.
        for (long ms : new long[]{1000, 5000, 9000, 30000}) {
            LyricController.getInstance().updateByTime(ms);
        }
        // The render is removed from the shared LyricController singleton so that later cases do
        // not call into this one.
        LyricController.getInstance().removeRender(render);
        assertEquals(Arrays.asList(0, 1, 2, -1), lines);
    }
}
