/*
 * Follows the home channel's albums on screen and reads their contents from the shown lists. It
 * opens an album from the header, switches its tab, and goes back to the list of all albums to
 * open another one. AlbumDetail4Frg is opened straight through FragmentNavigator to check the
 * header values it shows, and its empty text for an unknown id.
 */
package com.melnodex.opera.ui.view.frg;

import static com.melnodex.opera.ui.view.OperaScreens.find;
import static com.melnodex.opera.ui.view.OperaScreens.row;
import static com.melnodex.opera.ui.view.OperaScreens.tap;
import static com.melnodex.opera.ui.view.OperaScreens.titles;
import static com.melnodex.opera.ui.view.OperaScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.KeyEvent;
import android.widget.ListView;

import com.melnodex.oldboy.App;
import com.melnodex.opera.data.DownloadTask;
import com.melnodex.opera.ui.helper.FragmentNavigator;
import com.melnodex.opera.ui.view.MainActivity;
import com.melnodex.opera.ui.view.OperaScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * Albums of the home channel: an album from the header opens with its hot and newest lists; 全部
 * lists the channel's albums, each opening its own videos. AlbumDetail4Frg, which nothing opens,
 * shows an album's header from the same answer, and keeps its layout for an album the service
 * does not know.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class OperaAlbumsTest {

    @Test
    public void albumFromTheHeaderThenAllAlbumsThenAnotherAlbum() throws Exception {
        MainActivity main = OperaScreens.start();
        assertNotNull(waitFor(main, "黄梅戏经典"));
        tap(main, "黄梅戏经典");
        assertNotNull(waitFor(main, "黄梅戏 女驸马 为救李郎离家园"));
        ListView hot = (ListView) row(main, "黄梅戏 女驸马 为救李郎离家园").getParent();
        // The hot tab lists the album's two videos in this order, and the newest tab, two lines
        // below, lists them the other way round.
        assertEquals(Arrays.asList("黄梅戏 天仙配 树上的鸟儿成双对", "黄梅戏 女驸马 为救李郎离家园"), titles(hot));
        tap(main, "最新");
        OperaScreens.idle(300);
        ListView latest = (ListView) row(main, "黄梅戏 女驸马 为救李郎离家园").getParent();
        assertEquals(Arrays.asList("黄梅戏 女驸马 为救李郎离家园", "黄梅戏 天仙配 树上的鸟儿成双对"), titles(latest));

        // Back closes the album page and returns to the home channel, where the entry to all
        // albums is shown again.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        OperaScreens.idle(300);
        tap(main, "全部戏曲");
        assertNotNull(waitFor(main, "京剧名家"));
        assertNotNull(find(main, "越剧名段"));
        tap(main, "越剧名段");
        assertNotNull(waitFor(main, "越剧 梁祝 十八相送"));
        assertEquals(Arrays.asList("越剧 红楼梦 葬花", "越剧 梁祝 十八相送"),
                titles((ListView) row(main, "越剧 梁祝 十八相送").getParent()));
    }

    @Test
    public void albumHeaderFromTheAnswerAndAnUnknownAlbum() throws Exception {
        MainActivity main = OperaScreens.start();
        // Opens album 3103 with its name only; the rest of the header comes from the service's
        // answer.
        open(3103, "京剧名家");
        assertNotNull(waitFor(main, "9.5分"));
        assertNotNull(find(main, "更新至:1集"));
        assertNotNull(find(main, "2014/北京/传统"));
        assertNotNull(find(main, "类型:京剧"));

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Id 3999 is unknown to the service, so the page shows its empty text instead of a header.
        open(3999, "无此专辑");
        assertNotNull(waitFor(main, "暂无相关数据"));
    }

    /**
     * The fragment gets only an id and a name through the task's Bundle, the same way a task
     * travels elsewhere. It opens under the tag "AlbumDetail4Frg".
     */
    private static void open(int id, String name) {
        DownloadTask album = new DownloadTask();
        album.id = id;
        album.name = name;
        AlbumDetail4Frg frg = new AlbumDetail4Frg();
        frg.setArguments(album.toBundle());
        FragmentNavigator.open(frg, "AlbumDetail4Frg");
    }
}
