/*
 * Exercises live-room UI parts under Robolectric: the room error dialog, the gift count picker,
 * the animated switch, the self-scrolling winners list, the wheel prize lookup, the viewer avatar
 * adapter and the panel that slides the controls away. Each test builds its view or dialog
 * directly and advances time by idling the main looper. It then checks what the user would see,
 * such as visibility, translation, window position or a chosen value.
 */
package com.melnodex.oldboy.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.live.audience.TCCustomSwitch;
import com.melnodex.oldboy.live.common.widget.SlidePanel;
import com.melnodex.oldboy.live.common.widget.UserAvatarAdapter;
import com.melnodex.oldboy.live.dialog.GiftCountDialog;
import com.melnodex.oldboy.live.lottery.WheelGameAward;
import com.melnodex.oldboy.live.roomutil.commondef.LotteryPrizeInfo;
import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;
import com.melnodex.oldboy.live.view.AutoPollRecyclerView;
import com.melnodex.oldboy.livebc.common.dialog.ErrorDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Live2JobsTest {

    // job: when the room fails, the page shows why and its button closes the page
    @Test
    public void roomErrorDialogShowsTheMessageAndClosesThePage() {
        // The dialog is hosted by a plain activity brought to the resumed state, so that the
        // activity finishing can be observed.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ErrorDialogFragment dialog = new ErrorDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("errorMsg", "视频流播放失败，请稍后重试。");
        dialog.setArguments(bundle);
        // With cancelling turned off, back and outside taps cannot dismiss the dialog, so its
        // button is the only way out.
        dialog.setCancelable(false);
        // Executing the pending transactions adds the fragment at once, and idling the looper lets
        // its dialog show.
        activity.getFragmentManager().beginTransaction().add(dialog, "loading").commitAllowingStateLoss();
        activity.getFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();

        // The fragment builds an AlertDialog whose message is taken from the "errorMsg" argument.
        AlertDialog shown = (AlertDialog) dialog.getDialog();
        assertTrue(shown.isShowing());
        assertEquals("视频流播放失败，请稍后重试。", shadowOf(shown).getMessage().toString());
        assertFalse(activity.isFinishing());
        // The negative button finishes the host activity, not just the dialog.
        shown.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    // job: the gift count picker offers the preset counts, largest first, and hands back the one
    // tapped; in portrait it sits at (posX, posY)
    @Test
    public void giftCountPickerHandsBackTheTappedCount() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The 40 and 300 become the dialog window's x and y, as checked below.
        GiftCountDialog dialog = new GiftCountDialog(40, 300);
        final int[] chosen = {0};
        dialog.setOnCountSelectListener(new GiftCountDialog.OnCountSelectListener() {
            @Override
            public void onCountSelect(int count) {
                chosen[0] = count;
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "GiftCountDialog");
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();

        assertEquals(40, dialog.getDialog().getWindow().getAttributes().x);
        assertEquals(300, dialog.getDialog().getWindow().getAttributes().y);
        RecyclerView list = dialog.getDialog().findViewById(R.id.rv_data);
        // Measuring and laying out at 600×3000 by hand makes the list bind its rows. Without this,
        // findViewHolderForAdapterPosition would find no holder for positions 0 and 3.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 3000);
        // There are ten preset counts, largest first: position 0 hands back 10000 and position 3
        // hands back 520.
        assertEquals(10, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(10000, chosen[0]);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(520, chosen[0]);
    }

    // job: a room setting switch animates to its new state and then shows it
    @Test
    public void roomSwitchShowsItsNewStateAfterTheAnimation() {
        TCCustomSwitch view = new TCCustomSwitch(RuntimeEnvironment.getApplication());
        // With animation the checked state changes at once, but the image is an AnimationDrawable.
        // After 500 ms of looper time it is replaced by the static on image.
        view.setChecked(true, true);
        assertTrue(view.getChecked());
        assertTrue(view.getDrawable() instanceof AnimationDrawable);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(R.drawable.btn_switch_on, shadowOf(view.getDrawable()).getCreatedFromResId());

        // Without animation the off image is set at once, with no looper time needed.
        view.setChecked(false, false);
        assertFalse(view.getChecked());
        assertEquals(R.drawable.btn_switch_off, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    // job: the winners list scrolls by itself until polling stops
    @Test
    public void autoPollListScrollsUntilStopped() {
        AutoPollRecyclerView list = new AutoPollRecyclerView(RuntimeEnvironment.getApplication(), null);
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        // 100 rows of 40 px give 4000 px of content in a list 200 px tall, so there is room to
        // scroll.
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView text = new TextView(parent.getContext());
                text.setLayoutParams(new RecyclerView.LayoutParams(100, 40));
                return new RecyclerView.ViewHolder(text) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("第" + position + "名");
            }

            @Override
            public int getItemCount() {
                return 100;
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Attaching the list to an activity window lets it lay out, and lets its scrolling run on
        // the main looper.
        activity.setContentView(list, new ViewGroup.LayoutParams(100, 200));
        ShadowLooper.idleMainLooper();

        list.startPolling();
        // After 300 ms of polling the offset has grown. After stopPolling, another 300 ms leaves
        // it unchanged, which shows that no scroll step is still being run.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        int offset = list.computeVerticalScrollOffset();
        assertTrue(offset > 0);
        list.stopPolling();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(offset, list.computeVerticalScrollOffset());
    }

    // job: the wheel game turns a prize id into the prize shown; unknown ids are "thanks"
    @Test
    public void wheelGamePrizeIdsMapToPrizes() {
        // Id 7 maps to prize type 4, and getPirzeInfo and parse give the same name.
        LotteryPrizeInfo fee = WheelGameAward.getPirzeInfo(7);
        assertEquals(4, fee.type);
        assertEquals("50元话费", fee.name);
        assertEquals("50元话费", WheelGameAward.parse(7));
        // An id with no entry, such as 42, and id 0 both fall back to type 1, the "thanks" entry.
        LotteryPrizeInfo unknown = WheelGameAward.getPirzeInfo(42);
        assertEquals(1, unknown.type);
        assertEquals("谢谢参与", unknown.name);
        assertEquals("谢谢参与", WheelGameAward.parse(0));
    }

    // job: the room header shows up to three viewers' avatars, never the user's own, each once
    @Test
    public void viewerAvatarsSkipSelfAndDuplicatesAndKeepThree() {
        UserAvatarAdapter adapter = new UserAvatarAdapter(RuntimeEnvironment.getApplication(), 1);
        // This first add is refused as the user's own entry, which matches the 1 given to the
        // adapter. The repeat of "a" below is refused as a duplicate.
        assertFalse(adapter.addUser(new SimpleUserInfo("me", 1, null)));
        assertTrue(adapter.addUser(new SimpleUserInfo("a", 2, null)));
        assertFalse(adapter.addUser(new SimpleUserInfo("a", 2, null)));
        assertTrue(adapter.addUser(new SimpleUserInfo("b", 3, null)));
        assertTrue(adapter.addUser(new SimpleUserInfo("c", 4, null)));
        // The fourth distinct viewer is still accepted, yet the count stays at 3, so the adapter
        // keeps only three avatars.
        assertTrue(adapter.addUser(new SimpleUserInfo("d", 5, null)));
        assertEquals(3, adapter.getItemCount());
        // removeItem takes a position and drops the count from 3 to 2.
        adapter.removeItem(2);
        assertEquals(2, adapter.getItemCount());
    }

    // job: a swipe to the right slides the room's controls off the screen; slideIn brings them back
    @Test
    public void rightSwipeSlidesTheControlsOutAndSlideInBringsThemBack() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        SlidePanel panel = new SlidePanel(app);
        RelativeLayout controls = new RelativeLayout(app);
        panel.setSlideView(controls);

        // The drag runs half the screen width to the right, starting from x = 10.
        float end = 10 + width / 2f;
        panel.handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        panel.handleTouch(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, end, 100, 0));
        assertTrue(panel.isDragging());
        panel.handleTouch(MotionEvent.obtain(0, 400, MotionEvent.ACTION_UP, end, 100, 0));
        // After the 500 ms slide, the translation equals the larger screen side, so the controls
        // are fully off screen in either orientation.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(Math.max(width, height), (int) controls.getTranslationX());

        panel.slideIn();
        // slideIn resets the translation at once, without any looper time.
        assertEquals(0, (int) controls.getTranslationX());
    }

    // job: a quick fling to the right slides the controls out even when the drag is short
    @Test
    @org.robolectric.annotation.Config(qualifiers = "xxhdpi")
    public void quickShortFlingSlidesTheControlsOut() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // This drag is only a sixth of the screen width, well short of the half-width drag above.
        // Covering it in 10 ms makes it a fast fling.
        float end = 10 + app.getResources().getDisplayMetrics().widthPixels / 6f;
        SlidePanel panel = new SlidePanel(app);
        RelativeLayout controls = new RelativeLayout(app);
        panel.setSlideView(controls);

        panel.handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        // The midpoint move at 5 ms gives the panel a second sample on the way, so it has two
        // moves over the 10 ms drag.
        panel.handleTouch(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, (10 + end) / 2, 100, 0));
        panel.handleTouch(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, end, 100, 0));
        panel.handleTouch(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, end, 100, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The check is only that the controls moved right, not that they reached the full
        // off-screen distance.
        assertTrue(controls.getTranslationX() > 0);
    }
}
