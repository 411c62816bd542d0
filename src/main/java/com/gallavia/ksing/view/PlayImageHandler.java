/*
 * Messages run on the main looper, so loading and clearing always touch the view on the UI thread.
 * A show message loads, with Glide, the URL that getAlbumImage returns for arg1 into the view; a
 * null or empty URL leaves the current image in place. A hide message blanks the view.
 */
package com.gallavia.ksing.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bumptech.glide.Glide;

/**
 * Runs the slideshow of a PlayImageView on the main thread: MSG_SHOW_IMAGE shows album arg1,
 * MSG_HIDE_IMAGE clears the image.
 */
class PlayImageHandler extends Handler {

    private final PlayImageView view;

    PlayImageHandler(PlayImageView view) {
        super(Looper.getMainLooper());
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case PlayImageView.MSG_SHOW_IMAGE:
                // With no account or album list there is nothing to show, so the message is
                // dropped.
                if (view.account == null || view.account.albums == null) {
                    return;
                }
                String url = view.getAlbumImage(msg.arg1);
                if (!TextUtils.isEmpty(url)) {
                    Glide.with(view.getContext()).load(url).into(view);
                }
                break;
            case PlayImageView.MSG_HIDE_IMAGE:
                view.setImageBitmap(null);
                break;
            default:
                break;
        }
    }
}
