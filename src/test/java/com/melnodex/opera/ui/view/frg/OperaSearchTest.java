package com.melnodex.opera.ui.view.frg;

import static com.melnodex.opera.ui.view.OperaScreens.find;
import static com.melnodex.opera.ui.view.OperaScreens.row;
import static com.melnodex.opera.ui.view.OperaScreens.tap;
import static com.melnodex.opera.ui.view.OperaScreens.titles;
import static com.melnodex.opera.ui.view.OperaScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.oldboy.App;
import com.melnodex.oldboy.data.global.Constants;
import com.melnodex.opera.R;
import com.melnodex.opera.ui.helper.FragmentNavigator;
import com.melnodex.opera.ui.view.MainActivity;
import com.melnodex.opera.ui.view.OperaScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The search page (nothing in opera opens it; it is opened here the way opera opens its pages):
 * hot keys from the stand-in, a hot key's results, an empty keyword refused with the code's tip,
 * and a keyword that finds nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class OperaSearchTest {

    @Test
    public void hotKeyResultsEmptyKeywordAndNoMatch() throws Exception {
        MainActivity main = OperaScreens.start();
        FragmentNavigator.open(new SearchFrg(), "SearchFrg");
        assertNotNull(waitFor(main, "天仙配"));
        assertNotNull(find(main, "京剧"));

        tap(main, "黄梅戏");
        assertNotNull(waitFor(main, "黄梅戏 女驸马 为救李郎离家园"));
        assertEquals(2, titles((ListView) row(main, "黄梅戏 天仙配 树上的鸟儿成双对").getParent()).size());

        TextView input = main.findViewById(R.id.search_input_edit);
        View search = ((View) input.getParent()).findViewById(R.id.iv_right_btn);
        input.setText("");
        search.performClick();
        assertEquals(Constants.Tips.TIP_SEARCH_TIP, OperaScreens.toast());

        input.setText("梆子");
        search.performClick();
        assertNotNull(waitFor(main, "暂无相关数据"));
        assertNull(find(main, "黄梅戏 女驸马 为救李郎离家园"));
    }

    /** A search page closed from its results (a push clears the pages) no longer takes the back key from the page opened next. */
    @Test
    public void aClosedSearchPageLeavesTheBackKeyToTheNextPage() throws Exception {
        MainActivity main = OperaScreens.start();
        FragmentNavigator.open(new SearchFrg(), "SearchFrg");
        assertNotNull(waitFor(main, "黄梅戏"));
        tap(main, "黄梅戏");
        assertNotNull(waitFor(main, "黄梅戏 女驸马 为救李郎离家园"));
        FragmentNavigator.clearTop(main);
        FragmentNavigator.open(HistoryFrg.newInstance(), "HistoryFrg");
        assertNotNull(waitFor(main, "浏览历史"));

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        OperaScreens.idle(200);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }
}
