/*
 * Lets the signed-in user edit their nickname, description, avatar and profile background. It
 * uploads any newly picked images, posts the profile to the server, then updates the local user
 * data. start() stores the UserBean in DataHolder and passes only its key; handleIntent reads it
 * back and closes the screen if it is unusable, and initViews fills the fields from it. Picker
 * callbacks and text watchers record new image paths and set the shared modified flag, which
 * saveUserInfo checks first. saveUserInfo registers a BCSUpload listener, then starts the upload
 * with a report callback that sends the profile; onFinished stores the new values, posts a
 * LoginStateEvent and returns RESULT_OK.
 */
package com.melnodex.oldboy.ui.view.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.common.image.ImageLoader2;
import com.melnodex.common.util.DataHolder;
import com.melnodex.common.util.ImageUtils;
import com.melnodex.common.util.ScreenUtils;
import com.melnodex.componentbase.local.b.LocalMedia;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.bean.BaseResponse;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.LoginStateEvent;
import com.melnodex.oldboy.network.BCSUpload;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.dialog.SelectPicDialog;
import com.melnodex.oldboy.ui.utils.AvatarLoader;
import com.melnodex.oldboy.ui.widget.LoadingDialog;

import com.melnodex.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditUserInfoActivity extends BaseActivity {
    /**
     * Request code that start() passes to startActivityForResult, so the caller can match this
     * screen's result.
     */
    public static final int REQUEST_CODE_EDIT_USERINFO = 1002;
    /**
     * Intent extra key whose value is the int key DataHolder returned for the UserBean, not the
     * bean itself.
     */
    private final static String KEY_USER_DATA = "key_user_data_identify";
    private ImageView headIv, topBgIv;
    private EditText nicknameEt;
    private EditText despEt;
    /**
     * Set by picker results and by any text change in either field. When it is false, saveUserInfo
     * only goes back and skips the upload and profile post.
     */
    private boolean modified;
    private UserBean userBean;
    private ProgressDialog progressDialog;
    /**
     * Local file paths chosen in the pickers; null means the image was not changed. saveUserInfo
     * uploads only the non-null ones, and handleIntent resets both to null.
     */
    private String bgPath, iconPath;
    /**
     * Holds the picker opened most recently, so onActivityResult can forward the picked result to
     * it and onDestroy can dismiss it.
     */
    private SelectPicDialog pickerDialog;

    protected boolean isTranslucent() {
        return false;
    }//boolean isTranslucent()

    private void showBgPicker() {
        // Background picker with a 6:5 crop, capped at 1080x900. A result only stores the path and
        // shows a preview; nothing is uploaded until save.
        pickerDialog = new SelectPicDialog.Builder(this).setAspectRatio(6, 5).setMaxSize(1080, 900).setResultListener(new SelectPicDialog.ResultListener() {
            @Override
            public void onError(int error) {

            }

            @Override
            public void onResult(Uri uri, String path) {
                bgPath = path;
                modified = true;
                if (null != topBgIv && !TextUtils.isEmpty(path)) {
                    ImageLoader2.load(EditUserInfoActivity.this, path, topBgIv, ImageLoader2.ImageOptions.create().setCorner(8, 1).setSize(100, 100));
                }
            }
        }).build();
        pickerDialog.show();
    }

    private void showIconPicker() {
        // Avatar picker with a square crop, capped at 300x300. The preview uses the returned Uri,
        // while the path is kept for upload.
        pickerDialog = new SelectPicDialog.Builder(this).setAspectRatio(1, 1).setMaxSize(300, 300).setResultListener(new SelectPicDialog.ResultListener() {
            @Override
            public void onError(int error) {

            }

            @Override
            public void onResult(Uri uri, String path) {
                iconPath = path;
                modified = true;
                if (null != headIv) {
                    headIv.setImageURI(uri);
                }
            }
        }).build();
        pickerDialog.show();
    }

    private void dismissProgress() {
        // Checked first so it can be called from the error, finish and destroy paths even when no
        // dialog was ever created or shown.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void goBack() {
        onBackPressed();
    }

    private void onIconClick(View v) {
        showIconPicker();
    }

    private void onBgClick(View v) {
        showBgPicker();
    }

    /**
     * Does nothing once the activity is finishing. Codes 1000, 1001 and 1002 replace errMsg with
     * fixed save-failed texts for a missing file, an upload failure and a network error. Any other
     * code shows errMsg, or a generic save-failed text if errMsg is null. For example,
     * onError(1001, "timeout") shows the upload-failure text, not "timeout".
     */
    private void showSaveError(int error, String errMsg) {
        if (isFinishing()) {
            return;
        }

        dismissProgress();

        String msg = errMsg;
        switch (error) {
            case 1000:
                msg = "保存失败！文件未找到";
                break;

            case 1001:
                msg = "保存失败！上传文件失败";
                break;

            case 1002:
                msg = "保存失败！网络错误";
                break;

            default:
                break;
        }// switch

        CustomToast.showError(msg == null ? "保存失败" : msg);

    }// showSaveError

    private void onSaveClick(View v) {
        saveUserInfo();
    }//onSaveClick

    private void onBackClick(View v) {
        goBack();
    }//onBackClick

    private void saveUserInfo() {
        // With no edits, the screen closes without contacting the server. An empty nickname shows
        // a tip and stays on the screen before any progress dialog appears.
        if (!modified) {
            goBack();
            return;
        }

        final String name = nicknameEt.getText().toString();
        if (TextUtils.isEmpty(name)) {
            CustomToast.showTip("请输入昵称！");
            return;
        }

        showProgress();

        final String desc = despEt.getText().toString();
        // Upload list: the avatar first, then the background, each wrapped in an ImageItem with
        // the width and height measured from the file.
        List<LocalMedia> files = new ArrayList<>();
        if (null != iconPath) {
            final int[] wh = ImageUtils.getImageSize(iconPath, -1);
            files.add(new ImageItem(0, "", iconPath, null, wh[0], wh[1], 0));
        }
        if (null != bgPath) {
            final int[] wh = ImageUtils.getImageSize(bgPath, -1);
            files.add(new ImageItem(0, "", bgPath, null, wh[0], wh[1], 0));
        }

        // Both URLs are built up front from the local paths, so the same values go into the
        // profile JSON and into USER_DATA after success. onFinished writes only the non-empty
        // ones.
        final String iconUrl = BCSUpload.buildUploadUrl(null, iconPath, false), bgUrl = BCSUpload.buildUploadUrl(null, bgPath, false);


        // The listener is set on the shared BCSUpload instance before upload() is called, so the
        // start and progress events update this screen's dialog.
        BCSUpload.getInstance().setUploadListener(new BCSUpload.UploadListener() {
            @Override
            public void onStart() {
                if (null != progressDialog) {
                    progressDialog.setMessage("正在上传...");
                }
            }

            @Override
            public void onProgress(long uploaded, long targetSize) {
                if (null != progressDialog) {
                    // Integer percent, e.g. 512000 of 2048000 bytes gives 512000*100/2048000 = 25,
                    // shown as upload (25%).
                    long percent = uploaded * 100 / targetSize;
                    progressDialog.setMessage("正在上传("
                            + percent + "%)" + "...");
                }
            }

            @Override
            public void onError(int error, Object data) {
                // Null data becomes an empty string before it reaches showSaveError.
                String errMsg = null == data ? "" : data.toString();
                showSaveError(error, errMsg);
            }

            @Override
            public void onItemDone(int uploaded, int targetSize) {

            }

            @Override
            public void onFinished() {
                if (isFinishing()) {
                    return;
                }

                dismissProgress();
                CustomToast.showTip("保存成功！");

                //update database
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_EDIT_USER_SAVE_OK");
                if (!StringUtils.isEmpty(name)) {
                    UserManager.USER_DATA.setName(name);
                }
                if (!StringUtils.isEmpty(iconUrl)) {
                    UserManager.USER_DATA.setIcon(iconUrl);
                }
                if (!StringUtils.isEmpty(bgUrl)) {
                    UserManager.USER_DATA.setBg(bgUrl);
                }
                if (!StringUtils.isEmpty(desc)) {
                    UserManager.USER_DATA.setDesp(desc);
                }
                // Persists the updated user data. The event then tells listeners the user data
                // changed, and RESULT_OK lets the caller react before the screen closes.
                UserManager.getInstance().saveUserData(UserManager.USER_DATA);

                EventBus.post(new LoginStateEvent(false));
                setResult(RESULT_OK);
                goBack();
            }//finished
        });

        // After the upload, the report callback's send() posts the profile with the prebuilt URLs,
        // name and description. It returns a ReportResult built from the outcome the listeners
        // recorded.
        BCSUpload.getInstance().upload(files, new BCSUpload.ReportCallback() {
            @Override
            public BCSUpload.ReportResult send(JSONObject data) {
                final JSONObject mainObject = new JSONObject();
                try {
                    mainObject.put("u_icon", iconUrl);
                    mainObject.put("u_bg", bgUrl);
                    mainObject.put("u_name", name);
                    mainObject.put("u_desp", desc);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // One-element arrays let the anonymous listeners write the outcome back into
                // send(), which reads them after the post call returns. They default to failure
                // with no message.
                final boolean[] netOk = {false};
                final String[] msg = new String[1];
                DuoHttpRequestFactory.newStringRequest().syncJsonPostEncrypt(NetworkApi.setUserProfile(), mainObject, new NetworkListeners.RemoteListener<String>() {
                    @Override
                    public void onRemoteStart() {
                    }

                    @Override
                    public void onRemoteResult(String result) {
                        LoadingDialog.dismissLoading();

                        BaseResponse data = null;
                        try {
                            data = JSON.parseObject(result, BaseResponse.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A response that does not parse counts as failure with an edit-failed
                        // message. Otherwise the success flag comes from BaseResponse, and the
                        // server message is kept only on failure.
                        if (null == data) {
                            netOk[0] = false;
                            msg[0] = "编辑失败";
                        } else {
                            netOk[0] = data.isSuccess();
                            if (!data.isSuccess()) {
                                msg[0] = data.getMsg();
                            }
                        }
                    }
                }, new NetworkListeners.ErrorListener() {
                    @Override
                    public void onError(HttpError error) {
                        // A connection error also counts as failure, with a server-connection
                        // message.
                        netOk[0] = false;
                        msg[0] = "服务器连接失败";
                    }
                });

                return new BCSUpload.ReportResult(netOk[0], msg[0]);
            }
        });
    }//saveUserInfo


    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_user_info;
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        // A missing extra makes the lookup use key -1. The bean is rejected if it is null, or if
        // it has both suid <= 0 and an empty token. A bean with suid 0 and a token passes.
        userBean = (UserBean) DataHolder.get(getIntent().getIntExtra(KEY_USER_DATA, -1));
        if (null == userBean || (userBean.getSuid() <= 0 && TextUtils.isEmpty(userBean.getUtoken()))) {
            goBack();
            CustomToast.showError("获取用户信息失败！");
            return;
        }

        // Resets per-session state so this intent starts with no pending images and counts as
        // unmodified.
        bgPath = null;
        iconPath = null;
        modified = false;
    }

    private void showProgress() {
        // Created once and reused across saves. It cannot be cancelled by the back key or an
        // outside touch while an upload runs.
        if (null == progressDialog) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在上传...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        nicknameEt = findViewById(R.id.nickname_et);
        despEt = findViewById(R.id.desp_et);
        headIv = (ImageView) findViewById(R.id.change_user_head_iv);
        topBgIv = findViewById(R.id.top_bg_iv);

        View toolbarView = findViewById(R.id.toolbar_view);
        // The window draws under the status bar (see beforeContentView), so the toolbar is pushed
        // down by the status bar height. It falls back to 50dp when that height is not positive.
        ViewGroup.LayoutParams lp = toolbarView.getLayoutParams();
        if(lp instanceof ViewGroup.MarginLayoutParams){
            int  statusBarHeigh =  ScreenUtils.getStatusBarHeight();
            statusBarHeigh = statusBarHeigh > 0 ? ScreenUtils.getStatusBarHeight() : DensityUtils2.dp2px(this, 50.0F);
            int marginTop =  statusBarHeigh;
            ((ViewGroup.MarginLayoutParams) lp).topMargin= marginTop;
            toolbarView.setLayoutParams(lp);
        }

        // Without a user bean, initViews stops here, so the fields stay empty and no click
        // listeners are attached.
        if (null == userBean) {
            return;
        }

        // Fields are filled before the text watchers are added below, so loading the current
        // values does not set modified.
        nicknameEt.setText(userBean.getName());
        nicknameEt.setSelection(nicknameEt.length());
        despEt.setText(userBean.getDesp());
        // Background shows the user's image or a default drawable. The avatar prefers the icon and
        // falls back to picurl.
        if (!TextUtils.isEmpty(userBean.getBg())) {
            ImageLoader2.load(this, userBean.getBg(), topBgIv, ImageLoader2.ImageOptions.create().setCorner(8, 2).setSize(500, 500));
        } else {
            topBgIv.setImageResource(R.drawable.icon_user_detail_default_bg);
        }
        if (!StringUtils.isEmpty(userBean.getIcon())) {
            AvatarLoader.load(userBean.getIcon(), headIv);
        } else {
            AvatarLoader.load(userBean.getPicurl(), headIv);
        }

        // watch text changed always
        nicknameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                modified = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        despEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                modified = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Buttons route to the avatar picker, background picker, save and back handlers.
        findViewById(R.id.change_user_head_fl).setOnClickListener(v -> onIconClick(v));
        findViewById(R.id.change_bg_tv).setOnClickListener(v -> onBgClick(v));
        findViewById(R.id.save_tv).setOnClickListener(v -> onSaveClick(v));
        findViewById(R.id.title_back_iv).setOnClickListener(v -> onBackClick(v));

    }//initView

    @Override
    protected void beforeContentView() {
        super.beforeContentView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    protected void initListeners() {

    }//initListeners

    /**
     * The bean goes through DataHolder and only its key goes in the Intent. A shared-element
     * transition is used only when toolbarPair is non-null; otherwise no options bundle is passed.
     */
    public static void start(Activity ct, UserBean data, Pair toolbarPair) {
        Intent it = new Intent(ct, EditUserInfoActivity.class);
        it.putExtra(KEY_USER_DATA, DataHolder.put(data));
        ActivityOptionsCompat compat = null;
        if (toolbarPair != null) {
            compat = ActivityOptionsCompat.makeSceneTransitionAnimation(ct, toolbarPair);
        }
        ct.startActivityForResult(it, REQUEST_CODE_EDIT_USERINFO, compat != null ? compat.toBundle() : null);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to the picker opened most recently, if any.
        if (null != pickerDialog) {
            pickerDialog.onPickResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any open picker and the progress dialog, then releases the shared uploader before
        // the base teardown.
        if (null != pickerDialog && pickerDialog.isShowing()) {
            pickerDialog.dismiss();
        }

        dismissProgress();
        progressDialog = null;

        BCSUpload.getInstance().release();

        super.onDestroy();
    }

    /**
     * LocalMedia wrapper for a local image file used in the upload list. getType returns 2, and
     * the setters do nothing, so values are fixed at construction. The thumb, path and origin path
     * are all the same file path.
     */
    public static class ImageItem implements LocalMedia {
        private int height;
        private int width;
        private long size;
        private long id;
        private String name;
        private String path;
        private String from;

        public ImageItem(int id, String name, String dataPath, String from, int width, int height, long size) {
            super();
            this.id = id;
            this.name = name;
            this.path = dataPath;
            this.width = width;
            this.height = height;
            this.size = size;
            this.from = from;
        }

        @Override
        public int getType() {
            return 2;
        }

        @Override
        public String getThumb() {
            return path;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public void setWidth(int w) {

        }

        @Override
        public void setHeight(int h) {

        }


        @Override
        public String getPath() {
            return path;
        }

        @Override
        public void setPath(String path) {

        }

        @Override
        public long getSize() {
            return size;
        }

        @Override
        public long getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public long getDuration() {
            return 0;
        }

        @Override
        public String getOriginPath() {
            return path;
        }

        @Override
        public String getFrom() {
            return from;
        }

        @Override
        public void setCompressCmd(String cmd) {

        }

        @Override
        public String getCompressCmd() {
            return null;
        }

    }//class
}//class
