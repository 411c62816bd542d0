/*
 * Runs the whole app from its launcher screen and reports what it shows. run builds the launcher
 * activity, then applies each line of the start.steps property through act; after the start and
 * each step, show prints the visible views, dialogs, popups, notifications, new toasts and new
 * error logs, and writes a PNG. The activity stack and its parallel intent list are kept by hand:
 * settle idles the main looper while follow turns started services and activities into
 * controllers, and removes finished activities. layers and walk record each visible view's screen
 * rectangle in PLACES, which unreachable uses to judge whether a finger could tap the view.
 */
package com.melnodex.oldboy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The start command's host (build/start.sh; not a test, asserts nothing): runs the app from its
 * launcher as a device would, against the server stand-in, and after the start and each step
 * (start.steps, one a line: tap:, type: (a text, or sms:<phone> for the code the stand-in sent), scroll:, back, wait:, wifi, media:, push:) prints what the screen shows (and a shown popup) and draws it
 * into target/start/NN-step.png. Robolectric's native graphics has no Linux Arm build, so the
 * picture is drawn here from the laid-out views: backgrounds, images as grey boxes, texts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class StartRunner {
    /**
     * The picture size in pixels: 360 x 640 dp at xxhdpi, density 3, from the Config qualifiers.
     */
    private static final int W = 1080, H = 1920;
    private static final Rectangle SCREEN = new Rectangle(W, H);
    /**
     * Controllers of the open activities, bottom first; intents holds, at the same index, the
     * intent that started each one, so the two lists are always added to and removed from
     * together.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> intents = new ArrayList<>();
    private final File out = new File(System.getProperty("start.out", "target/start"));
    /**
     * Error log lines already printed; a line repeated in later steps is printed only once in the
     * whole run.
     */
    private final Set<String> logged = new HashSet<>();
    /**
     * Service controllers by class name: a service is created once and then only receives further
     * start commands.
     */
    private final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();
    /**
     * shot numbers the pictures; toasts and errors count the toasts and log entries already
     * printed, so each show prints only the new ones.
     */
    private int shot, toasts, errors;

    @Test
    public void run() throws Exception {
        System.out.println("stand-in server at " + System.getProperty("main.host"));
        out.mkdirs();
        // Pictures already in the folder are deleted, so it holds only this run's.
        for (File f : out.listFiles()) f.delete();
        String app = System.getProperty("start.app", "oldboy");
        // start.app picks the app package, oldboy by default, and its SplashActivity is the
        // launcher screen.
        Class<? extends Activity> start = Class.forName("com.melnodex." + app + ".ui.view.SplashActivity").asSubclass(Activity.class);
        // Robolectric's media player plays any source as a device would (it decodes nothing: one minute long)
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        // the user allowed the permissions the manifest asks for (Robolectric binds no permission library's bridge service)
        android.app.Application a = RuntimeEnvironment.getApplication();
        // Every permission the manifest requests is granted before the app starts.
        shadowOf(a).grantPermissions(a.getPackageManager().getPackageInfo(a.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        // its storage card is in, with room for downloads (Robolectric's has none)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // binding the UPnP service (casting) connects with its own binder, as on a device
        shadowOf(a).setComponentNameAndServiceForBindService(new android.content.ComponentName(a, org.fourthline.cling.android.AndroidUpnpServiceImpl.class),
                Robolectric.setupService(org.fourthline.cling.android.AndroidUpnpServiceImpl.class).onBind(null));
        // and a video its user shot (a minute long), on the card and in the media store
        StandInUser.videoOnDevice("公园清唱", 60000);
        try {
            // The launcher screen has no starting intent of its own, so its entry in intents is
            // null.
            stack.add(Robolectric.buildActivity(start).setup());
            intents.add(null);
            settle(0);
            show("start");
            for (String step : System.getProperty("start.steps", "").split("\n")) {
                if (step.trim().isEmpty()) continue;
                // Steps stop once the app has closed its last activity.
                if (stack.isEmpty()) break;
                // act ends by settling, so the picture shows the screen after the app has reacted
                // to the step.
                act(step.trim());
                show(step.trim());
            }
        } catch (Throwable e) {
            // Any throwable, including one from a step, ends the run with a printed trace instead
            // of a failed test, and the pictures already written remain.
            System.out.println("THE APP STOPPED (crash): ");
            e.printStackTrace(System.out);
        }
    }

    private void act(String step) throws Exception {
        Dialog dialog = topDialog();
        if (step.equals("back")) {
            // Back goes to the topmost dialog when one shows, else to the top activity, as a down
            // event then an up event, like a key press.
            Window.Callback window = dialog != null ? dialog : top();
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (step.startsWith("wait:")) {
            // wait:<seconds> settles for at least that long and returns before the final
            // settle(0), since it has just settled.
            settle(Double.parseDouble(step.substring(5)));
            return;
        } else if (step.startsWith("type:") && step.contains("=")) {
            // type:<id name or text>=<text>, split at the first '='; a value given as sms:<phone>
            // has its non-digits stripped, so only the code's digits are typed.
            View v = find(step.substring(5, step.indexOf('=')), dialog);
            String text = step.substring(step.indexOf('=') + 1);
            // "sms:<phone>": the last code the stand-in sent to that phone, as the user reads it
            if (text.startsWith("sms:")) text = StandInUser.smsCode(text.substring(4)).replaceAll("\\D", "");
            String name = step.substring(5, step.indexOf('='));
            if (!(v instanceof EditText)) {
                System.out.println("not found: no shown EditText " + name);
            } else {
                // Beside being reachable, a field must be a finger wide: at density 3, at least
                // 144 px.
                String why = unreachable(v, dialog);
                // a finger finds a field only where it shows at least a finger wide (48dp)
                if (why == null && v.getWidth() < 48 * v.getResources().getDisplayMetrics().density) why = "narrower than a finger";
                if (why != null) System.out.println("not reachable: " + name + " (" + why + ")");
                else ((EditText) v).setText(text);
            }
        } else if (step.startsWith("scroll:")) {
            View v = find(step.substring(7), dialog);
            // Scrolls down by one view height; a view that is missing or already at its end only
            // gets a printed line.
            if (v == null || !v.canScrollVertically(1)) System.out.println("not found or at its end: " + step.substring(7));
            else v.scrollBy(0, v.getHeight());
        } else if (step.equals("wifi")) {
            // the device joins a Wi-Fi network (it starts on mobile data)
            shadowOf((android.net.ConnectivityManager) top().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        } else if (step.startsWith("device:")) {
            // "device:<android id>": the device's own id (Robolectric's device has none), which the app reads at consent
            android.provider.Settings.Secure.putString(top().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, step.substring(7));
        } else if (step.startsWith("tap:")) {
            // A name that matches no view may be text inside a link; links are tried only when no
            // view matches, and they are clicked without a reachability check.
            View v = find(step.substring(4), dialog);
            android.text.style.ClickableSpan link = v == null ? link(step.substring(4), dialog) : null;
            String why = v == null ? null : unreachable(v, dialog);
            if (link != null) link.onClick(linkView);
            else if (v == null) System.out.println("not found: " + step.substring(4));
            else if (why != null) System.out.println("not reachable: " + step.substring(4) + " (" + why + ")");
            else tap(v);
        } else if (step.startsWith("media:")) {
            // "media:<key code>": a press of the headset's media button (85 play/pause, 79 headset hook), sent as the system sends it
            com.melnodex.oldboy.ui.view.BackgroundPlayTest.headsetButton(Integer.parseInt(step.substring(6)));
        } else if (step.startsWith("push:")) {
            // "push:<message json>" (${main.host}: the stand-in's address): the user taps a push; the system opens the push SDK's click screen and the SDK hands it the message as "body"
            Intent push = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.melnodex.oldboy.ui.view.PushLaunchActivity").putExtra("body", step.substring(5).replace("${main.host}", System.getProperty("main.host")));
            // The push click screen is built, and the push SDK's click activity is handed the same
            // intent directly; when that makes it finish, it is destroyed at once instead of
            // joining the stack.
            ActivityController<? extends Activity> click = Robolectric.buildActivity(Class.forName(push.getComponent().getClassName()).asSubclass(Activity.class), push).setup();
            ((com.taobao.agoo.BaseNotifyClickActivity) click.get()).onMessage(push);
            if (click.get().isFinishing()) click.pause().stop().destroy();
        } else {
            // Unknown steps only print a line, and the run goes on.
            System.out.println("unknown step (tap:, type:, scroll:, back, wait:, device:, wifi, media:, push:): " + step);
        }
        // Every step except wait: ends by settling, so started screens are followed and requests
        // can reply.
        settle(0);
    }

    /** A finger's tap: on the clickable view at its centre (the view, its nearest clickable ancestor or one inside that); a row of a list view is its item. */
    private void tap(View v) {
        // Must follow a call to unreachable for the same view, which leaves in hit the topmost
        // clickable view at its centre.
        View c = target(v);
        // When a clickable view inside the target lies on top at the centre, it takes the click,
        // as a finger at that point would press it; a list view is left out here so its rows go
        // through performItemClick.
        if (hit != null && hit != c && !(hit instanceof AdapterView)) {
            hit.performClick();
        } else if (c.getParent() instanceof AdapterView && !c.isClickable()) {
            AdapterView<?> list = (AdapterView<?>) c.getParent();
            // A non-clickable row of an AdapterView is tapped as an item click at its adapter
            // position, which is what the list's item listener receives.
            int pos = list.getPositionForView(c);
            list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
        } else {
            c.performClick();
        }
    }

    /** What takes a tap on the view: the view or its nearest clickable ancestor, else the row of a list view it lies in, else the view. */
    private static View target(View v) {
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            // Going up from the view, the first one that is clickable or a direct child of an
            // AdapterView wins.
            if (c.isClickable() || c.getParent() instanceof AdapterView) return c;
        }
        return v;
    }

    /**
     * Why a finger could not tap the view, or null when it can: it must have a size, its centre must lie on the screen
     * (inside its dialog or popup, and inside the scrolling parents that show it), and the topmost clickable view at
     * that centre (hit) must be what takes the tap or lie inside it (a dialog's window takes every touch over the screen under it).
     */
    private String unreachable(View v, Dialog dialog) {
        // hit is cleared first so tap never reuses a view found for an earlier step.
        hit = null;
        List<List<View>> layers = layers(dialog);
        // PLACES was just filled by layers: at[0] is the view's screen rectangle and at[1] the
        // clip its scrolling parents leave visible.
        Rectangle[] at = PLACES.get(v);
        if (at[0].width <= 0 || at[0].height <= 0) return "no size";
        // The tap point is the centre: a view at x 100 and 200 wide is tapped at x 200.
        int x = (int) at[0].getCenterX(), y = (int) at[0].getCenterY();
        if (!at[1].contains(x, y)) return "off screen";
        // takes is what should receive the tap: the list itself for a non-clickable row, else the
        // target.
        View c = target(v), takes = c.getParent() instanceof AdapterView && !c.isClickable() ? (View) c.getParent() : c;
        // Windows are searched from the top one down, and within each from the last-drawn view
        // back, so the first clickable view that covers the point is the topmost.
        for (int i = layers.size() - 1; i >= 0; i--) {
            List<View> layer = layers.get(i);
            for (int j = layer.size() - 1; j >= 0; j--) {
                View o = layer.get(j);
                Rectangle[] p = PLACES.get(o);
                if (!o.isClickable() || !p[0].contains(x, y) || !p[1].contains(x, y)) continue;
                hit = o;
                // Reachable when that topmost clickable view is the one meant to take the tap or
                // lies inside the target.
                return o == takes || inside(o, c) ? null : "under " + name(o);
            }
            // No clickable view in this window covers the point, and the view belongs to this
            // window, so nothing above blocks it.
            if (layer.contains(v)) return null;
            // A dialog without FLAG_NOT_TOUCH_MODAL takes every touch, so a view in any window
            // below it is blocked by it.
            boolean modal = dialog != null && (dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) == 0;
            if (modal && !layer.isEmpty() && layer.get(0) == dialog.getWindow().getDecorView()) return "under the dialog " + dialog.getClass().getSimpleName();
        }
        return null;
    }

    /**
     * The topmost clickable view at the last point checked, left by unreachable for tap.
     */
    private View hit;

    private static boolean inside(View v, View group) {
        // True when group is v itself or one of its ancestors.
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) if (p == group) return true;
        return false;
    }

    private static String name(View v) {
        String id = v.getId() != View.NO_ID ? idName(v) : null;
        // Prefers #idname; a view without a resolvable id is named by its class, plus its text for
        // a TextView.
        return id != null ? "#" + id : v.getClass().getSimpleName() + (v instanceof TextView ? " " + ((TextView) v).getText() : "");
    }

    /** The shown popup window, unless its screen was left: a popup goes with its screen's window, as on a device. */
    private android.widget.PopupWindow shownPopup() {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) return null;
        // Unwraps ContextWrappers to reach the owning activity; a popup is returned when it has no
        // activity owner, or when its owner is the top screen.
        android.content.Context owner = popup.getContentView().getContext();
        while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) owner = ((android.content.ContextWrapper) owner).getBaseContext();
        return !(owner instanceof Activity) || owner == top() ? popup : null;
    }

    private View find(String name, Dialog dialog) {
        List<View> views = new ArrayList<>();
        // Each window's views are put before those of the windows below, so the top window is
        // matched first; within a window, the first view drawn with that id or text wins.
        for (List<View> layer : layers(dialog)) views.addAll(0, layer);
        for (View v : views) {
            // Per view, the id's resource entry name is matched first, then the exact text.
            if (v.getId() != View.NO_ID && name.equals(idName(v))) return v;
            if (v instanceof TextView && name.contentEquals(((TextView) v).getText())) return v;
        }
        return null;
    }

    /** The shown views of each window, the bottom one first (the screen, its dialog, the popup), each at its place (PLACES). */
    private List<List<View>> layers(Dialog dialog) {
        // PLACES is cleared and refilled on every call, so it always describes the current layout.
        PLACES.clear();
        List<List<View>> layers = new ArrayList<>();
        layers.add(new ArrayList<>());
        // The screen is laid out at full size before the walk; the dialog is laid out by place,
        // which also gives its offset.
        walk(layout(top().getWindow().getDecorView()), 0, 0, SCREEN, null, layers.get(0));
        if (dialog != null) {
            layers.add(new ArrayList<>());
            java.awt.Point at = place(dialog);
            walk(dialog.getWindow().getDecorView(), at.x, at.y, SCREEN, null, layers.get(layers.size() - 1));
        }
        android.widget.PopupWindow popup = shownPopup();
        if (popup != null) {
            layers.add(new ArrayList<>());
            // A popup is laid out over the whole screen at 0,0, not at its anchor.
            walk(layout(popup.getContentView()), 0, 0, SCREEN, null, layers.get(layers.size() - 1));
        }
        return layers;
    }

    /**
     * The text view holding the link that link found last, passed to the span's onClick.
     */
    private TextView linkView;

    /** A link (clickable span) whose text is the name, inside a shown text: a finger taps it there. */
    private android.text.style.ClickableSpan link(String name, Dialog dialog) {
        List<View> views = new ArrayList<>();
        // Dialog views come first, so a link in a shown dialog wins over one on the screen.
        if (dialog != null) walk(dialog.getWindow().getDecorView(), 0, 0, SCREEN, null, views);
        walk(layout(top().getWindow().getDecorView()), 0, 0, SCREEN, null, views);
        for (View v : views) {
            if (!(v instanceof TextView) || !(((TextView) v).getText() instanceof android.text.Spanned)) continue;
            android.text.Spanned text = (android.text.Spanned) ((TextView) v).getText();
            for (android.text.style.ClickableSpan span : text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)) {
                // Matches when the span's own text contains the name, so part of a link's text is
                // enough.
                if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().contains(name)) {
                    linkView = (TextView) v;
                    return span;
                }
            }
        }
        return null;
    }

    /** Idles the main looper while the app's background requests run; follows the activities it starts and finishes. */
    private void settle(double seconds) throws Exception {
        String last = "";
        long end = System.currentTimeMillis() + (long) (seconds * 1000), quiet = 0;
        // At most 150 rounds of a 50 ms sleep and 100 ms of looper time, about 7.5 s of wall time;
        // it stops early once the app has closed.
        for (int i = 0; i < 150 && !stack.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            follow();
            // A snapshot of the top activity, its texts and its dialog; quiet counts the rounds in
            // a row in which it did not change.
            String now = stack.isEmpty() ? "" : top() + texts(layout(top().getWindow().getDecorView())) + topDialog();
            if (!stack.isEmpty()) surfaces(top().getWindow().getDecorView());
            // getNextScheduledTaskTime is 0 when nothing is queued; a task due more than 3 s
            // ahead, such as a long timer, does not break the quiet.
            long timer = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
            quiet = now.equals(last) && (timer == 0 || timer - SystemClock.uptimeMillis() > 3000) ? quiet + 1 : 0;
            last = now;
            // Leaves after at least 20 rounds, 10 unchanged rounds in a row and the requested
            // seconds of wall time: settle(0) on a still screen stops in its 21st round.
            if (i >= 20 && quiet >= 10 && System.currentTimeMillis() >= end) break;
        }
    }

    /**
     * A set by identity, so each TextureView gets onSurfaceTextureAvailable only once.
     */
    private final Set<View> surfaced = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    /** A shown texture view (a video's) gets its surface once, as a device's drawing gives it. */
    private void surfaces(View v) {
        // Only a shown view with a size gets a surface, sized to that view.
        if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0) return;
        if (v instanceof android.view.TextureView && ((android.view.TextureView) v).getSurfaceTextureListener() != null && surfaced.add(v)) {
            ((android.view.TextureView) v).getSurfaceTextureListener().onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), v.getWidth(), v.getHeight());
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) surfaces(((ViewGroup) v).getChildAt(i));
    }

    private void follow() throws ClassNotFoundException {
        Intent next;
        // each service the app starts runs as on a device: created on its first start, told of every start
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = next.getComponent().getClassName();
            if (!services.containsKey(name)) services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), next).create());
            services.get(name).withIntent(next).startCommand(0, services.size());
        }
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // An intent with no component, such as one for another app, is only printed and
            // skipped.
            if (next.getComponent() == null) {
                System.out.println("(the app opens outside itself: " + next + ")");
                continue;
            }
            Class<? extends Activity> cls;
            try {
                cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("(no such activity: " + next + ")");
                continue;
            }
            // The screen below is paused before the new one is set up and stopped after it, in the
            // order a device uses.
            ActivityController<? extends Activity> under = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (under != null) under.pause();
            // The intent goes through a parcel first, so the new activity gets copies of the
            // starter's extras.
            stack.add(Robolectric.buildActivity(cls, parcelled(next)).setup());
            intents.add(next);
            if (under != null) under.stop();
        }
        // Scans from the top for activities that have finished or been destroyed; each is
        // destroyed if it still needs to be, then removed along with its intent.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) continue;
            boolean wasTop = i == stack.size() - 1;
            // Only the top activity is still resumed and needs pausing and stopping; lower ones
            // were stopped when they were covered.
            if (wasTop) stack.get(i).pause().stop();
            if (!a.isDestroyed()) stack.get(i).destroy();
            stack.remove(i);
            Intent request = intents.remove(i);
            if (wasTop && !stack.isEmpty()) {
                try {
                    // The finished top activity's result goes to the one now on top, together with
                    // the intent that started it; receiveResult throws when it was not started for
                    // a result, and that is ignored.
                    shadowOf(top()).receiveResult(request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started without a request for a result
                }
                // The uncovered activity is restarted and resumed, as when returning to it.
                stack.get(stack.size() - 1).restart().resume();
            }
        }
    }

    /** The intent as the started screen gets it on a device: through a parcel, so its extras are copies. */
    private static Intent parcelled(Intent intent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            // The parcel is rewound to 0 before reading; recycle in finally returns it even when
            // reading fails.
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    private Activity top() {
        // The last controller's activity; the stack must not be empty.
        return stack.get(stack.size() - 1).get();
    }

    private Dialog topDialog() {
        Dialog top = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The last shown dialog that belongs to the top activity, or to no activity, counts as
            // topmost.
            if (d.isShowing() && (d.getOwnerActivity() == null || d.getOwnerActivity() == top())) top = d;
        }
        return top;
    }

    private void show(String step) throws Exception {
        // A two-digit counter, then up to 40 characters of the step with everything except
        // letters, digits, '_', '.' and '-' made '_': the third picture for tap:Login is
        // 02-tap_Login.png.
        String name = String.format("%02d-%.40s.png", shot++, step.replaceAll("[^\\p{L}\\p{N}_.-]", "_"));
        if (stack.isEmpty()) {
            System.out.println("== " + step + ": the app has no activity left (closed)");
            return;
        }
        BufferedImage image = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, W, H);
        System.out.println("== " + step + ": " + top().getClass().getName());
        List<View> views = new ArrayList<>();
        walk(layout(top().getWindow().getDecorView()), 0, 0, SCREEN, g, views);
        print("", views);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing() || (d.getOwnerActivity() != null && d.getOwnerActivity() != top())) continue;
            java.awt.Point at = place(d);
            // Each dialog first covers what lies under it with half-transparent black.
            g.setColor(new Color(0, 0, 0, 128));
            g.fillRect(0, 0, W, H);
            views.clear();
            walk(d.getWindow().getDecorView(), at.x, at.y, SCREEN, g, views);
            System.out.println("  dialog " + d.getClass().getName() + ":");
            print("  ", views);
        }
        android.widget.PopupWindow popup = shownPopup();
        if (popup != null) {
            views.clear();
            walk(layout(popup.getContentView()), 0, 0, SCREEN, g, views);
            System.out.println("  popup " + popup.getClass().getName() + ":");
            print("  ", views);
        }
        android.app.NotificationManager nm = (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        for (android.app.Notification n : shadowOf(nm).getAllNotifications()) {
            StringBuilder buttons = new StringBuilder();
            // Notification buttons are named by their icons' resource entry names.
            if (n.actions != null) for (android.app.Notification.Action a : n.actions) buttons.append(' ').append(top().getResources().getResourceEntryName(a.icon));
            System.out.println("  notification: " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + (buttons.length() > 0 ? "  [buttons:" + buttons + "]" : ""));
        }
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // toasts keeps its value across steps, so only toasts shown since the last picture are
        // printed.
        for (; toasts < shown.size(); toasts++) {
            Toast t = shown.get(toasts);
            // A toast with a view is read through that view's texts; a plain text toast's text is
            // read from its shadow's field.
            System.out.println("  toast: " + (t.getView() != null ? texts(t.getView()) : ReflectionHelpers.getField(shadowOf(t), "text")));
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; errors < logs.size(); errors++) {
            ShadowLog.LogItem l = logs.get(errors);
            // Only the first line of each message is kept, with the throwable appended.
            String line = "  error log " + l.tag + ": " + String.valueOf(l.msg).split("\n")[0] + (l.throwable != null ? " " + l.throwable : "");
            // Only ERROR and above are printed, each distinct line once in the whole run.
            if (l.type >= Log.ERROR && logged.add(line)) System.out.println(line);
        }
        ImageIO.write(image, "png", new File(out, name));
        System.out.println("  picture: " + new File(out, name).getPath());
    }

    /** Lays a dialog's window out as a phone does and gives its place on the screen. */
    private static java.awt.Point place(Dialog d) {
        View decor = d.getWindow().getDecorView();
        WindowManager.LayoutParams lp = d.getWindow().getAttributes();
        // A wrap-sized dialog is 85% of the screen width (918 px) and at most the screen height;
        // MATCH_PARENT or a fixed size is used as given.
        decor.measure(spec(lp.width, View.MeasureSpec.makeMeasureSpec(W * 85 / 100, View.MeasureSpec.EXACTLY), W), spec(lp.height, View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.AT_MOST), H));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        int gravity = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
        // Centred across the screen, and placed at the bottom, the top or the centre by its
        // vertical gravity: a centred 918 x 600 dialog lands at (81, 660).
        return new java.awt.Point((W - decor.getWidth()) / 2, gravity == Gravity.BOTTOM ? H - decor.getHeight() : gravity == Gravity.TOP ? 0 : (H - decor.getHeight()) / 2);
    }

    private static void print(String indent, List<View> views) {
        for (View v : views) {
            String id = v.getId() != View.NO_ID ? idName(v) : null;
            String drawn;
            id = id == null ? "" : "  #" + id;
            // One line per view, for the first case that fits: empty inputs with their hint,
            // texts, lists with their row count, web pages with their last URL, the app's own leaf
            // views with the texts they draw, and clickable views that have an id.
            if (v instanceof EditText && ((TextView) v).getText().length() == 0) {
                System.out.println(indent + "  [input, hint: " + ((TextView) v).getHint() + "]" + id);
            } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                System.out.println(indent + "  " + ((TextView) v).getText().toString().replace("\n", " / ") + id);
            } else if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
                System.out.println(indent + "  [list of " + ((RecyclerView) v).getAdapter().getItemCount() + " rows]" + id);
            } else if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
                System.out.println(indent + "  [list of " + ((AdapterView<?>) v).getCount() + " rows]" + id);
            } else if (v instanceof android.webkit.WebView) {
                System.out.println(indent + "  [web page " + shadowOf((android.webkit.WebView) v).getLastLoadedUrl() + "]" + id);
            } else if (!(v instanceof ViewGroup) && !v.getClass().getName().startsWith("android.") && !(drawn = drawnTexts(v)).isEmpty()) {
                System.out.println(indent + "  " + drawn + id);
            } else if (v.isClickable() && !id.isEmpty() && !(v instanceof TextView)) {
                System.out.println(indent + "  [" + v.getClass().getSimpleName() + "]" + id);
            }
        }
    }

    /** The texts a view of the app draws itself (lyrics, progress), as Robolectric's legacy canvas records them. */
    private static String drawnTexts(View v) {
        if (v.getWidth() <= 0 || v.getHeight() <= 0) return "";
        // Draws the view onto a bitmap of its size; Robolectric's legacy canvas records each drawn
        // text, which is read back here, and under any other canvas shadow the result is empty.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        v.draw(canvas);
        Object drawn = org.robolectric.shadow.api.Shadow.extract(canvas);
        if (!(drawn instanceof org.robolectric.shadows.ShadowLegacyCanvas)) return "";
        List<String> s = new ArrayList<>();
        for (int i = 0; i < ((org.robolectric.shadows.ShadowLegacyCanvas) drawn).getTextHistoryCount(); i++) {
            String t = ((org.robolectric.shadows.ShadowLegacyCanvas) drawn).getDrawnTextEvent(i).text.trim();
            if (!t.isEmpty()) s.add(t);
        }
        return String.join(" / ", s);
    }

    private static String texts(View view) {
        List<View> views = new ArrayList<>();
        // Walks with no graphics, so only the visible texts inside the screen are joined, with
        // spaces.
        walk(view, 0, 0, SCREEN, null, views);
        StringBuilder s = new StringBuilder();
        for (View v : views) if (v instanceof TextView) s.append(((TextView) v).getText()).append(' ');
        return s.toString().trim();
    }

    private static String idName(View v) {
        try {
            // getResourceEntryName throws for an id with no resource, such as one generated at run
            // time; null then.
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A dialog window's size on a phone: its own, the screen's, or when it wraps, a phone dialog's width and its content's height. */
    private static int spec(int size, int wrap, int screen) {
        // lp.width MATCH_PARENT gives exactly 1080 and 500 gives exactly 500; WRAP_CONTENT, being
        // negative, gives the wrap spec.
        return size == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.EXACTLY)
                : size > 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY) : wrap;
    }

    private static View layout(View decor) {
        // Every layout uses the full 1080 x 1920 and then advances scrolls by one step, so
        // repeated layouts during settle move scrolls that are under way.
        decor.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, W, H);
        computeScrolls(decor);
        return decor;
    }

    /** What a drawn frame does for a scroll under way (a pager turning to a tapped tab, a fling): each view takes its next scroll step. */
    private static void computeScrolls(View v) {
        v.computeScroll();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) computeScrolls(((ViewGroup) v).getChildAt(i));
    }

    /** Where each walked view lies on the screen, and the part of the screen its parents show. */
    private static final java.util.Map<View, Rectangle[]> PLACES = new java.util.IdentityHashMap<>();

    /** The shown views inside clip (the screen, cut by scrolling parents) in drawing order; draws each (when g is set) at its place. */
    private static void walk(View v, int x, int y, Rectangle clip, Graphics2D g, List<View> shown) {
        int w = v.getWidth(), h = v.getHeight();
        // Hidden, fully transparent or out-of-clip views are skipped along with their children; a
        // zero-size view counts as 1 x 1 for the clip test.
        if (v.getVisibility() != View.VISIBLE || v.getAlpha() == 0 || !clip.intersects(x, y, Math.max(w, 1), Math.max(h, 1))) return;
        shown.add(v);
        // Stores the view's screen rectangle and the clip in force; unreachable reads both.
        PLACES.put(v, new Rectangle[] {new Rectangle(x, y, w, h), clip});
        if (g != null) {
            g.setClip(clip);
            fill(g, v.getBackground(), x, y, w, h, false);
            if (v instanceof ImageView) fill(g, ((ImageView) v).getDrawable(), x, y, w, h, true);
            if (v instanceof TextView) text(g, (TextView) v, x, y, w, h, clip.x + clip.width);
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            // Only a group that can scroll narrows the clip for its children, so content scrolled
            // outside it is not shown; other groups let children overflow.
            if (v.canScrollVertically(1) || v.canScrollVertically(-1) || v.canScrollHorizontally(1) || v.canScrollHorizontally(-1)) {
                clip = clip.intersection(new Rectangle(x, y, w, h));
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                View c = group.getChildAt(i);
                // A child lies at the parent's place plus its left and top, minus the parent's
                // scroll, plus its translation: a row at top 300 in a list scrolled by 200 lands
                // 100 px below the list's top.
                walk(c, x + c.getLeft() - v.getScrollX() + (int) c.getTranslationX(), y + c.getTop() - v.getScrollY() + (int) c.getTranslationY(), clip, g, shown);
            }
        }
    }

    private static void fill(Graphics2D g, Drawable d, int x, int y, int w, int h, boolean picture) {
        if (d == null || w <= 0 || h <= 0) return;
        // getCurrent picks the drawable a state list or similar container shows now.
        d = d.getCurrent();
        int radius = 0;
        Integer color = null;
        if (d instanceof ColorDrawable) {
            color = ((ColorDrawable) d).getColor();
        } else if (d instanceof GradientDrawable && ((GradientDrawable) d).getColor() != null) {
            // A gradient drawable is filled only when it has a solid colour, with its corner
            // radius; other drawables draw nothing unless they are an image's.
            color = ((GradientDrawable) d).getColor().getDefaultColor();
            radius = (int) ((GradientDrawable) d).getCornerRadius();
        } else if (picture) {
            // Any other image is a light grey box with a darker border.
            g.setColor(new Color(0xE4E4E4));
            g.fillRect(x, y, w, h);
            g.setColor(new Color(0xC8C8C8));
            g.setStroke(new BasicStroke(2));
            g.drawRect(x, y, w - 1, h - 1);
            return;
        }
        if (color == null) return;
        g.setColor(new Color(color, true));
        // fillRoundRect takes arc sizes, hence twice the radius.
        g.fillRoundRect(x, y, w, h, radius * 2, radius * 2);
    }

    private static void text(Graphics2D g, TextView t, int x, int y, int w, int h, int right) {
        CharSequence s = t.getText();
        int color = t.getCurrentTextColor();
        // Empty text falls back to the hint, in the hint colour.
        if (s.length() == 0 && t.getHint() != null) {
            s = t.getHint();
            color = t.getCurrentHintTextColor();
        }
        if (s.length() == 0) return;
        boolean bold = t.getTypeface() != null && t.getTypeface().isBold();
        g.setFont(new Font(Font.SANS_SERIF, bold ? Font.BOLD : Font.PLAIN, 1).deriveFont(t.getTextSize()));
        g.setColor(new Color(color, true));
        FontMetrics fm = g.getFontMetrics();
        // The wrap width is the larger of the padded view width and the room left to the clip's
        // right edge, so text may run past a narrow view.
        int left = x + t.getPaddingLeft(), width = Math.max(w - t.getPaddingLeft() - t.getPaddingRight(), right - left);
        List<String> lines = new ArrayList<>();
        for (String para : s.toString().split("\n")) {
            int start = 0;
            for (int i = 1; i <= para.length(); i++) {
                // A line breaks before the character that would make it wider than width, and
                // every line holds at least one character.
                if (i == para.length() || fm.stringWidth(para.substring(start, i + 1)) > width) {
                    lines.add(para.substring(start, i));
                    start = i;
                }
            }
            // An empty paragraph still takes a line.
            if (para.isEmpty()) lines.add("");
        }
        // Cut to maxLines, with at least one line kept.
        lines = lines.subList(0, Math.min(lines.size(), Math.max(1, t.getMaxLines())));
        int gravity = t.getGravity(), top = y + t.getPaddingTop();
        // Vertically centred text is placed by the total height of its lines; other text starts
        // below the top padding.
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) top = y + (h - lines.size() * fm.getHeight()) / 2;
        for (String line : lines) {
            // Horizontally centred lines are centred in the full view width; others start at the
            // left padding.
            int lx = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL ? x + (w - fm.stringWidth(line)) / 2 : left;
            // drawString takes the baseline, so the ascent is added to the line's top.
            g.drawString(line, lx, top + fm.getAscent());
            top += fm.getHeight();
        }
    }
}
