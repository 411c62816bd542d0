/*
 * Drives opera's screens the way a user would in Robolectric tests. start brings up the main
 * screen through the splash. idle and waitFor let background work and the main looper run
 * together. find locates shown text on the top page or the main screen's dialog, and tap, row,
 * tapIn, tapRow and pull act on what find returns. toast, titles and above read results back.
 * Everything here is static and works on the current main looper.
 */
package com.melnodex.opera.ui.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.melnodex.opera.R;
import com.melnodex.ui.utils.ClickThrottle;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Hashtable;

/**
 * Drives opera as a user does in the tests: its start from the splash, waiting while requests to
 * the stand-in run, and taps on what the screen shows (the page on top, the pager's current page).
 */
public final class OperaScreens {

    private OperaScreens() {
    }

    /**
     * The splash, then the main screen it starts. The tap throttle's times are dropped first, as a
     * new process has none: Robolectric's clock starts again with every test, so times kept from
     * an earlier test would lie in the future and hold taps back.
     */
    public static MainActivity start() throws ReflectiveOperationException {
        // lastClickTimes is a private static Hashtable in ClickThrottle, reached by reflection
        // because nothing else clears it.
        Field times = ClickThrottle.class.getDeclaredField("lastClickTimes");
        times.setAccessible(true);
        ((Hashtable<?, ?>) times.get(null)).clear();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 2100 ms passes the splash's 2 s wait, so by now it has started the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Lets requests and downloads run for about ms, running the main looper meanwhile. */
    public static void idle(long ms) throws InterruptedException {
        // Real sleep lets worker threads reach the server, and idleFor moves the looper's clock by
        // the same step, so both sides advance together. The time is taken in 50 ms steps and
        // rounded up, so idle(120) runs three steps, and ms ≤ 0 does nothing.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Waits up to 10 s for the text to show; returns its view or null. */
    public static View waitFor(Activity activity, String text) throws InterruptedException {
        // 100 rounds of idle(100) give the 10 s limit, with a new search after each round.
        for (int i = 0; i < 100; i++) {
            idle(100);
            View v = find(activity, text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /**
     * The shown view with the text, the topmost when there are several; null when none. A page
     * open over the tabs (in app_child_layout) covers them, so then only that page and the main
     * screen's dialog are looked at.
     */
    public static View find(Activity activity, String text) {
        // Runs posted work first, so adapters and text set in callbacks are already on screen.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // Measuring, laying out and drawing the window at a fixed 1080×1920 gives views the sizes
        // and positions that isShown, offPage and above depend on, as on a device.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        decor.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        ViewGroup pages = activity.findViewById(R.id.app_child_layout);
        View top = null;
        // The last visible child is the page opened last, so it is taken as the one on top.
        for (int i = 0; pages != null && i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getVisibility() == View.VISIBLE) {
                top = pages.getChildAt(i);
            }
        }
        // No page is open over the tabs, so the whole window is searched.
        if (top == null) {
            return find(decor, text);
        }
        ViewGroup screen = (ViewGroup) pages.getParent();
        // The dialog, when present, is the last child of the pages' parent, so it lies over them.
        // The search looks in it first and falls back to the top page.
        View dialog = screen.getChildAt(screen.getChildCount() - 1);
        View found = dialog.getId() == R.id.common_dialog ? find(dialog, text) : null;
        return found != null ? found : find(top, text);
    }

    /**
     * Searches depth first and only through shown views, and returns the first exact match of the
     * whole text. Children are tried from last to first, so a later and therefore higher view wins
     * over an earlier one.
     */
    private static View find(View v, String text) {
        if (!v.isShown() || offPage(v)) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Only the direct children of a ViewPager can be off the page. A page counts as shown when its
     * left edge, shifted by the pager's scroll, falls in [0, width). With a width of 1080 and a
     * scroll of 1080, the page at left 1080 gives x = 0 and is shown, while the page at left 0
     * gives x = −1080 and is not.
     */
    private static boolean offPage(View v) {
        if (!(v.getParent() instanceof ViewPager)) {
            return false;
        }
        View pager = (View) v.getParent();
        int x = v.getLeft() - pager.getScrollX();
        return x < 0 || x >= pager.getWidth();
    }

    /** Taps the shown text (or the nearest parent that listens for taps). */
    public static void tap(Activity activity, String text) {
        View v = find(activity, text);
        // Climbs from the text to the nearest ancestor with a click listener, since the text
        // itself often has none.
        while (v != null && !v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        if (v == null) {
            throw new AssertionError("not on screen: " + text);
        }
        v.performClick();
    }

    /** The list row that shows the text. */
    public static View row(Activity activity, String text) {
        View v = find(activity, text);
        // Climbs until the parent is a list, so the view returned is the row the list holds.
        while (v != null && v.getParent() instanceof View && !(v.getParent() instanceof AbsListView)) {
            v = (View) v.getParent();
        }
        if (v == null) {
            throw new AssertionError("no row shows: " + text);
        }
        return v;
    }

    /** Taps the button with the given text in the row that shows rowText. */
    public static View tapIn(Activity activity, String rowText, String button) {
        // Searches only within that row, so a button with the same text in another row is never
        // tapped.
        View b = find(row(activity, rowText), button);
        if (b == null) {
            throw new AssertionError("no " + button + " in the row of " + rowText);
        }
        b.performClick();
        return b;
    }

    /** Taps the row as a list item (the list's item click). */
    public static void tapRow(Activity activity, String rowText) {
        View row = row(activity, rowText);
        AbsListView list = (AbsListView) row.getParent();
        // Goes through the list's own item click at the row's adapter position, with id 0, rather
        // than a click on the row view.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** Pulls the list down from its top and lets go. */
    public static void pull(View list) {
        // A down at y = 10, ten moves of 100 px each, and an up at y = 1010, all at x = 500. The
        // event times are spread over 1.1 s from now, so the drag reads as a slow pull.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 10, 0));
        for (int y = 100; y <= 1000; y += 100) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 500, 10 + y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 500, 1010, 0));
    }

    /** The text of the last toast (the app's toasts carry their own view). */
    public static String toast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // Falls back to the shadow's text when the toast has no own view or its view has no
        // text_tv.
        TextView text = toast.getView() == null ? null : (TextView) toast.getView().findViewById(com.melnodex.opera.R.id.text_tv);
        return text != null ? text.getText().toString() : org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** The titles of the list's item rows, in order (header and footer rows left out). */
    public static java.util.List<String> titles(android.widget.ListView list) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Only DownloadTask items are titles; other items, such as those of header and footer
            // rows, are skipped.
            if (item instanceof com.melnodex.opera.data.DownloadTask) {
                titles.add(((com.melnodex.opera.data.DownloadTask) item).title);
            }
        }
        return titles;
    }

    /** The vertical order of two shown texts: true when first is above second. */
    public static boolean above(Activity activity, String first, String second) {
        int[] a = new int[2];
        int[] b = new int[2];
        // Both texts must be on screen. The comparison uses the y of each view's top-left corner
        // on screen.
        find(activity, first).getLocationOnScreen(a);
        find(activity, second).getLocationOnScreen(b);
        return a[1] < b[1];
    }
}
