/*
 * Requests and reads player screen state through sticky events on the PlayerContext event bus.
 * changeScreenMode posts a sticky request carrying a mode number, and the query methods read the
 * latest sticky notification for screen mode, screen lock or DLNA and cast its data to Integer or
 * Boolean. When no notification exists yet, each query returns a fixed default.
 */
package com.youku.oneplayer;

import android.os.Build;

import com.youku.kubus.Event;
import com.youku.kubus.KubusClass;

@KubusClass
public class ModeManager {
    /**
     * The queries read a different event type, on_screen_mode_changed, so they reflect the new
     * mode only after that notification is posted.
     */
    public static void changeScreenMode(PlayerContext context, int what) {
        Event event = new Event();
        event.type = "kubus://player/request/screen_mode_change";
        event.data = Integer.valueOf(what);
        context.getEventBus().postSticky(event);
    }

    /**
     * The context must not be null here. With no notification yet the result is 0, the same value
     * isSmallScreen treats as small.
     */
    public static int getCurrentScreenState(PlayerContext context) {
        Event stickyEvent = context.getEventBus().getStickyEvent("kubus://player/notification/on_screen_mode_changed");
        if (stickyEvent == null) {
            return 0;
        }
        return ((Integer) stickyEvent.data).intValue();
    }

    public static boolean isDlna(PlayerContext context) {
        // For a null context, isDlna, isFullScreen, isVerticalFullScreen and isInMultiWindowMode
        // return false, while isLockScreen and isSmallScreen return true.
        if (context == null) {
            return false;
        }
        Event stickyEvent = context.getEventBus().getStickyEvent("kubus://dlna/notification/on_dlna_mode_change");
        if (stickyEvent != null) {
            return ((Boolean) stickyEvent.data).booleanValue();
        }
        return false;
    }

    public static boolean isFullScreen(PlayerContext context) {
        if (context == null) {
            return false;
        }
        Event stickyEvent = context.getEventBus().getStickyEvent("kubus://player/notification/on_screen_mode_changed");
        if (stickyEvent != null) {
            return ((Integer) stickyEvent.data).intValue() == 1;
        } else {
            return false;
        }
    }

    public static boolean isInMultiWindowMode(PlayerContext context) {
        // Activity.isInMultiWindowMode exists from API 24, so the SDK check guards that call, and
        // older devices report false.
        return context != null && context.getActivity() != null && Build.VERSION.SDK_INT >= 24 && context.getActivity().isInMultiWindowMode();
    }

    public static boolean isLockScreen(PlayerContext context) {
        if (context == null) {
            return true;
        }
        Event stickyEvent = context.getEventBus().getStickyEvent("kubus://player/notification/on_screen_lock_state_changed");
        // True only when a lock notification exists and carries true.
        return (stickyEvent == null || !((Boolean) stickyEvent.data).booleanValue()) ? false : true;
    }

    public static boolean isSmallScreen(PlayerContext context) {
        if (context == null) {
            return true;
        }
        Event stickyEvent = context.getEventBus().getStickyEvent("kubus://player/notification/on_screen_mode_changed");
        // A missing notification counts as small screen, as does a posted mode of 0.
        if (stickyEvent == null || ((Integer) stickyEvent.data).intValue() == 0) {
            return true;
        }
        return false;
    }

    public static boolean isVerticalFullScreen(PlayerContext context) {
        if (context == null) {
            return false;
        }
        Event stickyEvent = context.getEventBus().getStickyEvent("kubus://player/notification/on_screen_mode_changed");
        if (stickyEvent != null) {
            return ((Integer) stickyEvent.data).intValue() == 2;
        } else {
            return false;
        }
    }
}
