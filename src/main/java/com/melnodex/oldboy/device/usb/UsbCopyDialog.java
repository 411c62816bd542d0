package com.melnodex.oldboy.device.usb;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * The copy progress dialog as the download screens build it: title is the copied file's name,
 * subtitle the folder on the drive, total the file's size.
 */
public class UsbCopyDialog extends CopyProgressDialog {

    private UsbCopyDialog(CopyProgressDialog.Builder builder) {
        super(builder);
    }

    public void updateTitle(String title) {
        setFileName(title);
    }

    public void updateSubtitle(String subtitle) {
        setFolder(subtitle);
    }

    public void setTotalCount(long total) {
        setFileSize(total);
    }

    /** Shows the copy at the given progress (0 starts it over). */
    public void setState(int progress) {
        setProgress(progress);
    }

    public static class Builder {
        private final CopyProgressDialog.Builder builder;
        private String subtitle;

        public Builder(@NonNull Activity activity) {
            builder = new CopyProgressDialog.Builder(activity);
        }

        public Builder title(String title) {
            builder.setFileName(title);
            return this;
        }

        public Builder subtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public Builder setFileName(String name) {
            return title(name);
        }

        public Builder setTotalCount(long total) {
            builder.setFileSize(total);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            return cancelable(cancelable);
        }

        public UsbCopyDialog build() {
            UsbCopyDialog dialog = new UsbCopyDialog(builder);
            if (subtitle != null) {
                dialog.setFolder(subtitle);
            }
            return dialog;
        }
    }
}
