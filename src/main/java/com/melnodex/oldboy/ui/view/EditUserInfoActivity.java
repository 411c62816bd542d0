/*
 * Lets a logged-in user change their avatar, profile background and nickname, then save them to
 * the server in one request. The current values are loaded from the global user data into the
 * views, with the name shown only as a hint. Tapping save runs a fixed chain: upload the new
 * avatar if one was picked, then upload the new background if one was picked, then post all three
 * fields. The picker dialog, the local paths and the upload results are fields shared across these
 * steps and the listener objects they hand off to.
 */
package com.melnodex.oldboy.ui.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.media.picker.ImagePickerDialog;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.BCSUpload;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.common.util.ActivityUtils;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.ui.widget.LoadingDialog;
import com.melnodex.common.util.ToastUtils;
import com.melnodex.ui.widget.CircleImageView;
import com.melnodex.common.util.StringUtils;

import java.util.HashMap;

/**
 * 编辑用户信息页
 */


public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener {

    final static String TAG = "EditUserInfoActivity";

    private FrameLayout changeHeadLayout;
    private EditText nicknameEdit;
    ImageView topBgView;
    CircleImageView headImage;
    private RelativeLayout headerLayout;
    /**
     * An empty path means no new image was chosen; the save check and both upload steps test these
     * with StringUtils.isEmpty to decide whether to upload.
     */
    String localIconPath = "";
    String localBgPath = "";
    /**
     * Hold what uploadFile returns and are sent as u_icon and u_bg; if an image was not uploaded,
     * its field stays empty and is posted empty.
     */
    String uploadedIconUrl = "";
    String uploadedBgUrl = "";

    private ImageView leftButton;
    private TextView saveButton;
    private TextView changeBgText;

    /**
     * One field serves both pickers: each open replaces it, and onActivityResult forwards results
     * to whichever picker was built last.
     */
    private ImagePickerDialog dialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_user_info;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ActivityUtils.setupWindow(this);
        headerLayout = findViewById(R.id.header_layout);

        topBgView = findViewById(R.id.top_bg_iv);
        changeHeadLayout = findViewById(R.id.change_user_head_fl);
        changeHeadLayout.setOnClickListener(this);

        headImage = findViewById(R.id.change_user_head_iv);
        nicknameEdit = findViewById(R.id.nickname_et);

        leftButton = findViewById(R.id.iv_left_btn);
        leftButton.setOnClickListener(this);
        saveButton = findViewById(R.id.tv_right_btn);
        saveButton.setOnClickListener(this);

        changeBgText = findViewById(R.id.change_bg_tv);
        changeBgText.setOnClickListener(this);

        loadUserInfo();
    }

    /**
     * The avatar prefers getIcon and falls back to getPicurl when it is empty. The name goes in as
     * a hint, not text, so an untouched field reads as empty on save.
     */
    private void loadUserInfo() {
        UserBean user = UserManager.USER_DATA;
        ImageLoader2.load(this, user.getBg(), topBgView, R.drawable.ic_user_detail_default_bg);
        if (!StringUtils.isEmpty(user.getIcon())) {
            ImageLoader2.load(user.getIcon(), headImage);
        } else {
            ImageLoader2.load(user.getPicurl(), headImage);
        }
        nicknameEdit.setHint(user.getName());
    }

    /**
     * Last step of the save chain. The trimmed nickname is read again here, so an empty name is
     * posted as an empty string when only images changed.
     */
    final void submitProfile() {

        String nickName = nicknameEdit.getText().toString().trim();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("u_icon", uploadedIconUrl);
        params.put("u_bg", uploadedBgUrl);
        params.put("u_name", nickName);

        DuoHttpRequestFactory.getInstance().asyncJsonPost(NetworkApi.getUserInfoUpdateUrl(), params, new SubmitSuccessListener(this, nickName), new SubmitErrorListener(this));
    }


    @Override
    protected void beforeContentView() {
        super.beforeContentView();
        // Without a login there is no user data for loadUserInfo to show, so the page shows a
        // toast and closes.
        if (!UserManager.getInstance().isLogin()) {
            ToastUtils.show("获取用户信息失败！");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null until a picker has been opened at least once.
        if (dialog != null) {
            dialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_left_btn) {
            finish();
        } else if (v.getId() == R.id.tv_right_btn) {
            String nickName = nicknameEdit.getText().toString().trim();
            // For example, a nickname of only spaces trims to empty, and with no image picked the
            // save is refused with a "not modified" toast.
            if (StringUtils.isEmpty(localIconPath) && StringUtils.isEmpty(localBgPath) && StringUtils.isEmpty(nickName)) {
                ToastUtils.showMessage("你还未修改资料");
            } else {
                // Starts the chain: avatar upload, then background upload, then submitProfile.
                // Each upload is skipped when its path is empty.
                uploadIconThenSubmit();
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_EDIT_USER_SAVE");
            }
        } else if (v.getId() == R.id.change_user_head_fl) {
            // Ignores the tap while a picker is showing, so a second dialog cannot replace the one
            // in the field.
            if (dialog != null && dialog.isShowing()) {
                return;
            }
            openHeadPicker();
            AnalyticsManager.Ins_Analytics.sendEvent("EVENT_CHANGE_USER_PIC");
        } else if (v.getId() == R.id.change_bg_tv) {
            if (dialog != null && dialog.isShowing()) {
                return;
            }
            openBgPicker();
            AnalyticsManager.Ins_Analytics.sendEvent("EVENT_CHANGE_USER_BG");
        }
    }

    private void openBgPicker() {
        // The background is cropped to 6:5, and the 1080 by 900 cap keeps that same ratio.
        dialog = new ImagePickerDialog.ImagePickerDialogBuilder(this).setAspectRatio(6, 5).setMaxSize(1080, 900).setCropEnabled(true).setCallback(new BgPickedListener(this)).build();
        dialog.show();
    }

    private void openHeadPicker() {
        // The avatar is cropped square and capped at 300 by 300.
        dialog = new ImagePickerDialog.ImagePickerDialogBuilder(this).setAspectRatio(1, 1).setMaxSize(300, 300).setCropEnabled(true).setCallback(new HeadPickedListener(this)).build();
        dialog.show();
    }

    final void uploadBgThenSubmit() {
        //如果没有发生变化，就不用上传了
        if (StringUtils.isEmpty(localBgPath)) {
            submitProfile();
        } else {
            // The listener is set before uploadFile because the same BCSUpload instance also
            // serves the avatar upload.
            BCSUpload.getInstance().setListener(new UploadBgListener(this));
            uploadedBgUrl = BCSUpload.getInstance().uploadFile(localBgPath);
        }

    }

    private void uploadIconThenSubmit() {
        // Shown once for the whole chain; showErrorToast or onDestroy dismisses it.
        LoadingDialog.show(this, false);
        //如果没有发生变化，就不用上传了
        if (StringUtils.isEmpty(localIconPath)) {
            uploadBgThenSubmit();
        } else {
            BCSUpload.getInstance().setListener(new UploadIconListener(this));
            uploadedIconUrl = BCSUpload.getInstance().uploadFile(localIconPath);
        }

    }

    @Override
    protected void onDestroy() {
        LoadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsManager.Ins_Analytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsManager.Ins_Analytics.onResume(this);
    }

    final void showErrorToast(int err) {
        // Once finishing, it neither dismisses nor toasts; onDestroy still dismisses the loading
        // dialog.
        if (this.isFinishing()) {
            return;
        }
        LoadingDialog.dismiss();

        String msg = "";
        // 1000 is file not found, 1001 is upload failed, 1002 is network error and 1003 is server
        // connection failure; any other code gets the generic save-failed text.
        switch (err) {
            case 1000:
                msg = "保存失败！文件未找到";
                break;
            case 1001:
                msg = "保存失败！上传文件失败";
                break;
            case 1002:
                msg = "保存失败！网络错误";
                break;
            case 1003:
                msg = "保存失败！服务器连接失败";
                break;
            default:
                msg = "保存失败";
                break;
        }
        ToastUtils.show(msg);
    }
}
