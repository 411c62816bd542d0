/*
 * Lets a test act as a user through Robolectric: start opens the splash, accepts the consent
 * dialog if one shows and opens the MainActivity the splash started, and tap and follow then move
 * into each screen the app starts. Every activity goes through open, which records its controller
 * in the static opened list so that leave can close them all after a test and reset the app's
 * static sign-in and consent state. Lookups by text or id search shown dialogs, newest first,
 * before the current screen. Time passes only when the main looper is idled.
 */
package com.melnodex.oldboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.view.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Drives the app as a user would: from its start, taps on texts and view ids, into the screens it starts. */
public final class Drive {

    /**
     * The activity that taps and lookups act on; start and follow replace it with each screen they
     * open, and on checks its type.
     */
    public Activity screen;

    /** The screens this test opened, closed again by leave(). */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Signs the store's user with this phone in from the "mine" tab, as a person would (the code from the stand-in's SMS). */
    public Drive signIn(String phone) {
        StandInUser.signIn((MainActivity) screen, phone);
        return this;
    }

    /**
     * Lets late replies land, then leaves the app's statics as a first launch finds them: signed
     * out, no consent (the app keeps its preferences and user in statics across tests).
     */
    public static void leave() {
        // Twenty rounds of a 50 ms sleep and 200 ms of looper time give replies from worker
        // threads about a second of wall time to post back before the activities go away; an
        // interrupt ends the wait early.
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        // Closed newest first; an activity the app already finished can throw on pause or stop,
        // which is swallowed so the rest still close.
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished by the app
            }
        }
        opened.clear();
        // Sticky events are cleared as well, so the next test's screens do not receive them.
        EventBus.removeAllStickyEvents();
        StandInUser.signOut();
    }

    private static Activity open(ActivityController<? extends Activity> controller) {
        opened.add(controller);
        // setup runs create, start, post-create, resume and visible, so the returned activity is
        // already on screen.
        return controller.setup().get();
    }

    /** Consent at the start, then the main screen. */
    public Drive start() {
        Activity splash = open(Robolectric.buildActivity(SplashActivity.class));
        idle(2);
        // The button is clicked only when a dialog is showing, so start also works when no consent
        // is asked for.
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) consent.findViewById(R.id.tv_yes).performClick();
        idle(5);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The splash must hand over to MainActivity, and its intent is reused so the main screen
        // gets the extras the splash put in it.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        screen = open(Robolectric.buildActivity(MainActivity.class, next));
        idle(2);
        return this;
    }

    public static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Lets the real requests run until the text shows (or 20 s pass). */
    public boolean waitFor(String text) {
        // Polls for up to 20 s of wall time: each round sleeps 20 ms so worker threads can
        // deliver, then runs 100 ms of looper time; true as soon as find sees the text, false on
        // timeout or interrupt.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            if (find(text) != null) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return false;
    }

    /** Taps the shown view with this text or id name, then follows the screen it starts. */
    public Drive tap(String textOrId) {
        // The assert message lists every shown text, so a failed tap tells what was on screen
        // instead.
        assertTrue("shown: " + textOrId + " in " + texts(), waitFor(textOrId));
        // The matched view is often a label; the loop below climbs to its nearest clickable
        // ancestor so the tap reaches the view that holds the listener, and it stops at the root
        // when none is clickable.
        View view = find(textOrId);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        idle(1);
        follow();
        return this;
    }

    /** Opens the screen the current one started, if any. */
    public Drive follow() {
        // Activities started from the application context are recorded on the application's
        // shadow, not the activity's, so both are checked.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null) {
            try {
                // The same intent goes to the new activity so it sees the starter's extras, and
                // the new activity becomes the current screen.
                screen = open(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next));
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            idle(1);
        }
        return this;
    }

    public View find(String textOrId) {
        // getIdentifier returns 0 when no id resource has this name, and the search then matches
        // on text only.
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(textOrId, "id", "com.melnodex.oldboy");
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Dialogs are searched newest first and before the screen, because a shown dialog lies
        // over it.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (!dialogs.get(i).isShowing()) continue;
            View v = find(dialogs.get(i).getWindow().getDecorView(), textOrId, id);
            if (v != null) return v;
        }
        return find(screen.getWindow().getDecorView(), textOrId, id);
    }

    private static View find(View view, String text, int id) {
        if (!view.isShown()) return null;
        if (id != 0 && view.getId() == id) return view;
        // Only an exact text matches; a view whose text merely contains it does not.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof RecyclerView) {
            // A RecyclerView creates its rows during layout, so it is measured 1080 px wide and up
            // to 1920 px tall and laid out before its children are searched.
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, 1080, view.getMeasuredHeight());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts shown, screen and dialog. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) texts(dialogs.get(i).getWindow().getDecorView(), out);
        }
        texts(screen.getWindow().getDecorView(), out);
        return out;
    }

    private static void texts(View view, List<String> out) {
        if (!view.isShown()) return;
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    public <T extends Activity> T on(Class<T> type) {
        // Fails unless the current screen is exactly this class; a subclass does not pass.
        assertNotNull(screen);
        assertEquals(type, screen.getClass());
        return type.cast(screen);
    }
}
