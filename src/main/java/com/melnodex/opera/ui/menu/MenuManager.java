/*
 * Keeps one shared menu dialog. show reads the current activity and the player's playlist, lists
 * each item's title, and preselects the playing index. Picking a row closes the dialog and asks
 * the activity, as a VideoPlayListener, to play that index. Only one dialog exists at a time,
 * since show dismisses the previous one first.
 */
package com.melnodex.opera.ui.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.melnodex.oldboy.App;
import com.melnodex.opera.data.DownloadTask;
import com.melnodex.opera.data.Playlist;
import com.melnodex.opera.media.player.PlayerManager;
import com.melnodex.opera.ui.widget.video.VideoPlayListener;

/**
 * The play screen's menu: the videos of the playlist; picking one plays it.
 */
public class MenuManager {

    private static final MenuManager INSTANCE = new MenuManager();

    private Dialog dialog;

    public static MenuManager getInstance() {
        return INSTANCE;
    }

    /** Shows the menu over the current screen when it is a play screen with a playlist. */
    public void show() {
        Activity activity = App.getInstance().getCurrentActivity();
        Playlist playlist = PlayerManager.getInstance().getPlaylist();
        // Any other screen, or a missing or empty playlist, leaves the menu closed.
        if (!(activity instanceof VideoPlayListener) || playlist == null || playlist.size() == 0) {
            return;
        }
        final VideoPlayListener host = (VideoPlayListener) activity;
        String[] titles = new String[playlist.size()];
        int current = playlist.getCurrentIndex();
        for (int i = 0; i < titles.length; i++) {
            DownloadTask item = playlist.get(i);
            // Items without a title are listed by their name.
            titles[i] = item.title != null ? item.title : item.name;
        }
        dismiss();
        dialog = new AlertDialog.Builder(activity)
                .setSingleChoiceItems(titles, current, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        host.playIndex(which);
                    }
                })
                .create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The reference is cleared even when a pick has already closed the dialog, so a closed
        // dialog is not kept.
        dialog = null;
    }
}
