/*
 * Covers the 我的 tab's history, settings and about pages. The history test first downloads, plays
 * and deletes a video, so that the history entry must replay from the network URL. It then empties
 * the history. The play helper takes the next activity intent recorded on the application and
 * builds VideoPlayV2Activity from it. Because each call uses up one recorded intent, calls to it
 * must follow the order in which screens were started.
 */
package com.melnodex.opera.ui.view.frg;

import static com.melnodex.opera.ui.view.OperaScreens.find;
import static com.melnodex.opera.ui.view.OperaScreens.row;
import static com.melnodex.opera.ui.view.OperaScreens.tap;
import static com.melnodex.opera.ui.view.OperaScreens.tapIn;
import static com.melnodex.opera.ui.view.OperaScreens.tapRow;
import static com.melnodex.opera.ui.view.OperaScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.melnodex.oldboy.App;
import com.melnodex.oldboy.kuaixiu.WebViewActivity;
import com.melnodex.opera.R;
import com.melnodex.opera.download.DownloadManager;
import com.melnodex.opera.ui.view.MainActivity;
import com.melnodex.opera.ui.view.OperaScreens;
import com.melnodex.opera.ui.view.VideoPlayV2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 我的: the watch history (a video watched from its download and then deleted plays again from
 * the stand-in; the history is emptied through edit mode), the settings with their cache dialog,
 * and the about page with its privacy link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class OperaMineTest {

    @Test
    public void watchedVideoReplaysFromTheStandInAndTheHistoryIsEmptied() throws Exception {
        MainActivity main = OperaScreens.start();
        assertNotNull(waitFor(main, "京剧 锁麟囊 春秋亭外风雨暴"));
        tapIn(main, "京剧 锁麟囊 春秋亭外风雨暴", "下载");
        // Polls up to 100 × 100 ms for item 3004 to report downloaded before 我的下载 is opened.
        for (int i = 0; i < 100 && !DownloadManager.getInstance().isDownloaded(3004); i++) {
            OperaScreens.idle(100);
        }
        tap(main, "我的");
        tap(main, "我的下载");
        assertNotNull(waitFor(main, "默认合集"));
        tap(main, "默认合集");
        assertNotNull(waitFor(main, "京剧 锁麟囊 春秋亭外风雨暴"));
        tapRow(main, "京剧 锁麟囊 春秋亭外风雨暴");
        // Playing the file once is what puts the video into the watch history; Back then closes
        // the video screen.
        play().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Deleting the download removes the local file, so the later replay from history has only
        // the network URL to use.
        tap(main, "删除");
        // Two Back presses leave the album page and then 我的下载, which returns to 我的, where 观看历史 is.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        OperaScreens.idle(300);

        tap(main, "观看历史");
        assertNotNull(waitFor(main, "浏览历史"));
        // The row is clicked directly. With the file deleted, the entry starts the video screen on
        // the host URL.
        row(main, "京剧 锁麟囊 春秋亭外风雨暴").performClick();
        VideoPlayV2Activity video = play();
        VideoView view = (VideoView) ((ViewGroup) video.findViewById(R.id.melnodex_player)).getChildAt(0);
        // The expected URL is built from main.host and video id 3004, which proves the replay goes
        // over the network.
        assertEquals(System.getProperty("main.host") + "/media/opera-3004.mp4", shadowOf(view).getVideoURIString());
        video.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        tap(main, "编辑");
        tap(main, "全选");
        // The delete action is clicked by its view id, and 确定 then confirms the dialog it opens.
        main.findViewById(R.id.delete_tv).performClick();
        tap(main, "确定");
        // 暂无观看记录 appears only once every entry has been removed.
        assertNotNull(waitFor(main, "暂无观看记录"));
    }

    @Test
    public void settingsClearTheCacheAndAboutLinksThePrivacyPage() throws Exception {
        MainActivity main = OperaScreens.start();
        tap(main, "我的");
        tap(main, "设置");
        assertNotNull(waitFor(main, "系统设置"));
        tap(main, "清除缓存");
        // 清除缓存 first asks for confirmation; only 确定 triggers the clear and its toast.
        assertNotNull(find(main, "您确定要清除缓存吗？"));
        tap(main, "确定");
        assertTrue(OperaScreens.toast().startsWith("已清除缓存"));

        tap(main, "关于");
        TextView privacy = (TextView) waitFor(main, "隐私声明");
        assertNotNull(privacy);
        // Only the ending is checked: the about page's app name must end with a closing
        // parenthesis.
        assertTrue(((TextView) main.findViewById(R.id.about_app_name)).getText().toString().endsWith(")"));
        ((Spanned) privacy.getText()).getSpans(0, 4, ClickableSpan.class)[0].onClick(privacy);
        // The privacy link starts WebViewActivity from main. Its title extra is checked below.
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("隐私声明", page.getStringExtra("title"));
    }

    /**
     * Takes the next intent recorded on the application, checks that it targets
     * VideoPlayV2Activity, and builds the activity from it. It then idles 200 ms so the player can
     * load before the caller inspects it. If no activity was started, the intent is null and this
     * fails.
     */
    private static VideoPlayV2Activity play() throws InterruptedException {
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayV2Activity.class.getName(), play.getComponent().getClassName());
        VideoPlayV2Activity video = Robolectric.buildActivity(VideoPlayV2Activity.class, play).setup().get();
        OperaScreens.idle(200);
        return video;
    }
}
