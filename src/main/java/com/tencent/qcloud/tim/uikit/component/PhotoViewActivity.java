/*
 * Shows a chat image full screen in a zoomable viewer and can fetch its original-resolution
 * version to a local save path. Callers set the static mCurrentOriginalImage and pass image paths
 * as intent extras before starting it. initView then picks which image to show and which buttons
 * to offer. Both the view-original button and the download icon go through downOriginal, which
 * requests storage permission and then calls downloadOriginalImage. downloadOriginalImage
 * downloads through the SDK unless the file is already there. Completion lands in downImageFinish,
 * which closes the progress dialog that showLoginDialog opened and switches the viewer to the
 * saved file.
 */
package com.tencent.qcloud.tim.uikit.component;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.chat.ChatApp;
import com.melnodex.common.util.ActivityUtils;
import com.melnodex.common.util.FileUtil2;
import com.melnodex.common.util.StringUtils;
import com.melnodex.common.permission.PermissionDialog;
import com.melnodex.common.ui.view.CommonDialog;
import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.utils.FileUtil;
import com.tencent.qcloud.tim.uikit.utils.ImageUtil;
import com.tencent.qcloud.tim.uikit.utils.PermissionUtils;

import java.io.File;
import java.util.List;

public class PhotoViewActivity extends Activity {


    private SubsamplingScaleImageView mPhotoView;
    /**
     * Static input that the caller sets before launch. initView uses it to build mPicDownPath, and
     * the download methods fetch it. When it is null, downOriginal does nothing.
     */
    public static V2TIMImageElem.V2TIMImage mCurrentOriginalImage;
    private ImageView mDownOriginalIv;
    private TextView mViewOriginalBtn;
    /**
     * Local path of the original image. It is assigned only in the initView branch that has an
     * original image and no origin_image_data extra.
     */
    private String mPicDownPath;
    private ProgressDialog mLoginDialog;


    /**
     * Opens the progress dialog, then downloads the original to mPicDownPath, or goes straight to
     * downImageFinish if that file is already on disk. isDown is passed through to tell a save
     * request from a view request.
     */
    private void downloadOriginalImage(final boolean isDown) {
        showLoginDialog(this);
        File file = new File(mPicDownPath);
        if (!file.exists()) {
            mCurrentOriginalImage.downloadImage(mPicDownPath, new V2TIMDownloadCallback() {
                @Override
                public void onProgress(V2TIMElem.V2ProgressInfo progress) {

                }

                @Override
                public void onError(int code, String msg) {
                    // On failure the dialog is closed and only a toast is shown, so the viewer
                    // keeps its current image.
                    closeLoginDialog();
                    CustomToast.show("下载失败");
                }

                @Override
                public void onSuccess() {
                    downImageFinish(isDown);
                }
            });
        } else {
            downImageFinish(isDown);
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Runs the task in every outcome: on grant, on a denial that is not final, and on a final
     * denial after the user cancels the explanation dialog. Permission may therefore not be held
     * when the runnable runs.
     */
    public static void checkStoragePermission(final Activity activity, final Runnable runnable) {
        PermissionUtils.requestStorage(new PermissionUtils.PermissionListener() {
            @Override
            public void onDenied(List<String> deniedList, boolean finallyStatus) {
                if (finallyStatus) {
                    new PermissionDialog.PermissionDialogBuilder(activity)
                            .setCancelable(false)
                            .setMessage("开启存权限才能添加到相册中哦，请在设置应用权限中允许使用存储权限")
                            .setPermissionType(1)
                            .setCancelListener(new CommonDialog.DialogClickListener() {
                                @Override
                                public void onClick(CommonDialog dialog) {
                                    runnable.run();
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    runnable.run();
                }
            }

            @Override
            public void onGranted(List<String> grantedList, boolean finallyStatus) {
                runnable.run();
            }
        });
    }

    /**
     * When isDown is true, marks the download icon as done, shows the save path and asks the app
     * manager to scan the file into media. In both cases the viewer then loads the original from
     * disk.
     */
    private void downImageFinish(final boolean isDown) {
        closeLoginDialog();
        if (isDown) {
            if (mDownOriginalIv != null) {
                mDownOriginalIv.setImageResource(R.drawable.chat_icon_downed);
            }
            CustomToast.show("已保存到" + mPicDownPath);

            ChatApp.get().getManager().notifyMediaScan(mPicDownPath, false);
        }
        if (mPhotoView != null && mViewOriginalBtn != null) {
            Uri uriFromPath = FileUtil.getUriFromPath(mPicDownPath);
            if (uriFromPath != null) {
                mPhotoView.setImage(ImageSource.uri(uriFromPath));
                // Clearing the listener stops the view-original button from starting another
                // download once the original is shown.
                mViewOriginalBtn.setText("已完成");
                mViewOriginalBtn.setOnClickListener(null);
            }
        }
    }

    /**
     * If the original is already on disk, a save request only repeats the saved toast and a view
     * request does nothing. Otherwise storage permission is requested before downloading.
     */
    private void downOriginal(final boolean isDown) {
        if (mCurrentOriginalImage != null) {
            boolean exists = FileUtil2.isFileExists(mPicDownPath);
            if (exists) {
                if (isDown) {
                    CustomToast.show("已保存到" + mPicDownPath);
                }
            } else {
                checkStoragePermission(this, () -> downloadOriginalImage(isDown));
            }
        }
    }

    private void onPhotoViewClick(View v) {
        finish();
    }

    private void onDownloadClick(View v) {
        downOriginal(true);
    }

    private void onViewOriginalClick(View v) {
        downOriginal(false);
    }

    private void initListener() {
        findViewById(R.id.photo_view_back).setOnClickListener(v -> onBackClick(v));
        mPhotoView.setOnClickListener(v -> onPhotoViewClick(v));
        mDownOriginalIv.setOnClickListener(v -> onDownloadClick(v));
        mViewOriginalBtn.setOnClickListener(v -> onViewOriginalClick(v));
    }

    /**
     * With an origin_image_data extra or no original image set, both buttons are hidden and that
     * extra is shown; setImage shows nothing when it is absent. With the original already saved,
     * only the done icon appears and the saved file is shown. Otherwise both buttons appear and
     * the image_data preview is shown.
     */
    private void initView() {
        String imagePath = getIntent().getStringExtra("image_data");
        String originImagePath = getIntent().getStringExtra("origin_image_data");
        mPhotoView = (SubsamplingScaleImageView) findViewById(R.id.photo_view);
        mPhotoView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
        mPhotoView.setZoomEnabled(true);
        mPhotoView.setMaxScale(8f);
        mDownOriginalIv = (ImageView) findViewById(R.id.down_original);
        mViewOriginalBtn = (TextView) findViewById(R.id.view_original_btn);
        if (mCurrentOriginalImage != null && originImagePath == null) {
            // The save path is derived from the image UUID and type. The existence check below
            // treats a file already at that path as the downloaded original.
            mPicDownPath = ChatApp.get().getManager().getSavePath(ImageUtil.generateImagePath(mCurrentOriginalImage.getUUID(), mCurrentOriginalImage.getType()), false);
            boolean exists = FileUtil2.isFileExists(mPicDownPath);
            if (exists) {
                mViewOriginalBtn.setVisibility(View.GONE);
                mDownOriginalIv.setVisibility(View.VISIBLE);
                mDownOriginalIv.setImageResource(R.drawable.chat_icon_downed);
                setImage(mPicDownPath);
            } else {
                mViewOriginalBtn.setVisibility(View.VISIBLE);
                mDownOriginalIv.setVisibility(View.VISIBLE);
                mDownOriginalIv.setImageResource(R.drawable.chat_icon_down);
                setImage(imagePath);
            }
        } else {
            mViewOriginalBtn.setVisibility(View.GONE);
            mDownOriginalIv.setVisibility(View.GONE);
            setImage(originImagePath);
        }

    }

    /**
     * Does nothing for a missing view, an empty path, or a path that FileUtil cannot turn into a
     * Uri.
     */
    private void setImage(String url) {
        if (mPhotoView == null || StringUtils.isEmpty(url)) {
            return;
        }
        Uri uriFromPath = FileUtil.getUriFromPath(url);
        if (uriFromPath != null) {
            mPhotoView.setImage(ImageSource.uri(uriFromPath));
        }
    }

    /**
     * The field is cleared before dismissing, so the next showLoginDialog builds a fresh dialog.
     * Nothing happens once the activity is destroyed.
     */
    public void closeLoginDialog() {
        if (ActivityUtils.isActivityDestroyed((Activity) this)) {
            return;
        }
        if (mLoginDialog != null && mLoginDialog.isShowing()) {
            ProgressDialog loginDialog = mLoginDialog;
            mLoginDialog = null;
            loginDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title feature has to be requested before any content is set, so this call precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photo_view);
        initView();
        initListener();
    }

    /**
     * Builds the non-cancelable dialog on first use and shows it only if it is hidden, so repeated
     * calls give a single dialog.
     */
    public void showLoginDialog(Activity context) {
        if (ActivityUtils.isActivityDestroyed(context)) {
            return;
        }
        if (mLoginDialog == null) {
            mLoginDialog = new ProgressDialog(context);
            mLoginDialog.setCancelable(false);
            mLoginDialog.setIndeterminate(false);
            mLoginDialog.setTitle("");
            String msg = "下载中，请稍候...";
            mLoginDialog.setMessage(msg);
        }
        if (!mLoginDialog.isShowing()) {
            mLoginDialog.show();
        }
    }
}
