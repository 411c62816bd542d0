package com.melnodex.opera.ui.view.frg;

import static com.melnodex.opera.ui.view.OperaScreens.titles;
import static com.melnodex.opera.ui.view.OperaScreens.find;
import static com.melnodex.opera.ui.view.OperaScreens.pull;
import static com.melnodex.opera.ui.view.OperaScreens.tap;
import static com.melnodex.opera.ui.view.OperaScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.oldboy.App;
import com.melnodex.opera.R;
import com.melnodex.opera.ui.view.MainActivity;
import com.melnodex.opera.ui.view.OperaScreens;
import com.melnodex.ui.widget.PullAndLoadListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The home tab (channel 3 of the store): its albums and its videos, the most played first; 最新
 * shows the newest list, which a pull loads, and 最热 the hot list again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class OperaHomeTest {

    @Test
    public void hotListThenNewListByPullThenHotAgain() throws Exception {
        MainActivity main = OperaScreens.start();
        assertNotNull(waitFor(main, "京剧 锁麟囊 春秋亭外风雨暴"));
        assertNotNull(find(main, "黄梅戏经典"));
        assertNotNull(find(main, "全部戏曲"));
        ListView list = main.findViewById(R.id.content_lv);
        assertEquals(Arrays.asList("京剧 锁麟囊 春秋亭外风雨暴", "黄梅戏 天仙配 树上的鸟儿成双对", "越剧 红楼梦 葬花",
                "黄梅戏 女驸马 为救李郎离家园", "越剧 梁祝 十八相送", "豫剧 穆桂英挂帅 辕门外三声炮"), titles(list));

        tap(main, "最新");
        assertNotNull(find(main, "最新戏曲"));
        assertNull(find(main, "京剧 锁麟囊 春秋亭外风雨暴"));
        pull(list);
        assertNotNull(waitFor(main, "豫剧 穆桂英挂帅 辕门外三声炮"));
        assertEquals(Arrays.asList("豫剧 穆桂英挂帅 辕门外三声炮", "越剧 梁祝 十八相送", "黄梅戏 女驸马 为救李郎离家园",
                "越剧 红楼梦 葬花", "黄梅戏 天仙配 树上的鸟儿成双对", "京剧 锁麟囊 春秋亭外风雨暴"), titles(list));

        // a refresh starts both lists again, so the hot one comes back with the next pull
        tap(main, "最热");
        assertNotNull(find(main, "最热戏曲"));
        pull(list);
        assertNotNull(waitFor(main, "京剧 锁麟囊 春秋亭外风雨暴"));
        assertEquals("京剧 锁麟囊 春秋亭外风雨暴", titles(list).get(0));
    }

    /** While the home list refreshes, another page's list is made; a finger dragging the home list down finds it still refreshing. */
    @Test
    public void aListMadeWhileHomeRefreshesLeavesItRefreshing() throws Exception {
        MainActivity main = OperaScreens.start();
        assertNotNull(waitFor(main, "京剧 锁麟囊 春秋亭外风雨暴"));
        ListView list = main.findViewById(R.id.content_lv);
        TextView header = list.findViewById(R.id.head_tipsTextView);
        pull(list);
        assertEquals("正在刷新...", header.getText().toString());

        new PullAndLoadListView(main);
        // a finger drags the home list down again before the answer is in
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 10, 0));
        for (int y = 100; y <= 600; y += 100) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 500, 10 + y, 0));
        }
        assertEquals("正在刷新...", header.getText().toString());
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 500, 610, 0));
        assertNotNull(waitFor(main, "京剧 锁麟囊 春秋亭外风雨暴"));
    }
}
