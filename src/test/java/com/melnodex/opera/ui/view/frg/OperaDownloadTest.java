/*
 * Runs downloads end to end through the opera MainActivity and the DownloadManager singleton. A
 * tap queues a task, and each test polls isDownloaded while idling the looper, for up to 100
 * rounds of 100 ms, before checking files, lists and playback. Files are found through getTasks
 * for an album id and checked by their length and whether they exist. A started player is seen
 * through the intent Robolectric records, which the test then uses to build VideoPlayV2Activity
 * itself. The last test compares EventBus's download observers before and after the main screen is
 * recreated.
 */
package com.melnodex.opera.ui.view.frg;

import static com.melnodex.opera.ui.view.OperaScreens.find;
import static com.melnodex.opera.ui.view.OperaScreens.tap;
import static com.melnodex.opera.ui.view.OperaScreens.tapIn;
import static com.melnodex.opera.ui.view.OperaScreens.tapRow;
import static com.melnodex.opera.ui.view.OperaScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.melnodex.oldboy.App;
import com.melnodex.opera.core.event.EventBus;
import com.melnodex.opera.core.event.EventType;
import com.melnodex.opera.data.DownloadTask;
import com.melnodex.opera.R;
import com.melnodex.opera.download.DownloadManager;
import com.melnodex.opera.player.control.PlayController;
import com.melnodex.opera.ui.view.MainActivity;
import com.melnodex.opera.ui.view.OperaScreens;
import com.melnodex.opera.ui.view.VideoPlayV2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.Arrays;

/**
 * Downloads: a home video's 下载 fetches its bytes from the stand-in; 我的下载 lists it under its
 * channel's default album; the finished row plays the file on the video screen; 删除 removes the
 * row and the file, and the album leaves the list. An album's download files under the album's
 * category; a finished row whose file is gone asks for a new download instead of playing; a
 * finished tune plays from its file and its row's circle pauses it. A recreated main screen
 * leaves no download observer behind.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class OperaDownloadTest {

    @Test
    public void downloadIsListedPlaysFromItsFileAndIsDeleted() throws Exception {
        MainActivity main = OperaScreens.start();
        assertNotNull(waitFor(main, "越剧 红楼梦 葬花"));
        tapIn(main, "越剧 红楼梦 葬花", "下载");
        // Polls until id 3006 is marked downloaded or about ten seconds of looper time have
        // passed; if the file never arrived, the checks below fail.
        for (int i = 0; i < 100 && !DownloadManager.getInstance().isDownloaded(3006); i++) {
            OperaScreens.idle(100);
        }
        // The first task under album id -3 carries the downloaded file's path, and the file must
        // hold the 65536 bytes served for this video.
        File file = new File(DownloadManager.getInstance().getTasks(-3).get(0).filePath);
        assertEquals(65536, file.length());

        tap(main, "我的");
        tap(main, "我的下载");
        assertNotNull(waitFor(main, "戏曲红歌"));
        // The album row counts finished downloads over total downloads, one of one here.
        assertNotNull(find(main, "已下载 1/1"));
        tap(main, "默认合集");
        assertNotNull(waitFor(main, "越剧 红楼梦 葬花"));
        tapRow(main, "越剧 红楼梦 葬花");
        // The row tap only records the started intent; the video screen is built from that intent
        // to check which file it plays.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayV2Activity.class.getName(), play.getComponent().getClassName());
        VideoPlayV2Activity video = Robolectric.buildActivity(VideoPlayV2Activity.class, play).setup().get();
        VideoView view = (VideoView) ((ViewGroup) video.findViewById(R.id.melnodex_player)).getChildAt(0);
        assertEquals(Uri.fromFile(file).toString(), shadowOf(view).getVideoURIString());
        // Back on the video screen finishes it.
        video.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(video.isFinishing());

        // Deleting removes both the row and the file; going back then shows that the emptied album
        // has left the list.
        tap(main, "删除");
        OperaScreens.idle(300);
        assertNull(find(main, "越剧 红楼梦 葬花"));
        assertFalse(file.exists());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        OperaScreens.idle(300);
        assertNull(find(main, "默认合集"));
    }

    @Test
    public void albumDownloadFilesUnderItsCategoryAndAMissingFileAsksForANewDownload() throws Exception {
        MainActivity main = OperaScreens.start();
        assertNotNull(waitFor(main, "黄梅戏经典"));
        tap(main, "黄梅戏经典");
        assertNotNull(waitFor(main, "黄梅戏 女驸马 为救李郎离家园"));
        tapIn(main, "黄梅戏 女驸马 为救李郎离家园", "下载");
        for (int i = 0; i < 100 && !DownloadManager.getInstance().isDownloaded(3001); i++) {
            OperaScreens.idle(100);
        }
        // Deletes the finished file while the manager's record still marks the task as downloaded.
        assertTrue(new File(DownloadManager.getInstance().getTasks(3101).get(0).filePath).delete());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tap(main, "我的");
        tap(main, "我的下载");
        assertNotNull(waitFor(main, "戏曲红歌"));
        tap(main, "黄梅戏经典");
        assertNotNull(waitFor(main, "黄梅戏 女驸马 为救李郎离家园"));
        tapRow(main, "黄梅戏 女驸马 为救李郎离家园");
        // With the file gone, the row shows the re-download toast and starts no activity.
        assertEquals("文件出错，请重新下载", OperaScreens.toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aDownloadedTunePlaysFromItsFileAndItsCirclePausesIt() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(210000, 0));
        MainActivity main = OperaScreens.start();
        tap(main, "舞曲");
        assertNotNull(waitFor(main, "小苹果"));
        tapIn(main, "小苹果", "下载");
        for (int i = 0; i < 100 && !DownloadManager.getInstance().isDownloaded(3302); i++) {
            OperaScreens.idle(100);
        }
        tap(main, "我的");
        tap(main, "我的下载");
        assertNotNull(waitFor(main, "舞曲音频"));
        tap(main, "舞曲音频");
        assertNotNull(waitFor(main, "全部开始"));
        tapRow(main, "小苹果");
        OperaScreens.idle(300);
        PlayController player = PlayController.getInstance();
        assertTrue(player.isPlaying());
        assertEquals(3302, player.getCurrentItem().id);
        // The player now plays the tune's own file, which is expected to be half the video size,
        // 65536 / 2 = 32768 bytes.
        assertEquals(65536 / 2, new File(player.getCurrentItem().filePath).length());

        // The circle pauses playback from a file the same way it pauses a played-from-address
        // tune.
        OperaScreens.row(main, "小苹果").findViewById(R.id.mCirclePlayView).performClick();
        assertFalse(player.isPlaying());
    }

    @Test
    public void aTaskWithABadUrlFailsAndTheNextOneStillDownloads() throws Exception {
        DownloadTask album = new DownloadTask();
        album.id = 3901;
        album.name = "合集";
        DownloadTask bad = new DownloadTask();
        bad.id = 3902;
        // This URL has no scheme or host, so the task cannot be fetched; the good task queued
        // after it must still finish.
        bad.url = "opera-3902.mp4";
        DownloadTask good = new DownloadTask();
        good.id = 3903;
        good.url = System.getProperty("main.host") + "/media/opera-3006.mp4";
        // Both tasks are queued under the album task in the given order, bad first.
        DownloadManager.getInstance().addTasks(album, Arrays.asList(bad, good));
        for (int i = 0; i < 100 && !DownloadManager.getInstance().isDownloaded(3903); i++) {
            OperaScreens.idle(100);
        }
        assertTrue(DownloadManager.getInstance().isDownloaded(3903));
    }

    @Test
    public void aRecreatedMainScreenLeavesNoDownloadObserverBehind() throws Exception {
        MainActivity main = OperaScreens.start();
        // Counts the download observers after the first creation; the count must be the same after
        // recreate, so the old screen's registration is gone by the time the new one's is added.
        int observers = EventBus.getInstance().getObservers(EventType.OBSERVER_DOWNLOAD).size();
        main.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(observers, EventBus.getInstance().getObservers(EventType.OBSERVER_DOWNLOAD).size());
    }
}
