/*
 * Works through the dance tab of the opera MainActivity, using OperaScreens helpers to find rows
 * by text, tap buttons inside rows and wait for lists to load. List items are read back as
 * DanceMusic to check their order and play state. PlayController's singleton is read to check what
 * is playing. ShadowMediaPlayer's media info provider sets how long each source lasts, and in the
 * last test it makes the first play fail.
 */
package com.melnodex.opera.ui.view.frg;

import static com.melnodex.opera.ui.view.OperaScreens.find;
import static com.melnodex.opera.ui.view.OperaScreens.row;
import static com.melnodex.opera.ui.view.OperaScreens.tap;
import static com.melnodex.opera.ui.view.OperaScreens.tapIn;
import static com.melnodex.opera.ui.view.OperaScreens.titles;
import static com.melnodex.opera.ui.view.OperaScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.melnodex.oldboy.App;
import com.melnodex.opera.R;
import com.melnodex.opera.data.dance.DanceMusic;
import com.melnodex.opera.player.control.PlayController;
import com.melnodex.opera.ui.view.MainActivity;
import com.melnodex.opera.ui.view.OperaScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The dance tab: tunes by pinyin with their video counts; a tune's video list, a video and a
 * tune's audio queued for download; a tap on a tune plays its audio from the stand-in and the
 * row's circle pauses it; a tune that failed plays again on a second tap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class OperaDanceTest {

    @Test
    public void tunesThenVideosOfATuneThenDownloads() throws Exception {
        MainActivity main = OperaScreens.start();
        tap(main, "舞曲");
        assertNotNull(waitFor(main, "最炫民族风"));
        assertNotNull(find(main, "2个视频"));
        ListView tunes = (ListView) row(main, "小苹果").getParent();
        // The first item after the header views is expected to be the tune that sorts first by
        // pinyin.
        assertEquals("爱情买卖", ((DanceMusic) tunes.getItemAtPosition(tunes.getHeaderViewsCount())).getTitle());

        tapIn(main, "最炫民族风", "视频");
        assertNotNull(waitFor(main, "广场舞 最炫民族风 分解教学"));
        assertEquals(Arrays.asList("广场舞 最炫民族风 正面演示", "广场舞 最炫民族风 分解教学"),
                titles((ListView) row(main, "广场舞 最炫民族风 分解教学").getParent()));
        // tapIn returns the tapped view; once the video is queued, its button reads as added and
        // is disabled.
        Button added = (Button) tapIn(main, "广场舞 最炫民族风 正面演示", "下载");
        assertEquals("已添加", added.getText().toString());
        assertFalse(added.isEnabled());

        main.onBackPressed();
        OperaScreens.idle(300);
        // Back on the tune list, the tune's own audio download is queued the same way.
        assertEquals("已添加", ((Button) tapIn(main, "爱情买卖", "下载")).getText().toString());

        // both groups the device made file under the dance channel
        tap(main, "我的");
        tap(main, "我的下载");
        assertNotNull(waitFor(main, "舞曲音频"));
        assertNotNull(find(main, "舞曲视频"));
    }

    @Test
    public void aTapPlaysTheTuneAndItsCirclePausesIt() throws Exception {
        // Every source reports 210000 ms with no preparation delay, so playback can start once the
        // looper idles.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(210000, 0));
        MainActivity main = OperaScreens.start();
        tap(main, "舞曲");
        assertNotNull(waitFor(main, "小苹果"));
        tap(main, "小苹果");
        OperaScreens.idle(300);
        PlayController player = PlayController.getInstance();
        assertTrue(player.isPlaying());
        // The tune's audio is played from the main.host address, not from a file.
        assertEquals(System.getProperty("main.host") + "/media/opera-3302.mp3", player.getCurrentItem().playUrl);
        View row = row(main, "小苹果");
        ListView tunes = (ListView) row.getParent();
        DanceMusic tune = (DanceMusic) tunes.getItemAtPosition(tunes.getPositionForView(row));
        // The tune's play state is 2 while it plays and 1 once its circle pauses it.
        assertEquals(2, tune.getPlayState());

        row(main, "小苹果").findViewById(R.id.mCirclePlayView).performClick();
        assertFalse(player.isPlaying());
        assertEquals(1, tune.getPlayState());
    }

    @Test
    public void aTuneThatFailedPlaysOnASecondTapAndItsCircleShowsPlayingAgain() throws Exception {
        // Counts the sources prepared: only the first gets an error scheduled 100 ms in, so the
        // first tap fails and the second one plays.
        AtomicInteger plays = new AtomicInteger();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(210000, 0);
            if (plays.getAndIncrement() == 0) {
                info.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            return info;
        });
        MainActivity main = OperaScreens.start();
        tap(main, "舞曲");
        assertNotNull(waitFor(main, "小苹果"));
        tap(main, "小苹果");
        OperaScreens.idle(300);
        // drawnCircle's record names the drawable the circle drew: the error icon after the
        // failure, and the pause icon once it is playing again.
        assertTrue(drawnCircle(main, "小苹果").contains("drawable/ic_dance_error"));

        tap(main, "小苹果");
        OperaScreens.idle(300);
        assertTrue(PlayController.getInstance().isPlaying());
        assertTrue(drawnCircle(main, "小苹果").contains("drawable/ic_dance_pause"));
    }

    /** What the row's play circle draws, as the test canvas records it. */
    private static String drawnCircle(MainActivity main, String title) {
        View circle = row(main, title).findViewById(R.id.mPlayView);
        // Uses the circle's laid-out size; a circle with a width or height of 0 would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(circle.getWidth(), circle.getHeight(), Bitmap.Config.ARGB_8888);
        circle.draw(new Canvas(bitmap));
        return shadowOf(bitmap).getDescription();
    }
}
