/*
 * Static helpers that the live pages call directly. Each one either computes from its arguments
 * alone or hands straight on to NetworkUtils, ImageUtils or the system settings page, so no state
 * is shared between calls.
 */
package com.melnodex.oldboy.livebc.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.ImageView;

import com.melnodex.common.util.ImageUtils;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;

import java.io.IOException;

/**
 * Small helpers of the live pages: title length, name shortening, network and screen-capture checks,
 * and image loading for the room views.
 */
public class LiveUtils {

    /**
     * Length of a text where each character outside ASCII counts as two.
     */
    public static int getCharLength(String text) {
        if (text == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            // Example: "ab中" gives 1 + 1 + 2 = 4. A character outside the Basic Multilingual Plane
            // takes two chars, so it counts as 4.
            length += text.charAt(i) < 128 ? 1 : 2;
        }
        return length;
    }

    /**
     * Cuts a name to maxLength characters and adds "..." when it was longer.
     */
    public static String ellipsize(String text, int maxLength) {
        // Null passes through unchanged. Example: ("abcdef", 4) gives "abcd...", which has seven
        // characters, because the dots come on top of maxLength. A negative maxLength with
        // non-null text makes substring throw.
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength) + "...";
    }

    /**
     * A live stream can be published only while a network is connected.
     */
    public static boolean isNetworkAllowed(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /**
     * Screen capture keeps a window over other apps: from Android 6.0 on, without that permission
     * the system page to grant it is opened.
     */
    public static void checkScreenRecord(Context context) throws IOException {
        // Settings.canDrawOverlays exists only from API 23, so the version check comes first, and
        // on older systems nothing is done.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            // The context need not be an Activity, and starting an activity from any other context
            // needs FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void loadAvatar(Context context, ImageView target, String url, int placeholder) {
        ImageUtils.loadAvatar(context, target, url, placeholder);
    }

    public static void loadImage(Context context, ImageView target, String url, int placeholder) {
        ImageUtils.loadImage(context, target, url, placeholder);
    }

    /**
     * Before a page closes on a play error, the images cached in memory are released.
     */
    public static void handleError(Context context) {
        ImageUtils.handlePlayError(context);
    }
}
