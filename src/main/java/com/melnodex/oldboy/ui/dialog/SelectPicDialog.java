/*
 * Shows a chooser that lets the user take a photo or pick one from the gallery, optionally crops
 * it with UCrop, and reports the outcome through the Builder's ResultListener as either a Uri with
 * a file path or an error code. The Builder holds every setting and is the state each step reads.
 * Camera, system gallery and crop are each started for a result from the Builder's Fragment when
 * one is set, or else from its Activity. The host must therefore forward onActivityResult to
 * onPickResult on this same instance, which keeps the target file in a field. The in-app local
 * picker skips that route and returns straight to handleLocalResult.
 */
package com.melnodex.oldboy.ui.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.componentbase.local.LocalComponent;
import com.melnodex.componentbase.local.b.LocalMedia;
import com.melnodex.componentbase.local.b.LocalPickConfig;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.storage.StoragePaths;
import com.melnodex.oldboy.utils.PermissionUtils2;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 选择照片对话框
 */

public class SelectPicDialog extends Dialog implements CropPicker {

    private static final String TAG = "SelectPicDialog";

    /** 激活activity为空 */
    public static final int ERROR_CODE_ACTIVITY_EMPTY = 2001;
    /** 创建图片文件失败 */
    public static final int ERROR_CODE_CREATE_IMAGE_FILE = 2002;
    /** 选取图片的Uri为空 */
    public static final int ERROR_CODE_URI_EMPTY = 2003;

    private static final int REQUEST_CODE_PERMISSION = 1004;

    /**
     * Request codes handed to startActivityForResult and matched again in onPickResult, so the
     * host must pass them through unchanged.
     */
    public static final int REQUEST_CODE_CAMERA = 1003;
    public static final int REQUEST_CODE_ALBUM = 1005;
    public static final int REQUEST_CODE_CROP = 1006;

    /**
     * The dialog keeps a reference to the Builder rather than a copy, so setters called through
     * the CropPicker methods after build() still take effect.
     */
    private Builder builder;
    /**
     * Output file shared by the camera and crop steps. It is created lazily on first need and kept
     * for the life of this instance, so onPickResult can find the photo or the crop result after
     * the external activity returns.
     */
    private File imageFile;

    private SelectPicDialog(Builder builder) {
        super(builder.activity, R.style.simple_dialog);
        this.builder = builder;
    }

    /**
     * The file name is selectpic_ plus the current time in milliseconds, with a .jpg extension. A
     * createNewFile failure is only logged, so callers detect it by checking exists() and then
     * report ERROR_CODE_CREATE_IMAGE_FILE.
     */
    private void createImageFile() {
        String fileName = "selectpic_" + System.currentTimeMillis()  + ".jpg";
        imageFile = new File(StoragePaths.getDirPath(3), fileName);
        try {
            imageFile.createNewFile();
        } catch (IOException e) {
            Logger.error(TAG, "createImageFile: " + e.getMessage());
        }
    }

    /**
     * Starts UCrop with originUri as the source and imageFile as the output, limited to the
     * Builder's aspect ratio and maximum size (1:1 and 600 by 600 unless changed). The cropped
     * image is reported later by onPickResult under REQUEST_CODE_CROP. Without an Activity the
     * callback gets ERROR_CODE_ACTIVITY_EMPTY, and if the file cannot be created it gets
     * ERROR_CODE_CREATE_IMAGE_FILE.
     */
    private void cropImage(Uri originUri) {
        if (builder.activity == null) {
            if (builder.callback != null) {
                builder.callback.onError(ERROR_CODE_ACTIVITY_EMPTY);
            }
            return;
        }
        if (imageFile == null) {
            createImageFile();
        }
        // The null check above reuses an existing file. This existence check catches a
        // createNewFile failure, which itself only logs.
        if (!imageFile.exists()) {
            if (builder.callback != null) {
                builder.callback.onError(ERROR_CODE_CREATE_IMAGE_FILE);
            }
            return;
        }
        UCrop.Options options = new UCrop.Options();
        options.withAspectRatio(builder.aspectX, builder.aspectY);
        options.withMaxResultSize(builder.maxWidth, builder.maxHeight);
        // No bottom controls; the toolbar and the status bar take the theme colour.
        options.setHideBottomControls(true);

        options.setToolbarColor(App.getContext().getResources().getColor(R.color.theme_color));
        options.setStatusBarColor(App.getContext().getResources().getColor(R.color.theme_color));
        // UCrop takes one gesture setting per tab (scale, rotate, aspect ratio), and all three get
        // the same value here.
        options.setAllowedGestures(3, 3, 3);


        UCrop uCrop = UCrop.of(originUri, Uri.fromFile(imageFile))
                        .withOptions(options);
        // The fragment overload delivers the result to the fragment's onActivityResult; without a
        // fragment it goes to the activity.
        if (builder.fragment != null) {
            uCrop.start(builder.activity, builder.fragment, REQUEST_CODE_CROP);
        } else {
            uCrop.start(builder.activity, REQUEST_CODE_CROP);
        }
    }

    /**
     * Reads the fragment's activity at call time instead of the one captured when the Builder was
     * created. Permission checks and the confirm dialogs use this method.
     */
    private Activity getActivity() {
        if (builder.fragment != null) {
            return builder.fragment.getActivity();
        }
        return builder.activity;
    }

    /**
     * Only the first item is used, since the picker is opened with a maximum of one. With crop on,
     * the image goes to UCrop and the final result comes later through onPickResult. With crop
     * off, the callback gets a file Uri and the raw path. An empty list reports
     * ERROR_CODE_URI_EMPTY.
     */
    private void handleLocalResult(boolean isOriginal, List<LocalMedia> medias) {
        if (medias.size() > 0) {
            String imgPath = medias.get(0).getPath();
            if (builder.crop) {
                cropImage(Uri.fromFile(new File(imgPath)));
            } else {
                if (builder.callback != null) {
                    Uri uri = Uri.fromFile(new File(imgPath));
                    builder.callback.onResult(uri, imgPath);
                }

            }
        } else {
            if (builder.callback != null) {
                builder.callback.onError(ERROR_CODE_URI_EMPTY);
            }
        }
    }

    /** 拍照 */
    private void onTakePhotoClick(View view) {
        // If camera permission is already held, this opens the camera and closes the chooser.
        // Otherwise a ConfirmDialog explains why the permission is needed, and the system request
        // is made only after the user confirms it. On grant, the camera opens and the chooser
        // closes. A permanent denial shows a rationale, and an ordinary denial leaves the chooser
        // open.
        if (PermissionUtils2.hasPermissions(getActivity(), Manifest.permission.CAMERA)) {
            openCamera();
            super.dismiss();
        } else {
            ConfirmDialog dialog = new ConfirmDialog(getActivity(), false);
            dialog.show();
            dialog.showCameraPermission();
            dialog.setListener(new ConfirmDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    PermissionUtils2.requestCameraPermission(new PermissionUtils2.PermissionListener() {
                        @Override
                        public void onDenied(List<String> deniedPermissions, boolean alwaysDenied) {
                            if (alwaysDenied) {
                                PermissionUtils2.showPermissionRationale(getActivity());
                            }
                        }

                        @Override
                        public void onGranted(List<String> grantedPermissions, boolean allGranted) {
                            openCamera();

                            dismiss();
                        }
                    });
                }
            });
        }

    }

    /** 从相册选取 */
    private void onAlbumClick(View view) {
        // Follows the same flow as the camera button but for storage permissions. Here a permanent
        // denial leads to the permission settings screen instead of a rationale.
        if (PermissionUtils2.hasStoragePermissionsGranted()) {
            openAlbum();
            super.dismiss();
        } else {
            ConfirmDialog dialog = new ConfirmDialog(getActivity(), false);
            dialog.show();
            dialog.setStorageDesc(getActivity().getResources().getString(R.string.permission_storage_desc));
            dialog.setListener(new ConfirmDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    PermissionUtils2.requestStoragePermissions(new PermissionUtils2.PermissionListener() {
                        @Override
                        public void onDenied(List<String> deniedPermissions, boolean alwaysDenied) {
                            if (alwaysDenied) {
                                PermissionUtils2.showPermissionSettings(getActivity());
                            }
                        }

                        @Override
                        public void onGranted(List<String> grantedPermissions, boolean allGranted) {
                            openAlbum();

                            dismiss();
                        }
                    });
                }
            });
        }

    }

    /** 取消 */
    private void onCancelClick(View view) {
        // Closes without calling the callback, so a cancel reports neither a result nor an error.
        super.dismiss();
    }

    /**
     * Queries the MediaStore DATA column for the Uri to get a file system path. Any exception (a
     * failing query, a null cursor, a missing column or an empty result) is logged, and the Uri's
     * own path is returned instead; for a file Uri that is the file's path.
     */
    private String parseFilePath(Context context, @NonNull Uri uri) {
        try {
            String[] pojo = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, pojo, null, null, null);
            cursor.moveToFirst();
            String filePath = cursor.getString(cursor.getColumnIndex(pojo[0]));
            cursor.close();
            return filePath;
        } catch (Exception e) {
            Logger.error(TAG, "parseFilePath: " + e.getMessage());
        }
        return uri.getPath();
    }

    /** 打开相册 */
    private void openAlbum() {
        if (builder.activity == null) {
            if (builder.callback != null) {
                builder.callback.onError(ERROR_CODE_ACTIVITY_EMPTY);
            }
            return;
        }
        // The in-app picker returns through its listener to handleLocalResult, not through
        // onActivityResult, and picks at most one item.
        if (builder.useLocalPicker) {
            LocalPickConfig config = new LocalPickConfig.Builder()
                    .setThemeColor((getContext()).getResources().getColor(R.color.theme_color))
                    .setMaxCount(1)
                    .setMediaMode(2)
                    .setWaterMarkMode(1)
                    .setOnPickListener((isOriginal, medias) -> {
                        handleLocalResult(isOriginal, medias);
                    })
                    .build();
            LocalComponent.Ins.service().openPicker(getActivity(), config);
            return;
        }
        // Falls back to the system gallery using ACTION_PICK over external images. It starts only
        // if some app can handle the intent; otherwise, or if starting throws, a toast is shown
        // and no callback is made.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (builder.activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            try {
                if (builder.fragment != null) {
                    builder.fragment.startActivityForResult(intent, REQUEST_CODE_ALBUM);
                } else {
                    builder.activity.startActivityForResult(intent, REQUEST_CODE_ALBUM);
                }
            } catch (Exception e) {
                CustomToast.show("打开图库失败！");
            }
        } else {
            CustomToast.show("打开图库失败！");
        }
    }

    /** 打开相机 */
    private void openCamera() {
        // Prepares imageFile before launching so the camera app has a place to write the full-size
        // photo, passed through EXTRA_OUTPUT.
        if (builder.activity == null) {
            if (builder.callback != null) {
                builder.callback.onError(ERROR_CODE_ACTIVITY_EMPTY);
            }
            return;
        }
        if (imageFile == null) {
            createImageFile();
        }

        if (!imageFile.exists()) {
            if (builder.callback != null) {
                builder.callback.onError(ERROR_CODE_CREATE_IMAGE_FILE);
            }
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        // From Android N on, passing a file Uri to another app throws FileUriExposedException. The
        // file is therefore shared through FileProvider under the package name plus
        // ".fileprovider", which must match a provider declared for the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(getContext(), App.pkgName + ".fileprovider", imageFile);
        } else {
            uri = Uri.fromFile(imageFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The camera starts only if some app resolves the capture intent; otherwise a toast is
        // shown and no callback is made.
        if (builder.activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            if (builder.fragment != null) {
                builder.fragment.startActivityForResult(intent, REQUEST_CODE_CAMERA);
            } else {
                builder.activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
            }
        } else {
            CustomToast.show("打开相机失败！");
        }

    }

    @Override
    public void setAspectRatio(int aspectX, int aspectY) {
        builder.setAspectRatio(aspectX, aspectY);
    }

    /**
     * The callback is wrapped in a ResultListener that checks for null on each call. A null
     * callback therefore drops results silently while builder.callback itself stays non-null.
     */
    @Override
    public void setResultCallback(ResultCallback callback) {
        builder.setResultListener(new ResultListener() {
            @Override
            public void onError(int errorCode) {
                if(callback!=null) callback.onError(errorCode);
            }

            @Override
            public void onResult(Uri uri, String filePath) {
                if(callback!=null) callback.onResult(uri, filePath);
            }
        });
    }

    @Override
    public void setLocalPicker(boolean useLocalPicker) {
        builder.setLocalPicker(useLocalPicker);
    }

    @Override
    public void setMaxSize(int maxWidth, int maxHeight) {
        builder.setMaxSize(maxWidth, maxHeight);
    }

    /**
     * Must be called from the host's onActivityResult. Any result other than RESULT_OK, including
     * a user cancel, returns with no callback, and unknown request codes are ignored. A camera
     * result is read from imageFile, an album result from the returned Uri, and a crop result from
     * imageFile, where UCrop wrote its output.
     */
    public void onPickResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        Uri uri = null;
        switch (requestCode){
            case REQUEST_CODE_CAMERA:
                // imageFile is null here when this instance did not launch the camera, for example
                // when a different dialog instance receives the result.
                if (imageFile == null) {
                    if (builder.callback != null) {
                        builder.callback.onError(ERROR_CODE_CREATE_IMAGE_FILE);
                    }
                    return;
                }
                if (builder.crop) {
                    cropImage(Uri.fromFile(imageFile));
                } else if (builder.callback != null) {
                    uri = Uri.fromFile(imageFile);
                    String imgPath = parseFilePath(builder.activity, uri);
                    builder.callback.onResult(uri, imgPath);
                }
                break;
            case REQUEST_CODE_ALBUM:
                // Both branches leave uri as data.getData(), or null when no intent came back.
                if (data == null || data.getData() == null) {
                    uri = data == null ? null : data.getData();
                } else {
                    uri = data.getData();
                }
                if (uri == null) {
                    if (builder.callback != null) {
                        builder.callback.onError(ERROR_CODE_URI_EMPTY);
                    }
                    return;
                }
                if (builder.crop) {
                    cropImage(uri);
                } else if (builder.callback != null) {
                    String imgPath = parseFilePath(builder.activity, uri);
                    builder.callback.onResult(uri, imgPath);
                }
                break;
            case REQUEST_CODE_CROP:
                // With no callback set, the crop result is dropped.
                if (builder.callback != null) {
                    if (imageFile == null) {
                        builder.callback.onError(ERROR_CODE_CREATE_IMAGE_FILE);
                        return;
                    } else {
                        uri = Uri.fromFile(imageFile);
                    }
                    String imgPath = parseFilePath(builder.activity, uri);
                    builder.callback.onResult(uri, imgPath);
                }
                break;
        }
    }

    @Override
    public void show() {
        // Without an Activity the dialog is never shown and ERROR_CODE_ACTIVITY_EMPTY is reported
        // instead. This happens when the Builder was made from a fragment that was not yet
        // attached.
        if (builder == null) {
            return;
        }
        if (builder.activity == null) {
            if (builder.callback != null) {
                builder.callback.onError(ERROR_CODE_ACTIVITY_EMPTY);
            }
            return;
        }

        View _view = View.inflate(builder.activity, R.layout.dialog_selectpic_layout, null);
        _view.findViewById(R.id.take_photos_tv).setOnClickListener(v -> {
            onTakePhotoClick(v);
        });
        _view.findViewById(R.id.album_choose_tv).setOnClickListener(v -> {
            onAlbumClick(v);
        });
        // A click on the root view, outside the two option views, cancels just like touching
        // outside the dialog.
        _view.setOnClickListener(v -> {
            onCancelClick(v);
        });

        super.setContentView(_view);
        super.setCancelable(true);
        super.setCanceledOnTouchOutside(true);
        super.show();
    }

    /**
     * Collects the settings and the result listener. Because the dialog keeps this object, later
     * changes made through it also affect an already built dialog.
     */
    public static class Builder {
        private Activity activity;
        private Fragment fragment;

        private int aspectX;
        private int aspectY;

        private int maxWidth;
        private int maxHeight;

        /** 是否裁剪图片 */
        private boolean crop;

        /** 是否使用第三方图库进行相册选取 */
        private boolean useLocalPicker;

        private ResultListener callback;

        public Builder(@NonNull Activity activity) {
            this.activity = activity;
            this.initDefaults();
        }

        public Builder(@NonNull Fragment fragment) {
            this.fragment = fragment;
            // The activity is captured at construction. If the fragment is not attached yet it is
            // null, and show() then fails with ERROR_CODE_ACTIVITY_EMPTY.
            this.activity = fragment.getActivity();
            this.initDefaults();
        }

        /**
         * Defaults are: crop on at a 1:1 ratio, output at most 600 by 600 pixels, and the in-app
         * picker used for the album.
         */
        private void initDefaults() {
            this.crop = true;
            this.aspectX = 1;
            this.aspectY = 1;
            this.maxWidth = 600;
            this.maxHeight = 600;

            this.useLocalPicker = true;
        }

        public SelectPicDialog build() {
            return new SelectPicDialog(this);
        }

        public Builder setAspectRatio(int aspectX, int aspectY) {
            this.aspectX = aspectX;
            this.aspectY = aspectY;
            return this;
        }

        public Builder setCrop(boolean crop) {
            this.crop = crop;
            return this;
        }

        public Builder setResultListener(ResultListener callback) {
            this.callback = callback;
            return this;
        }

        public Builder setMaxSize(int maxWidth, int maxHeight) {
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            return this;
        }

        public Builder setLocalPicker(boolean useLocalPicker) {
            this.useLocalPicker = useLocalPicker;
            return this;
        }

        /**
         * Each call builds a new dialog and does not return it. Camera, gallery and crop results
         * are handled by onPickResult on that instance, so the host needs the dialog from build()
         * to forward them.
         */
        public void show() {
            build().show();
        }
    }

    /**
     * Receives either one of the ERROR_CODE_ constants, or the final image as a Uri with a
     * resolved file path.
     */
    public interface ResultListener {
        void onError(int errorCode);

        void onResult(Uri uri, String filePath);
    }
}
