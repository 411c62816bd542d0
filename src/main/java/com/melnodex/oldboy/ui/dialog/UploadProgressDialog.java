/*
 * Shows a centred, non-cancellable dialog that displays upload progress as a bar and a percentage
 * text. Its views are looked up in onCreate, so setProgress calls made before the first show() are
 * dropped by the null checks.
 */
package com.melnodex.oldboy.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.oldboy.R;

public class UploadProgressDialog extends Dialog {
    private ProgressBar progressBar;
    private TextView progressText;

    public UploadProgressDialog(Context context) {
        super(context, R.style.DDDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upload_progress);

        // 设置窗口大小
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        // The dialog cannot be closed with back or an outside touch, so the caller must dismiss it
        // when the upload ends.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        initViews();
    }

    private void initViews() {
        progressText = findViewById(R.id.upload_progress_tv);
        progressBar = findViewById(R.id.upload_progress);
        // With a maximum of 100, the progress value is read directly as a percentage.
        progressBar.setMax(100);
    }

    /**
     * The text shows the raw value followed by %, so 42 becomes "42%". The ProgressBar keeps its
     * value within 0 to 100, but the text is not limited.
     */
    public void setProgress(int progress) {
        if (progressText != null) {
            progressText.setText(progress + "%");
        }
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }
}
