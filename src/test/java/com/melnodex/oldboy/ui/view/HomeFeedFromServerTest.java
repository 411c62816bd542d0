/*
 * Drives the app under Robolectric from a first-launch splash, through the privacy dialog, to the
 * main screen, and checks that the home feed shows a video title the server returns. It also
 * checks two other things. First, destroying the main screen takes its controller off the
 * EventBus. Second, the header adapter drops a local entry whose rid it does not handle. Consent
 * lives both in SharedPrefsUtil and in PrivacyCache. The @After method clears both, so each test
 * begins as a first launch.
 */
package com.melnodex.oldboy.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.ui.adapter.RecommendHeaderAdapter;
import com.melnodex.oldboy.ui.controller.MainController;
import com.melnodex.oldboy.ui.dialog.PrivacyDialog2;
import com.melnodex.oldboy.utils.PrivacyCache;
import com.melnodex.oldboy.utils.SharedPrefsUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The start against the server stand-in: consent, then the main screen, whose home feed lists the store's videos. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedFromServerTest {

    @After
    public void resetConsent() {
        // Both the stored preference and the cached flag are reset, so consent written by any test
        // here does not carry over to the next one in the same JVM.
        SharedPrefsUtil.putBoolean(PrivacyDialog2.KEY_AGREE_PRIVACY, false);
        PrivacyCache.setPrivacyAgreed(false);
    }

    @Test
    public void startReachesTheMainScreenWithTheHomeFeedFromTheStore() throws Exception {
        // setup() runs the splash through create, start and resume. Two seconds of looper time
        // then let it put up the privacy dialog before the dialog is looked up.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The latest dialog is taken as the privacy dialog, and tv_yes is its agree button.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        // Five seconds of looper time cover the splash's wait before it starts the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Robolectric only records started activities, so the recorded intent is read back and the
        // main screen is built from it by hand, with the same extras.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        boolean found = false;
        // Polls up to 300 rounds. Each round sleeps 20 ms of real time so the threads fetching the
        // feed can answer, then runs 100 ms of main-looper time. That is at most about 6 s of real
        // wait.
        for (int i = 0; i < 300 && !found; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            found = hasText(main.getWindow().getDecorView(), "黄梅戏 天仙配 夫妻双双把家还");
        }
        assertTrue(found);
    }

    /** A main screen the system destroys takes its controller off the event bus, so a later one is the only one that reacts to play events. */
    @Test
    public void aDestroyedMainScreenLeavesItsControllerOffTheEventBus() {
        // Consent is given both as the preference and through the App callback, so MainActivity
        // can be built directly without passing the splash.
        SharedPrefsUtil.putBoolean(PrivacyDialog2.KEY_AGREE_PRIVACY, true);
        App.getInstance().onPrivacyAgreed();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainController controller = main.get().mainController;
        assertTrue(EventBus.getDefault().isRegistered(controller));
        // The full lifecycle down to destroy is driven, and the same controller object must then
        // be off the default bus.
        main.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(controller));
    }

    /**
     * Depth-first search for a shown TextView whose text equals the string, returning at the first
     * match. A RecyclerView is measured at 1080 wide, and up to 1920 high, before its children are
     * walked, so that rows it has not laid out yet are bound.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return true;
        }
        if (view instanceof RecyclerView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a header entry of type "page_local" with only a name and a rid set; every other field
     * keeps its default.
     */
    private static CommonBean localEntry(String name, int rid) {
        CommonBean bean = new CommonBean();
        bean.mType = "page_local";
        bean.mName = name;
        bean.mRid = rid;
        return bean;
    }

    /** A local header entry of an unknown rid is left out, and every entry after it shows in its place. */
    @Test
    public void aHeaderEntryOfAnUnknownRidIsLeftOutAndTheNextOnesShow() {
        // A bare Activity hosts the list, so the adapter is checked apart from the app's own
        // screens.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new GridLayoutManager(activity, 4));
        // The entry with rid 2000 is second of four. The assertion expects it dropped, with 浏览历史
        // and 更多 moving up to second and third.
        list.setAdapter(new RecommendHeaderAdapter(new ArrayList<>(Arrays.asList(localEntry("下载", 1014),
                localEntry("新入口", 2000), localEntry("浏览历史", 1013), localEntry("更多", 1017)))));
        activity.setContentView(list);
        List<String> titles = new ArrayList<>();
        // Two rounds of idle, measure and layout, so anything the first layout posts to the main
        // looper runs and is laid out again before the children are read.
        for (int pass = 0; pass < 2; pass++) {
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
        }
        // Children are read in layout order. A child without item_title adds null, which makes the
        // comparison fail rather than being skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.item_title);
            titles.add(title == null ? null : title.getText().toString());
        }
        assertEquals(Arrays.asList("下载", "浏览历史", "更多"), titles);
    }
}
