/*
 * Two end-to-end checks of the download list, using helpers statically imported from
 * WatchingJobsTest. The first taps download in the player and polls DownloadManager2 until the
 * first listed file exists. It compares that file byte for byte with the same URL fetched
 * directly. It then plays the file offline, deletes it, and downloads it again while stepping the
 * main looper one task at a time. The second writes a completed row into DownloadTable, then nulls
 * the two singletons by reflection so DownloadManager2 rebuilds its list from the table. It
 * restores them in a finally block.
 */
package com.melnodex.oldboy.ui.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.melnodex.oldboy.ui.view.WatchingJobsTest.*;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.db.DbHelper;
import com.melnodex.oldboy.base.db.DownloadTable;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.type.ResType;
import com.melnodex.oldboy.download.DownloadAgentImpl;
import com.melnodex.oldboy.download.DownloadManager2;
import com.melnodex.oldboy.download.DownloadState;
import com.melnodex.oldboy.ui.dialog.PrivacyDialog2;
import com.melnodex.oldboy.utils.PrivacyCache;
import com.melnodex.oldboy.utils.SharedPrefsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The watching jobs run from the start against the server stand-in, as a user taps them. */
/** A video downloaded from the player arrives from the stand-in, is listed done, plays offline, is deleted and downloads again (a JVM of its own: the player screen of an earlier play stays in the app's statics). */
@RunWith(RobolectricTestRunner.class)
public class WatchingDownloadTest {
    @Test
    public void aDownloadFromThePlayerArrivesIsListedDonePlaysOfflineAndIsDeleted() throws Exception {
        // Wifi is connected and external storage is mounted with blocks registered, so the
        // download finds both network and space.
        onWifiWithSpace();
        MainActivity main = start();
        tap(main, FEED_VIDEO);
        VideoPlayActivity video = opened(main, VideoPlayActivity.class);
        tap(video, "下载");
        CommonBean task = null;
        // Up to 100 rounds of settle(100). The first entry of the download list is taken as the
        // task, and polling stops once its file exists on disk.
        for (int i = 0; i < 100 && (task == null || !new File(task.mFilePath).isFile()); i++) {
            settle(100);
            List<CommonBean> done = DownloadManager2.getInstance().getAllList();
            task = done.isEmpty() ? null : done.get(0);
        }
        assertNotNull(task);
        byte[] served;
        // The served bytes are fetched straight from MEDIA, so the comparison checks the whole
        // file content, not just its presence.
        try (InputStream in = new URL(MEDIA).openStream()) {
            served = in.readAllBytes();
        }
        assertArrayEquals(served, Files.readAllBytes(new File(task.mFilePath).toPath()));
        // Back to the main screen, whose download tab must then list the task as 下载完成.
        video.onBackPressed();
        settle(500);
        tap(main, "下载");
        assertShown(main, "下载完成");

        // Every data source now reports 185000 ms, so the local file path plays without being
        // registered by name as MEDIA is in WatchingJobsTest.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(185000, 0));
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // A one-element array lets the lambda record the shadow of the latest MediaPlayer created,
        // for the data-source check below.
        ShadowMediaPlayer.setCreateListener((MediaPlayer mp, ShadowMediaPlayer shadow) -> player[0] = shadow);
        tap(main, FEED_VIDEO);
        surfaceAppears(opened(main, VideoPlayActivity.class).getWindow().getDecorView());
        // The player must have opened the downloaded file's path as a file URI, not the server
        // URL.
        assertEquals(DataSource.toDataSource(Uri.fromFile(new File(task.mFilePath)).toString()), player[0].getDataSource());

        // 删除 asks for confirmation, and 确定 answers it. The empty-list text and the missing file
        // then show that the delete reached the disk.
        tap(main, "删除");
        tap(main, "确定");
        assertShown(main, "您还没有下载视频，快去下载吧～");
        assertTrue(!new File(task.mFilePath).exists());

        // downloaded again after the delete, it arrives again and is listed done once
        tap(main, "去下载");
        tap(main, FEED_VIDEO);
        video = opened(main, VideoPlayActivity.class);
        assertShown(video, "下载");
        // The button is found and clicked by hand instead of with tap, which would idle the looper
        // for a second afterward. The loop below needs to step it one task at a time.
        View button = shown(video.getWindow().getDecorView(), "下载");
        while (!button.isClickable()) button = (View) button.getParent();
        button.performClick();
        // one main-looper task at a time: a delete that kept its stopped downloader restarts the task without end
        DownloadManager2 downloads = DownloadManager2.getInstance();
        // Ends when a second entry appears (which fails below), or when exactly one entry is
        // listed and nothing is downloading. That is at most 4000 steps, each with a 5 ms sleep,
        // so about 20 s of real time.
        for (int i = 0; i < 4000 && downloads.getAllList().size() < 2 && !(downloads.getAllList().size() == 1 && downloads.getDownloadingList().isEmpty()); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(1, downloads.getAllList().size());
        assertTrue(downloads.getDownloadingList().isEmpty());
        // The download after the delete must again match the served bytes.
        assertArrayEquals(served, Files.readAllBytes(new File(downloads.getAllList().get(0).mFilePath).toPath()));
    }

    /** A dance tune that finished before a restart is listed done after it, as it was when it finished. */
    @Test
    public void aFinishedDanceTuneIsListedDoneAfterARestart() throws Exception {
        // A row for rid 3302, marked with the COMPELETED state and the audio resource type, as the
        // table holds a finished download.
        ContentValues tune = new ContentValues();
        tune.put(DownloadTable.COL_RID, 3302);
        tune.put(DownloadTable.COL_PID, -13);
        tune.put(DownloadTable.COL_PNAME, "舞曲音频");
        tune.put(DownloadTable.COL_RESTYPE, ResType.Audio.code());
        tune.put(DownloadTable.COL_DLOAD_STATUS, DownloadState.COMPELETED.code());
        DbHelper helper = DbHelper.getInstance();
        // the app's own jobs hold the helper while they use it and close it after
        synchronized (helper) {
            // createTable runs first so the insert has a table to go into.
            DownloadTable.createTable(helper.getWritableDatabase());
            helper.getWritableDatabase().insert(DownloadTable.TABLE_DLOAD, null, tune);
        }
        // a restart: the download list is built again from the table
        Field agent = DownloadAgentImpl.class.getDeclaredField("instance");
        Field manager = DownloadManager2.class.getDeclaredField("instance");
        agent.setAccessible(true);
        manager.setAccessible(true);
        // The current singletons are kept, and both fields are nulled so that the next getInstance
        // builds new ones that read the table afresh.
        Object keptAgent = agent.get(null), keptManager = manager.get(null);
        agent.set(null, null);
        manager.set(null, null);
        try {
            // The list object is fetched once and checked each round, so entries loaded into it
            // later are seen. Iterating a copy keeps concurrent additions from disturbing the
            // loop.
            List<CommonBean> done = DownloadManager2.getInstance().getAllList();
            boolean listed = false;
            for (int i = 0; i < 50 && !listed; i++) {
                settle(100);
                for (CommonBean bean : new ArrayList<>(done)) listed |= bean.mRid == 3302;
            }
            assertTrue(listed);
        } finally {
            // Pass or fail, the inserted row is removed and the saved singletons are put back.
            synchronized (helper) {
                helper.getWritableDatabase().delete(DownloadTable.TABLE_DLOAD, DownloadTable.COL_RID + "=3302", null);
            }
            agent.set(null, keptAgent);
            manager.set(null, keptManager);
        }
    }

    /** A shown text view with the text. */
    private static View shown(View view, String text) {
        // Text is compared after strip(). The first match in depth-first order is returned, or
        // null if no shown TextView matches.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString().strip())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
