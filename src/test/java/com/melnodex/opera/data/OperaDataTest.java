/*
 * Checks opera's data layer piece by piece. DownloadTask travels through a Bundle and its
 * arguments, and a Playlist moves through its tasks. Server JSON is parsed into a DownloadGroup
 * and single tasks, LoadRequest builds URLs, and DanceMusic picks its index letter.
 */
package com.melnodex.opera.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.melnodex.oldboy.download.DownloadState;
import com.melnodex.opera.data.dance.DanceMusic;
import com.melnodex.opera.data.parser.MediaParser;
import com.melnodex.opera.data.parser.TaskParser;
import com.melnodex.opera.request.LoadRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OperaDataTest {

    @Test
    public void taskTravelsThroughArgumentsAndPushSourceWins() {
        DownloadTask task = new DownloadTask();
        task.id = 12;
        task.name = "默认合集";
        task.mediaType = MediaType.Col;
        task.type = 4;
        task.parentId = -3;
        task.source = "home";
        task.state = DownloadState.PAUSE;

        // Every field set above, the enum ones included, comes back from the Bundle unchanged.
        DownloadTask copy = DownloadTask.fromBundle(task.toBundle());
        assertEquals(12, copy.id);
        assertEquals("默认合集", copy.name);
        assertEquals(MediaType.Col, copy.mediaType);
        assertEquals(4, copy.type);
        assertEquals(-3, copy.parentId);
        assertEquals(DownloadState.PAUSE, copy.state);
        assertEquals("home", copy.source);

        // The source passed to createArguments replaces the task's own "home".
        assertEquals("push", DownloadTask.fromBundle(task.createArguments("push")).source);
        // A Bundle that holds no task, and text that is not JSON, both give null rather than an
        // empty task.
        assertNull(DownloadTask.fromBundle(new Bundle()));
        assertNull(DownloadTask.fromJson("not json"));
    }

    @Test
    public void downloadingMeansWaitingPreparingOrLoading() {
        DownloadTask task = new DownloadTask();
        task.state = DownloadState.WAITING;
        assertTrue(task.isDownloading());
        task.state = DownloadState.DOWNLODING;
        assertTrue(task.isDownloading());
        task.state = DownloadState.PAUSE;
        // PAUSE and COMPELETED are not downloading; WAITING and DOWNLODING are.
        assertFalse(task.isDownloading());
        task.state = DownloadState.COMPELETED;
        assertFalse(task.isDownloading());
    }

    @Test
    public void playlistStopsAtBothEnds() {
        DownloadTask a = new DownloadTask();
        DownloadTask b = new DownloadTask();
        Playlist playlist = new Playlist(null, Arrays.asList(a, b), 0);
        // At the first task, moving back gives null and the index stays 0.
        assertNull(playlist.moveToPrevious());
        assertEquals(0, playlist.getCurrentIndex());
        assertSame(b, playlist.moveToNext());
        // At the last task, moving on gives null and the index stays 1.
        assertNull(playlist.moveToNext());
        assertEquals(1, playlist.getCurrentIndex());
        // Index 5 is past the two tasks, yet getCurrent still gives the last one.
        playlist.setCurrentIndex(5);
        assertSame(b, playlist.getCurrent());
    }

    @Test
    public void listParsingSkipsItemsWithoutIdAndReadsPaging() throws Exception {
        JSONObject json = new JSONObject("{\"hasmore\":1,\"list\":["
                + "{\"id\":7,\"name\":\"锁麟囊\",\"type\":\"Video\",\"vid\":\"XMz\"},"
                + "{\"name\":\"no id\"},"
                + "{\"id\":8,\"title\":\"空城计\",\"url\":\"http://v/8.mp4\"}]}");
        // The middle item has no id, so only two tasks come out. The first item gets its name from
        // "name" and is a Youku task because of its "vid". The third gets its name from "title"
        // and is a Melnodex task playing its "url". Both get the category passed in.
        DownloadGroup group = MediaParser.getInstance().parseList(json, "戏曲");
        assertTrue(group.hasMore());
        assertEquals(2, group.size());
        assertEquals("锁麟囊", group.get(0).name);
        assertEquals("戏曲", group.get(0).categoryName);
        assertEquals(PlayerType.Youku, group.get(0).playerType);
        assertEquals("空城计", group.get(1).name);
        assertEquals(PlayerType.Melnodex, group.get(1).playerType);
        assertEquals("http://v/8.mp4", group.get(1).playUrl);

        // With no "hasmore" there are no more pages, and a null category is accepted.
        assertFalse(MediaParser.getInstance().parseList(new JSONObject("{}"), null).hasMore());
        assertNull(TaskParser.getInstance().parse("{\"name\":\"x\"}"));
        // The type "col" is read as MediaType.Col, and an object without an id gives null.
        assertEquals(MediaType.Col, TaskParser.getInstance().parse("{\"id\":3,\"type\":\"col\"}").mediaType);
    }

    @Test
    public void requestUrlKeepsOrderAndEncodesValues() {
        LoadRequest request = new LoadRequest("http://h/s.php?").add("ac", "search").add("kw", "锁 麟").add("page", 2);
        // A base ending in "?" gets the pairs added directly, in the order they were added. The
        // value is encoded as UTF-8 form text, so the space becomes '+' and each Chinese character
        // becomes three %XX bytes.
        assertEquals("http://h/s.php?ac=search&kw=%E9%94%81+%E9%BA%9F&page=2", request.getUrl());
        // A base without "?" gets one added before the first pair, and an int value is written as
        // its digits.
        assertEquals("http://h/x?a=1", new LoadRequest("http://h/x").add("a", 1).getUrl());
    }

    @Test
    public void danceLetterComesFromPinyin() {
        DanceMusic music = new DanceMusic();
        music.setPinyin("zuimeideyanse");
        // The pinyin's first letter, upper-cased, is the index letter. Pinyin starting with a
        // digit, or null pinyin, falls under '#'.
        assertEquals('Z', music.getFirstLetter());
        music.setPinyin("9ge");
        assertEquals('#', music.getFirstLetter());
        music.setPinyin(null);
        assertEquals('#', music.getFirstLetter());
    }
}
