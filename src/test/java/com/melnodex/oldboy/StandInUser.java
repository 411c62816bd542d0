/*
 * Helpers for tests that act as a user of the app against the server named by the main.host system
 * property. waitFor is the clock the other helpers use: it alternates 50 ms of main-looper time
 * with 20 ms sleeps, so replies from worker threads can post back. openMine and signIn drive the
 * real UI through tabs, the login page and code typing. logIn skips the UI by feeding a user JSON
 * through the app's parser. signOut undoes both and resets consent between tests. The remaining
 * methods search view trees by text, lay windows out, and put a video into the media store.
 */
package com.melnodex.oldboy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.data.parser.ResponseParser;
import com.melnodex.oldboy.ui.dialog.PrivacyDialog2;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.view.mine.MineHomeFrg;
import com.melnodex.oldboy.ui.widget.LoadingDialog;
import com.melnodex.oldboy.utils.PrivacyCache;
import com.melnodex.oldboy.utils.SharedPrefsUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * A user of the app against the server stand-in: opens the main screen's "mine" tab, signs in by
 * phone as a person would (the code arrives by the stand-in's SMS: its inbox file
 * target/stand-in-sms/&lt;port&gt;/&lt;phone&gt;.txt), waits for what the screen shows.
 */
public final class StandInUser {
    /**
     * Only static helpers; no instances.
     */
    private StandInUser() {
    }

    /** Runs the main looper (and the real requests in their threads) until the condition holds or 20 s pass (a loaded machine is slow). */
    public static boolean waitFor(BooleanSupplier condition) {
        // The condition is checked after each looper slice, so one that already holds returns
        // after a single 50 ms slice; false on timeout or interrupt.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Leaves the app as a first launch finds it (it keeps its preferences and user in statics across tests). */
    public static void signOut() {
        LoadingDialog.dismiss();
        // Logout runs only when someone is signed in; then the device-id flag, the stored privacy
        // consent and its cache are reset, so the next start asks for consent again.
        if (UserManager.getInstance().isLoggedIn()) {
            UserManager.getInstance().logout();
        }
        DeviceInfo.GET_DEVICE_ID_SUCCESS = false;
        SharedPrefsUtil.putBoolean(PrivacyDialog2.KEY_AGREE_PRIVACY, false);
        PrivacyCache.setPrivacyAgreed(false);
        // idle runs whatever logout and the resets posted to the main looper before the next test
        // begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs user 1001 in without the UI, as the login reply does: the server's user JSON (a streamer's when asked) goes through the app's parser. */
    public static UserBean logIn(boolean streamer) {
        // The JSON goes through parseUserResponse, so the saved UserBean holds whatever fields the
        // parser fills; the streamer field is added only when asked for.
        UserBean user = ResponseParser.getInstance().parseUserResponse("{\"code\":0,\"msg\":\"ok\",\"data\":{\"suid\":1001,\"name\":\"Tester\",\"utoken\":\"tok\","
                + (streamer ? "\"streamer\":1," : "") + "\"phone\":\"13800000000\"}}").getData();
        UserManager.getInstance().saveUserData(user);
        return user;
    }

    /** Runs the main looper (and the requests) for about the given time. */
    public static void pause(int millis) {
        long end = System.currentTimeMillis() + millis;
        // Waits until the deadline has passed, giving the looper and worker threads about millis
        // of wall time; waitFor's own 20 s cap bounds it.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The main screen (privacy agreed) on its "mine" tab. */
    public static MainActivity openMine() {
        // Consent is stored and passed to the App before the activity is built, so MainActivity
        // starts past the privacy step.
        SharedPrefsUtil.putBoolean(PrivacyDialog2.KEY_AGREE_PRIVACY, true);
        App.getInstance().onPrivacyAgreed();
        DeviceInfo.GET_DEVICE_ID_SUCCESS = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout tabs = main.findViewById(R.id.main_tab_panel);
        // Clicks the tabs in order and stops as soon as the current fragment is MineHomeFrg; the
        // assert below fails when no tab leads there.
        for (int i = 0; i < tabs.getChildCount() && !(main.controllerBinder.getCurrentFragment() instanceof MineHomeFrg); i++) {
            tabs.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(main.controllerBinder.getCurrentFragment() instanceof MineHomeFrg);
        return main;
    }

    /** The fragment on top of the main screen's stack (a page opened from a tab), or the tab's own. */
    public static View top(MainActivity main) {
        android.support.v4.app.Fragment f = NavigationUtils.getTopFragment(main);
        // Falls back to the tab's fragment when nothing lies over it; the result is that
        // fragment's root view.
        return (f != null ? f : main.controllerBinder.getCurrentFragment()).getView();
    }

    /** The code the stand-in's SMS sent to the phone, or "" before one was sent. */
    public static String smsCode(String phone) {
        try {
            // Reads the file named after the phone in the inbox that server.People.inbox gives for
            // the main.host address; any failure, including no file yet, yields the empty string.
            return new String(Files.readAllBytes(server.People.inbox(System.getProperty("main.host")).resolve(phone + ".txt")), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** Signs in from the "mine" tab by phone: the message row opens the login page, get code, type it, agree, log in. */
    public static void signIn(MainActivity main, String phone) {
        View mine = main.controllerBinder.getCurrentFragment().getView();
        // The message row opens the login page as a fragment over the main screen, which top then
        // returns.
        mine.findViewById(R.id.user_message_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View login = top(main);
        typeCode(login, phone);
        // The privacy row is tapped to agree before login; the assert then waits up to 20 s for
        // UserManager to report a signed-in user and shows the latest toast when it fails.
        login.findViewById(R.id.rl_privacy).performClick();
        login.findViewById(R.id.btn_bind_login).performClick();
        assertTrue("not signed in; last toast: " + ShadowToast.getTextOfLatestToast(), waitFor(() -> UserManager.getInstance().isLoggedIn()));
    }

    /** On a phone-and-code page: types the phone, asks for a code, types the code the SMS brought. */
    public static void typeCode(View page, String phone) {
        ((EditText) page.findViewById(R.id.et_phone_number)).setText(phone);
        // The code from before the request is kept so the wait below accepts only a new code, not
        // one left by an earlier sign-in with the same phone.
        String before = smsCode(phone);
        page.findViewById(R.id.tv_get_verify_code).performClick();
        assertTrue(waitFor(() -> !smsCode(phone).isEmpty() && !smsCode(phone).equals(before)));
        ((EditText) page.findViewById(R.id.et_verify_code)).setText(smsCode(phone));
    }

    /** Taps the shown view with this text (or its nearest clickable parent), as a finger would. */
    public static void tapText(View root, String text) {
        // Climbs to the nearest clickable ancestor; a text that is not found fails the assert,
        // with the text as its message.
        View v = find(root, text);
        while (v != null && !v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        assertTrue(text, v != null);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // Unlike shows, this does not lay lists out first, so rows that a RecyclerView has not yet
        // created are not found.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row (a child of a RecyclerView) that shows the text. */
    public static View rowOf(View view, String text) {
        // A row is a direct child of a RecyclerView that shows the text; the first one found
        // depth-first is returned.
        if (view.getParent() instanceof RecyclerView && shows(view, text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = rowOf(((ViewGroup) view).getChildAt(i), text);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    /** A video the user shot, as a phone's camera keeps it: a row in the media store and its file on the storage card. */
    public static File videoOnDevice(String title, long millis) {
        // Only the row is inserted; the file path is then read back from the DATA column the media
        // store fills in, and the file is created at that path.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, title + ".mp4");
        values.put(MediaStore.Video.Media.TITLE, title);
        values.put(MediaStore.Video.Media.RELATIVE_PATH, "DCIM/Camera");
        // 256 KiB, the same as the bytes written below, so the recorded size fits the file.
        values.put(MediaStore.Video.Media.SIZE, 256 * 1024);
        values.put(MediaStore.Video.Media.DURATION, millis);
        // DATE_ADDED is in seconds, hence the division by 1000.
        values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        Uri row = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor c = resolver.query(row, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            File video = new File(c.getString(0));
            video.getParentFile().mkdirs();
            Files.write(video.toPath(), new byte[256 * 1024]);
            // its frames, as a decoder reads them (Robolectric's retriever has none of its own)
            ShadowMediaMetadataRetriever.addFrame(video.getPath(), -1, Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888));
            return video;
        } catch (java.io.IOException e) {
            // A failed write fails the test instead of returning a file that is not there.
            throw new AssertionError(e);
        }
    }

    /** Lays the window out at a phone's size (360 x 640dp), as on a device, so its views have their places. */
    public static void layOutOnAPhone(View decor) {
        float density = decor.getResources().getDisplayMetrics().density;
        // 360 x 640 dp at the display density: at density 3 that is 1080 x 1920 px.
        int w = (int) (360 * density), h = (int) (640 * density);
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
    }

    /** Whether a shown view under root has exactly this text (lists are laid out first). */
    public static boolean shows(View view, String text) {
        // A RecyclerView is measured 1080 px wide and up to 8000 px tall and laid out before its
        // children are searched, so even a long list has created most of its rows.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return true;
        }
        if (view instanceof RecyclerView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, 1080, view.getMeasuredHeight());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
