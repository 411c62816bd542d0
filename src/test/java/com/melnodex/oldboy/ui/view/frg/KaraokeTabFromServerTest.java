/*
 * Drives the main screen's sing tab through Robolectric against a live server, with helpers that
 * the other sing tests import. openTab records privacy consent and taps tabs until the wanted page
 * is current. textsOnScreen then polls until the server-filled lists show enough matching texts,
 * and viewWithText finds the view to tap next. The tests call these in that order: open the tab,
 * wait for the lists, tap, and wait again. The consent openTab stores is process-wide, so the
 * @After method clears it for the next test.
 */
package com.melnodex.oldboy.ui.view.frg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.dialog.PrivacyDialog2;
import com.melnodex.oldboy.utils.PrivacyCache;
import com.melnodex.oldboy.utils.SharedPrefsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The sing tab against the server stand-in: hot list, collection tabs, the search result's accompaniments and the accompaniment search. */
@RunWith(RobolectricTestRunner.class)
public class KaraokeTabFromServerTest {

    @After
    public void resetConsent() {
        // The stored preference and the in-memory cache are both reset, so neither carries an
        // agreed state into the next test.
        SharedPrefsUtil.putBoolean(PrivacyDialog2.KEY_AGREE_PRIVACY, false);
        PrivacyCache.setPrivacyAgreed(false);
    }

    /** The main screen with the tab whose page is of the given class selected by a tap. */
    static MainActivity openTab(Class<?> page) {
        // Consent is written and announced to the App before MainActivity is built, so the
        // activity starts with it already given.
        SharedPrefsUtil.putBoolean(PrivacyDialog2.KEY_AGREE_PRIVACY, true);
        App.getInstance().onPrivacyAgreed();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout tabs = main.findViewById(R.id.main_tab_panel);
        // Stops once the current fragment is an instance of page, or after each tab has been
        // tapped once. Idling the main looper after every click lets the fragment switch finish
        // before the next check. If no tab matches, the assertion below fails.
        for (int i = 0; i < tabs.getChildCount() && !page.isInstance(main.controllerBinder.getCurrentFragment()); i++) {
            tabs.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(page.isInstance(main.controllerBinder.getCurrentFragment()));
        return main;
    }

    /** The accompaniment titles that the shown list under root holds, once the real request has answered. */
    static List<String> titlesOnScreen(View root, int expected) throws InterruptedException {
        return textsOnScreen(root, R.id.item_title, expected);
    }

    /** The texts of the shown views of that id under root, once the real request has answered. */
    static List<String> textsOnScreen(View root, int id, int expected) throws InterruptedException {
        List<String> titles = new ArrayList<>();
        // At most 200 rounds. Each round sleeps 20 ms of real time so network threads can answer,
        // then advances the looper by 100 ms. The whole wait is therefore about 4 s plus idling.
        // The list is cleared and rebuilt every round, so it holds only the latest snapshot. If
        // expected is never reached, whatever was last found is returned.
        for (int i = 0; i < 200 && titles.size() < expected; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            titles.clear();
            collect(root, id, titles);
        }
        return titles;
    }

    private static void collect(View view, int id, List<String> titles) {
        // A hidden view is skipped with its whole subtree, so rows of pager pages that are not on
        // screen are never collected.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof RecyclerView) {
            // A RecyclerView is measured 1080 px wide and up to 4000 px high, then laid out, so it
            // binds child rows the traversal below can read. Any rows past that height are not
            // laid out.
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, 1080, view.getMeasuredHeight());
        }
        if (view.getId() == id) {
            // Every view carrying the id is cast to TextView. A view of another type with that id
            // throws ClassCastException.
            titles.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, titles);
            }
        }
    }

    /**
     * Depth-first and returns the first TextView whose text equals the argument exactly. Unlike
     * collect it ignores visibility. It returns null on a miss, so callers that dereference the
     * result fail there.
     */
    static View viewWithText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void singTabListsTheHotAccompanimentsThenACollection() throws Exception {
        MainActivity main = openTab(BanZouSelectFrg.class);
        View page = main.controllerBinder.getCurrentFragment().getView();
        ViewPager pager = page.findViewById(R.id.home_view_pager);
        // Waits for five titles and checks the hot list's exact order.
        assertEquals(Arrays.asList("天上掉下个林妹妹", "谁说女子不如男", "夫妻双双把家还", "为救李郎离家园", "海岛冰轮初转腾"),
                titlesOnScreen(page, 5));
        // The pager must hold four pages.
        assertEquals(4, pager.getAdapter().getCount());

        View tab = viewWithText(page.findViewById(R.id.tab_indicator), "京剧");
        // The found label is a child of the clickable tab, so the walk climbs parents until one
        // has a click listener.
        while (!tab.hasOnClickListeners()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        // The fragment is taken from the adapter at the pager's current index, so only that page's
        // titles are read.
        View shown = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        assertEquals(Arrays.asList("海岛冰轮初转腾", "谁说女子不如男"), titlesOnScreen(shown, 2));
    }

    @Test
    public void emptySearchIsRefusedAndTheAccompanimentSearchListsTheMatches() throws Exception {
        MainActivity main = openTab(BanZouSelectFrg.class);
        main.findViewById(R.id.search_input_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The search screen is the fragment placed in app_child_layout by the tap on
        // search_input_btn.
        View search = main.getSupportFragmentManager().findFragmentById(R.id.app_child_layout).getView();
        // Submitting while the input is still empty must only produce the refusal toast.
        search.findViewById(R.id.iv_right_btn).performClick();
        assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());

        // the search result lists the keyword's accompaniment above its videos; the accompaniments' "more" row opens the accompaniment search
        ((TextView) search.findViewById(R.id.search_input_edit)).setText("夫妻");
        search.findViewById(R.id.iv_right_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View result = search.findViewById(R.id.content_lv);
        // The accompaniment title comes first, then the video title.
        assertEquals(Arrays.asList("夫妻双双把家还", "1. 黄梅戏 天仙配 夫妻双双把家还"), titlesOnScreen(result, 2));
        ((View) viewWithText(result, "更多").getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View more = main.getSupportFragmentManager().findFragmentByTag("banZouListFrg").getView();
        assertEquals(Arrays.asList("夫妻双双把家还"), titlesOnScreen(more, 1));
        // The header joins the keyword, a space and "伴奏".
        assertEquals("夫妻 伴奏", ((TextView) more.findViewById(R.id.tv_fragment_title)).getText().toString());

        // A list built directly for a keyword with no match must end on its empty-state text.
        BanZouListFrg none = BanZouListFrg.newInstanceWithSearch(new CommonBean(), true, "昆曲");
        NavigationUtils.showMainFragment(none, "banZouListFrg");
        // Up to 100 rounds of a 20 ms sleep and a looper idle. It stops once the empty-state text
        // exists in the view tree.
        for (int i = 0; i < 100 && viewWithText(none.getView(), "暂无数据") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(viewWithText(none.getView(), "暂无数据").isShown());
    }
}
