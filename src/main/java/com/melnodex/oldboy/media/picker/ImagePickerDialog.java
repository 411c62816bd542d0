/*
 * A thin wrapper over SelectPicDialog. The builder passes each setting straight to
 * SelectPicDialog.Builder, and build wraps the dialog it produces. show, isShowing, dismiss and
 * the forwarded results all go to that one dialog. The camera or album result arrives at the host
 * Activity, and it reaches the dialog only through onActivityResult here.
 */
package com.melnodex.oldboy.media.picker;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.melnodex.oldboy.ui.dialog.SelectPicDialog;

/**
 * Picks a picture from the camera or the album, optionally cropped, through SelectPicDialog; the
 * host forwards its onActivityResult here.
 */
public class ImagePickerDialog {

    private final SelectPicDialog dialog;

    /**
     * The constructor is private, so instances come only from ImagePickerDialogBuilder.build.
     */
    private ImagePickerDialog(SelectPicDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed on as it is, with no filtering on requestCode at this level.
        dialog.onPickResult(requestCode, resultCode, data);
    }

    public static class ImagePickerDialogBuilder {
        private final SelectPicDialog.Builder builder;

        public ImagePickerDialogBuilder(@NonNull Activity activity) {
            builder = new SelectPicDialog.Builder(activity);
        }

        public ImagePickerDialogBuilder setAspectRatio(int aspectX, int aspectY) {
            builder.setAspectRatio(aspectX, aspectY);
            return this;
        }

        public ImagePickerDialogBuilder setMaxSize(int maxWidth, int maxHeight) {
            builder.setMaxSize(maxWidth, maxHeight);
            return this;
        }

        public ImagePickerDialogBuilder setCropEnabled(boolean crop) {
            builder.setCrop(crop);
            return this;
        }

        public ImagePickerDialogBuilder setCallback(SelectPicDialog.ResultListener callback) {
            builder.setResultListener(callback);
            return this;
        }

        public ImagePickerDialog build() {
            // Wraps whatever SelectPicDialog.Builder.build returns for the settings made up to
            // this point.
            return new ImagePickerDialog(builder.build());
        }
    }
}
