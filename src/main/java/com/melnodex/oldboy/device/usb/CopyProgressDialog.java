/*
 * Shows the progress of copying one file to a USB drive: a title naming the destination folder,
 * plus the file name, size, speed and percent done. The nested Builder gathers the Activity, file
 * name, size and cancelable flag, and create() passes itself to the package-private constructor,
 * which keeps it for later use. onCreate inflates the layout, sizes the window and calls
 * initViews, which finds the views and fills them from the builder. Until onCreate has run, every
 * view field is null, so the setters skip their view work, though setFolder still stores the
 * folder for the title built later.
 */
package com.melnodex.oldboy.device.usb;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.mgr.AccountManager;
import com.melnodex.oldboy.ui.utils.RecyclerViewUtils;

public class CopyProgressDialog extends Dialog {
    private static final String TAG = CopyProgressDialog.class.getSimpleName();
    private Builder builder;
    private ProgressBar progressBar;

    private TextView progressTextView;
    private TextView fileNameView;

    private TextView fileSizeView;
    private TextView speedView;
    private TextView titleView;
    /** The folder on the drive named in the title. */
    private String folder = AccountManager.getAppName();

    /**
     * The integer is shown as given, followed by "MB/s", with no scaling, so the caller must
     * already pass megabytes per second.
     */
    public void setSpeed(int speed) {
        if (speedView != null) {
            StringBuilder builder = new StringBuilder();
            speedView.setText(builder.append(speed).append("MB/s"));
        }
    }

    public void setFileName(String fileName) {
        if (fileNameView != null) {
            // The text comes from a format resource with the name as its argument, so it uses the
            // activity held by the builder.
            String file_name = String.format(builder.activity.getString(R.string.usb_copy_file_name), fileName);
            fileNameView.setText(file_name);
        }
    }

    public void setFileSize(long size) {
        if (fileSizeView != null) {
            String s;
            //大于1GB时以GB显示，否则以MB显示，保留两位小数
            if (size > 1024 * 1024 * 1024) {
                s = (Math.round(1.0F * size / 1024 / 1024 / 1024 * 100) / 100.0F) + "GB";
            } else {
                s = (Math.round(1.0F * size / 1024 / 1024 * 100) / 100.0F) + "MB";
            }
            String file_size = String.format(builder.activity.getString(R.string.usb_copy_file_size),
                    s);
            fileSizeView.setText(file_size);
        }
    }

    /**
     * The bar's maximum is set to 100 in initViews, so progress is a percent from 0 to 100; the
     * same number is written into the text with a "%" sign.
     */
    public void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
        if (progressTextView != null) {
            String progressStr = String.format(builder.activity.getString(R.string.usb_copy_progress),
                    progress + "%");
            progressTextView.setText(progressStr);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_usb_progress_layout);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams m = dialogWindow.getAttributes();
        // The dialog takes 83% of the screen width, so a 1080-pixel-wide screen gives a width of
        // 896.
        int width = RecyclerViewUtils.getScreenWidth(builder.activity);
        m.width = (int) (width * 0.83);
        m.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(m);
        // Touching outside the dialog never dismisses it; only the builder's flag decides whether
        // the back key can cancel it.
        setCanceledOnTouchOutside(false);
        setCancelable(builder.cancelable);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title_tv);
        fileNameView = (TextView) findViewById(R.id.file_name_tv);
        fileSizeView = (TextView) findViewById(R.id.file_size_tv);
         speedView = (TextView) findViewById(R.id.copy_speed_tv);
        progressTextView = (TextView) findViewById(R.id.progress_tv);
        progressBar = (ProgressBar) findViewById(R.id.copy_progress);

        // The title is built here, rather than in the setter, because a folder passed to setFolder
        // before onCreate could not be shown while titleView was still null.
        updateTitle();

        progressBar.setMax(100);
        setProgress(0);
        // This fills the views from the builder's defaults unless they were overridden, so an
        // unset size shows as "0.0MB" and an unset name as an empty string.
        setFileName(builder.fileName);
        setFileSize(builder.fileSize);
    }

    void setFolder(String folder) {
        this.folder = folder;
        updateTitle();
    }

    private void updateTitle() {
        if (null != titleView) {
            String suffix = " U盘/" + folder;
            String copySrc = "拷贝到" + suffix;
            // The prefix is fixed and contains no space, so the suffix is always found right after
            // it. The color runs from the space before the drive label to the end of the text.
            int start = copySrc.indexOf(suffix);
            int end = copySrc.length();
            SpannableStringBuilder builder = new SpannableStringBuilder(copySrc);
            builder.setSpan(new ForegroundColorSpan(
                    getContext().getResources().getColor(R.color.theme_color)), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            titleView.setText(builder);
        }
    }


    /**
     * Package-private, so callers outside this package get instances only through
     * Builder.create().
     */
    CopyProgressDialog(Builder builder) {
        super(builder.activity, R.style.simple_dialog);
        this.builder = builder;
    }

    public static class Builder {
        private String fileName;
        private long fileSize;


        private Activity activity;
        private boolean cancelable;

        public Builder(@NonNull Activity activity) {
            this.activity = activity;
            reset();
        }

        /**
         * The defaults are an empty file name, size 0, and a dialog the back key cannot cancel.
         */
        private void reset() {
            fileName = "";
            fileSize = 0L;
            cancelable = false;
        }

        public CopyProgressDialog create() {
            return new CopyProgressDialog(this);
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setFileName(String name) {
            this.fileName = name;
            return this;
        }

        public Builder setFileSize(long size) {
            this.fileSize = size;
            return this;
        }

        /**
         * A new dialog is created and shown on each call, and no reference is returned, so later
         * progress cannot be pushed to it; use create() to keep one.
         */
        public void show() {
            create().show();
        }
    }
}
