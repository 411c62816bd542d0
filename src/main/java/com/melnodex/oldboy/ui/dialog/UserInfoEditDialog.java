/*
 * Lets a logged-in user change a nickname and pick an avatar. The avatar is either one of four
 * default images or a local photo that is uploaded and then added to the list. onCreateView calls
 * initView, which finds the views, before initData, which checks login, wires the nickname editor
 * and builds the avatar list. Picking a photo goes through openImagePicker, then onImagesPicked,
 * then uploadAvatar, with a progress dialog shown during the upload. Nothing is saved while the
 * dialog is open: onDismiss sends the selected avatar URL and the typed nickname through
 * uploadUserInfo, then shows FirstLoginSuccessDialog.
 */
package com.melnodex.oldboy.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.common.util.ImageUtils;
import com.melnodex.common.util.ScreenUtils;
import com.melnodex.common.util.StringUtils;
import com.melnodex.componentbase.local.LocalComponent;
import com.melnodex.componentbase.local.b.LocalMedia;
import com.melnodex.componentbase.local.b.LocalPickConfig;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.BaseResponse;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.LoginStateEvent;
import com.melnodex.oldboy.network.BCSUpload;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.DefaultHeadIconAdapter;
import com.melnodex.oldboy.ui.view.PortraitVideoPlayActivity;
import com.melnodex.oldboy.ui.view.user.EditUserInfoActivity;
import com.melnodex.oldboy.utils.CommonUtils;
import com.melnodex.oldboy.utils.JsonUtils2;
import com.melnodex.oldboy.utils.PermissionUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoEditDialog extends DialogFragment implements View.OnClickListener {
    private static final String TAG = UserInfoEditDialog.class.getName();
    /**
     * Read from the "open_detail" argument in initData.
     */
    private boolean openDetail = false;
    private View rootView;
    private EditText nickNameView;
    private RecyclerView headList;
    /**
     * Holds the avatar URLs, and the adapter is built over this same list. onDismiss indexes it
     * with the adapter's selected position, so the two must stay in step.
     */
    private ArrayList<String> headIconUrls;
    private DefaultHeadIconAdapter headIconAdapter;

    /**
     * Created lazily by showProgress and reused for every later upload.
     */
    private ProgressDialog progressDialog;

    public static UserInfoEditDialog newInstance(boolean openDetail) {
        UserInfoEditDialog dialog = new UserInfoEditDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("open_detail", openDetail);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Shows the avatars in a horizontal RecyclerView. Child clicks are routed by view id:
     * R.id.iv_add always starts the picking flow, and R.id.iv_default_head changes the selection.
     */
    private void initHeadIcons() {
        headIconUrls = new ArrayList<>();
        headIconUrls.add("http://avatar.cdn.example/img/c_head_default_b1.png");
        headIconUrls.add("http://avatar.cdn.example/img/c_head_default_b2.png");
        headIconUrls.add("http://avatar.cdn.example/img/c_head_default_g1.png");
        headIconUrls.add("http://avatar.cdn.example/img/c_head_default_g2.png");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        headList.setLayoutManager(linearLayoutManager);
        headIconAdapter = new DefaultHeadIconAdapter(headIconUrls);
        headList.setAdapter(headIconAdapter);
        headIconAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.iv_add) {
                    AnalyticsManager.Ins_Analytics.sendEvent("event_dialog_add_head_icon");
                    // Without storage permission, a ConfirmDialog is shown first. The picker opens
                    // after the permission request answers, on either onGranted or onDenied.
                    if (PermissionUtils2.hasStoragePermissionsGranted()) {
                        openImagePicker();
                    } else {
                        ConfirmDialog dialog = new ConfirmDialog(getContext(), false);
                        dialog.setListener(new ConfirmDialog.OnSureClickListener() {
                            @Override
                            public void onSureClick() {
                                PermissionUtils2.requestStoragePermissions(new PermissionUtils2.PermissionListener() {
                                    @Override
                                    public void onDenied(List<String> deniedPermissions, boolean alwaysDenied) {
                                        openImagePicker();
                                    }

                                    @Override
                                    public void onGranted(List<String> grantedPermissions, boolean allGranted) {
                                        openImagePicker();
                                    }
                                });
                            }
                        });
                        dialog.show();
                    }
                } else if (view.getId() == R.id.iv_default_head) {
                    // Tapping the last item a second time opens the picker, and any other tap only
                    // selects. With four icons and selectedPosition 3, tapping position 3 opens
                    // the picker. With selectedPosition 1, tapping position 3 just selects it.
                    if (position == headIconUrls.size() - 1 && headIconAdapter.getSelectedPosition() == position) {
                        AnalyticsManager.Ins_Analytics.sendEvent("event_dialog_add_head_icon");
                        openImagePicker();
                    } else {
                        headIconAdapter.setSelectedPosition(position);
                    }
                }
            }
        });
    }

    /**
     * The picker is limited to one item, so only the first path is used. A null or empty result
     * does nothing.
     */
    private void onImagesPicked(boolean select, List<LocalMedia> images) {
        if (CollectionUtils.isEmpty(images)) {
            return;
        }
        uploadAvatar(images.get(0).getPath());
    }

    /**
     * Only non-empty fields are sent. Because the EditText starts empty and shows the current name
     * only as a hint, an untouched nickname leaves the name unchanged. The local user data is
     * updated, saved and announced with LoginStateEvent before the request is sent, so the local
     * change stands even when the server later reports failure.
     */
    private void uploadUserInfo(String icon) {
        JSONObject userProfile = new JSONObject();
        try {
            if (!StringUtils.isEmpty(icon)) {
                userProfile.put("u_icon", icon);
                UserManager.USER_DATA.setIcon(icon);
            }

            String nickName = nickNameView.getText().toString();
            if (!StringUtils.isEmpty(nickName)) {
                userProfile.put("u_name", nickName);
                UserManager.USER_DATA.setName(nickName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UserManager.getInstance().saveUserData(UserManager.USER_DATA);
        EventBus.post(new LoginStateEvent(false));

        DuoHttpRequestFactory.newStringRequest().asyncJsonPostEncrypt(NetworkApi.setUserProfile(), userProfile, new NetworkListeners.RemoteListener<String>() {
            @Override
            public void onRemoteStart() {

            }

            @Override
            public void onRemoteResult(String data) {
                if (data == null) {
                    return;
                }
                Logger.debug(TAG, data);
                BaseResponse response = JsonUtils2.fromJson(data, BaseResponse.class);
                if (null == response) {
                    return;
                } else {
                    // A code of 0 means success. Otherwise the server's message is shown, or a
                    // generic failure text if that message is empty.
                    if (response.getCode() == 0) {
                        CustomToast.show("保存成功");
                    } else if (!StringUtils.isEmpty(response.getMsg())) {
                        CustomToast.show(response.getMsg());
                    } else {
                        CustomToast.show("保存失败");
                    }
                }
            }
        }, error -> CustomToast.show("保存失败"));
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void openImagePicker() {
        // Sizes are in bytes: 20 * 1024 = 20480 minimum and 50 * 1024 * 1024 = 52428800 maximum.
        // With the maximum selection count at 1, the pick listener gets at most one image.
        LocalPickConfig config = new LocalPickConfig.Builder()
                .setThemeColor(getContext().getResources().getColor(R.color.theme_color))
                .setMaxSelectCount(1)
                .setMediaType(2)
                .setMinFileSize(20 * 1024L)
                .setMaxFileSize(50 * 1024L * 1024)
                .setMinDimension(400L)
                .setMaxDimension(800L)
                .setSelectMode(1)
                .setOnPickListener((select, images) -> {
                    onImagesPicked(select, images);
                }).build();
        LocalComponent.Ins.service().pickLocalMedia(getActivity(), config);
    }

    /**
     * The progress dialog cannot be cancelled by back press or outside touch. It closes only
     * through dismissProgress, which is called from onError and onFinished.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("正在上传...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void uploadAvatar(String imgPath) {
        showProgress();
        // The key is computed before the upload starts and captured by onFinished, which appends
        // it to the avatar list as the new avatar URL.
        String key = BCSUpload.buildUploadUrl(null, imgPath, false);
        // The image dimensions are read up front and passed into the single ImageItem given to
        // uploadFiles.
        int[] size = ImageUtils.getImageSize(imgPath, -1);
        List<LocalMedia> images = new ArrayList<>();
        images.add(new EditUserInfoActivity.ImageItem(0, "", imgPath, null, size[0], size[1], 0));
        // The listener is set on the instance that getInstance returns, just before uploadFiles.
        // It replaces any listener set there earlier.
        BCSUpload.getInstance().setListener(new BCSUpload.UploadListener() {
            /**
             * 当前上传出错
             */
            @Override
            public void onError(int errorCode, Object data) {
                CustomToast.show("上传头像失败，错误码 " + errorCode);
                dismissProgress();
            }

            /**
             * 当前上传的进度
             */
            @Override
            public void onProgress(long progress, long total) {
                if (null != progressDialog) {
                    // The result is an integer percent, truncated. For example, 1023 of 2048 bytes
                    // gives 102300 / 2048 = 49.
                    long jd = progress * 100 / total;
                    progressDialog.setMessage("正在上传头像(" + jd + "%)...");
                }
            }

            @Override
            public void onItemDone(int index, int errorcode) {

            }

            /**
             * 整个上传任务结束
             */
            @Override
            public void onFinished() {
                dismissProgress();
                // BCSUpload ends the upload at its first error, so onFinished follows only an
                // upload that succeeded.
                headIconAdapter.addHead(key);
            }

            /**
             * 开始上传
             */
            @Override
            public void onStart() {
                if (null != progressDialog) {
                    progressDialog.setMessage("正在上传头像...");
                }
            }
        });
        BCSUpload.getInstance().uploadFiles(images, new BCSUpload.ReportCallback() {
            @Override
            public BCSUpload.ReportResult send(JSONObject data) {
                // The report callback answers every report with a success result and an empty
                // message.
                return new BCSUpload.ReportResult(true, "");
            }
        });
    }

    protected void initData() {
        // For a logged-out user the dialog dismisses itself and returns before initHeadIcons, so
        // headIconUrls stays null. onDismiss checks for that before indexing it.
        if (UserManager.getInstance().isLoggedIn()) {
        } else {
            dismiss();
            return;
        }
        Bundle bundle = getArguments();
        if (null != bundle) {
            openDetail = bundle.getBoolean("open_detail", false);
        }
        nickNameView.setOnClickListener(this);
        UserBean mUsrBean = UserManager.getInstance().getUserData();
        nickNameView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        nickNameView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                // Done or Enter ends editing: the field becomes non-focusable again and the
                // keyboard is hidden, so the next tap goes back to onClick. Returning true
                // consumes the action.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == KeyEvent.KEYCODE_ENTER) {
                    nickNameView.setFocusable(false);
                    nickNameView.clearFocus();
                    CommonUtils.hideSoftInput(getActivity());
                    return true;
                }

                // Send gets the same clean-up but returns false, so the action is not consumed.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    nickNameView.setFocusable(false);
                    nickNameView.clearFocus();
                    CommonUtils.hideSoftInput(getActivity());
                }
                return false;
            }
        });
        // The current name appears only as a hint, and the text stays empty until the user types.
        nickNameView.setHint(mUsrBean.getName());
        // The field starts non-focusable so that a tap is delivered to onClick, which then turns
        // on focus and the keyboard.
        nickNameView.setFocusable(false);
        nickNameView.clearFocus();
        initHeadIcons();
    }

    protected void initView() {
        AnalyticsManager.Ins_Analytics.sendEvent("event_dialog_change_info_show");
        nickNameView = rootView.findViewById(R.id.tv_nick_name);
        rootView.findViewById(R.id.iv_yes).setOnClickListener(this);
        headList = rootView.findViewById(R.id.rl_default_head);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_yes:
                dismiss();
                break;
            case R.id.tv_nick_name:
                // If the field already has focus, the user is editing, so the tap is ignored
                // rather than re-run.
                if (nickNameView.hasFocus()) {
                    return;
                }
                AnalyticsManager.Ins_Analytics.sendEvent("event_dialog_chage_name");
                nickNameView.setFocusable(true);
                nickNameView.requestFocus();
                // Puts the cursor after the last typed character before the keyboard opens.
                nickNameView.setSelection(nickNameView.getText().toString().length());
                CommonUtils.showSoftInput(nickNameView, getActivity());
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_user_info_edit, container);
        initView();
        initData();
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Exits early when initHeadIcons never ran, which also skips the save and the follow-up
        // dialog.
        if (CollectionUtils.isEmpty(headIconUrls)) {
            return;
        }
        Activity activity = App.getApp().getCurrentActivity();
        // A landscape PortraitVideoPlayActivity is switched back to portrait before the follow-up
        // dialog appears over it.
        if (activity instanceof PortraitVideoPlayActivity && activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            ScreenUtils.switchToPortrait(activity);
        }
        // Sends the currently selected avatar, which is a default image URL or an uploaded key
        // added by onFinished.
        uploadUserInfo(headIconUrls.get(headIconAdapter.getSelectedPosition()));
        if (activity != null) {
            new FirstLoginSuccessDialog(activity).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        dialog.getWindow().setDimAmount(0.3f);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Leaves 10 dp on each side. For example, with DeviceInfo.WIDTH of 1080 and dp2px(10) of
        // 30, the width is 1080 - 60 = 1020.
        lp.width = (int) (DeviceInfo.WIDTH - DensityUtils2.dp2px(10) * 2);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        setCancelable(true);
    }
}
