/*
 * Asks the home-screen launcher to add an icon that opens a given activity, by broadcasting the
 * install-shortcut intent. Ins is the single shared instance. The context comes from
 * AppContextInitializer on each call.
 */
package com.melnodex.common.util;

import android.content.Context;
import android.content.Intent;

import com.melnodex.common.initializers.AppContextInitializer;

/** Puts a launcher shortcut for the app on the home screen. */
public final class ShortcutHelper {

    public static final ShortcutHelper Ins = new ShortcutHelper();

    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    private ShortcutHelper() {
    }

    public void addShortcut(String name, int iconRes, Class<?> activity) {
        Context context = AppContextInitializer.getContext();
        // The launch intent is MAIN with the LAUNCHER category, the same as a launcher icon's own
        // intent, so the shortcut opens the activity as a fresh start.
        Intent launch = new Intent(context, activity);
        launch.setAction(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);

        Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        // duplicate=false asks the launcher not to add a second icon with the same name.
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, iconRes));
        // A broadcast returns no reply, so the caller cannot learn whether a shortcut was added.
        context.sendBroadcast(shortcut);
    }
}
