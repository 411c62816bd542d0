/*
 * Runs the screen a streamer uses before going live. It starts a camera preview with either the
 * built-in beauty panel or, when AdManager enables it, a separately downloaded beauty engine, and
 * lets the user set title, cover, category and capture mode. The static entry points check login,
 * camera and audio permission, and network before launching it. Publishing runs the click checks,
 * uploads a local cover file if there is one, then goToPublish. goToPublish demands a phone number
 * and streamer status, routing to phone binding or streamer registration and then identity
 * verification. Only after that does it open the camera or screen anchor activity and finish. The
 * cover flags, uploadingCover, previewStarted, mLiveRoom and xMagic are shared across these
 * callbacks.
 */
package com.melnodex.oldboy.live.anchor.prepare;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.ImageUtils;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.common.util.ScreenUtils;
import com.melnodex.common.util.StringUtils;
import com.melnodex.componentbase.local.b.LocalMedia;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.LiveStartEvent;
import com.melnodex.oldboy.kuaixiu.WebViewActivity;
import com.melnodex.oldboy.live.anchor.TCCameraAnchorActivity;
import com.melnodex.oldboy.live.anchor.screen.TCScreenAnchorActivity;
import com.melnodex.oldboy.live.common.widget.beauty.BeautyKit;
import com.melnodex.oldboy.live.dialog.ChangeFstNameDialog;
import com.melnodex.oldboy.live.dialog.RoomCateDialog;
import com.melnodex.oldboy.live.dialog.RoomMoreDialog;
import com.melnodex.oldboy.live.dialog.RoomNoticeDialog;
import com.melnodex.oldboy.live.dialog.WishListDialog;
import com.melnodex.oldboy.live.roomutil.MLVBLiveRoom;
import com.melnodex.oldboy.live.roomutil.commondef.CreateRoomInfo;
import com.melnodex.oldboy.live.roomutil.im.IMMessageMgr;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.network.BCSUpload;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.livebc.common.utils.LiveUtils;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.ui.dialog.PhoneVerifyDialog;
import com.melnodex.oldboy.ui.dialog.SelectPicDialog;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.ui.view.phoneverification.PhoneVerifyActivity;
import com.melnodex.oldboy.ui.view.user.EditUserInfoActivity;
import com.melnodex.oldboy.ui.widget.ClickableLinkSpan;
import com.melnodex.oldboy.ui.widget.LoadingDialog;
import com.melnodex.oldboy.ui.widget.SimpleRoundProgress;
import com.melnodex.oldboy.userverify.IdCardInputActivity;
import com.melnodex.oldboy.userverify.UserVerifyManager;
import com.melnodex.oldboy.utils.PhoneLoginUtils;
import com.melnodex.oldboy.utils.PermissionUtils2;
import com.melnodex.oldboy.utils.ServerConfig;
import com.tencent.liteav.demo.beauty.BeautyParams;
import com.tencent.liteav.demo.beauty.model.BeautyInfo;
import com.tencent.liteav.demo.beauty.model.ItemInfo;
import com.tencent.liteav.demo.beauty.model.TabInfo;
import com.tencent.liteav.demo.beauty.view.BeautyPanel;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.xmagic.XMagicImpl;
import com.tencent.xmagic.XmagicApi;
import com.tencent.xmagic.download.ResDownloadUtil;
import com.tencent.xmagic.module.XmagicResParser;
import com.tencent.xmagic.utils.OnDownloadListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Module:   TCAnchorPrepareActivity
 * <p>
 * Function: 直播准备页
 */
public class TCAnchorPrepareActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Request code given to PhoneVerifyActivity; onActivityResult continues to identity
     * verification only for this code with RESULT_OK, and sends every other result to the image
     * picker.
     */
    public static final int BIND_PHONE_SUCCESS = 1002;

    private static final String TAG = TCAnchorPrepareActivity.class.getSimpleName();

    private ImageView cancelButton;
    private TextView publishButton;

    // 991: 摄像头直播, 992: 录屏直播
    private int recordType = 991;
    /**
     * The checked-change listener on this group keeps recordType in step; onCheckedChanged also
     * calls check() on it to fall back to the camera option on systems that are too old.
     */
    private RadioGroup recordTypeGroup;

    private TXCloudVideoView previewView;
    /**
     * Set in startLocalPreview; cancel and onResume test it for null, while switch camera,
     * initXMagic and verifyBdIdentity use it directly.
     */
    private MLVBLiveRoom mLiveRoom;

    /**
     * Loaded from UserManager in initViews; the uploaded cover URL and the chosen category id are
     * written straight into it.
     */
    private CreateRoomInfo roomInfo;

    private WishListDialog wishDialog;

    private EditText titleEdit;
    private ImageView coverImage;
    private TextView moreButton;

    /**
     * Gates publishing: set when a saved cover is non-empty or the picker returns an image, and
     * never cleared in this class.
     */
    private boolean coverSelected; // 是否选择了封面图
    /**
     * When true, publishing goes through uploadCoverAndPublish instead of goToPublish; it is
     * cleared once the upload finishes, so a later publish does not upload again.
     */
    private boolean coverIsLocalFile;
    /**
     * Its path is the file that uploadCoverAndPublish sends, so it must be set whenever
     * coverIsLocalFile is true.
     */
    private Uri coverUri;

    private View beautyIcon;
    /**
     * While this ring is visible, beauty clicks return early, so its visibility also marks a
     * download in progress.
     */
    private SimpleRoundProgress beautyProgress;

    /**
     * Set in the upload listener's onStart and cleared in onFinished or onError; publish clicks
     * are refused while it is true.
     */
    private boolean uploadingCover = false; // 是否正在上传封面图

    private ProgressDialog progressDialog;

    /**
     * Created for each streamer-registration attempt in goToPublish.
     */
    private PhoneVerifyDialog registerDialog;

    /**
     * Kept in a field so onActivityResult can forward results to the picker that launched them.
     */
    private SelectPicDialog imagePicker;

    /**
     * Toggled on each camera switch; preview restarts use it, and goToPublish passes it to the
     * anchor activity as the "camera" extra.
     */
    private boolean cameraFront = true;

    private BeautyPanel beautyPanel;


    private TextView cateText;

    private RelativeLayout beautyContainer;

    /**
     * Created only by initXMagic after a successful auth check; while it is null, a beauty click
     * starts the resource download.
     */
    private XMagicImpl xMagic;
    /**
     * Cleared when verifyBdIdentity stops the preview, so onResume restarts it when the user comes
     * back.
     */
    private boolean previewStarted = false;

    /**
     * Puts the beauty button back to its icon, then loads the native libraries and checks the
     * assets through ResDownloadUtil, stopping with a log if either directory is missing. It then
     * points the resource parser at files/xmagic, initialises with the license URL and key from
     * AdManager, and sends the auth result to onXMagicAuthResult. It is called from initViews when
     * the engine is enabled, and after a successful download.
     */
    private void initBeautyEngine() {
        beautyIcon.setVisibility(View.VISIBLE);
        // Hiding the progress ring here also re-enables beauty clicks, which are ignored while the
        // ring is visible.
        beautyProgress.setVisibility(View.GONE);

        ResDownloadUtil.isCpuV8a();
        String libPath = ResDownloadUtil.getValidLibsDirectory(this, "124d9da4a71853c1a229be28710b4260");
        if (libPath == null) {
            Logger.error(TAG, "lib没有下载好，请先下载");
            return;
        }

        // The libraries are loaded before the asset check and before any init call below.
        XmagicApi.setLibPathAndLoad(libPath);

        if (ResDownloadUtil.getValidAssetsDirectory(this, "b5399700d2b503e99add3746d51d713d") == null){
            Logger.error(TAG, "assets没有下载好，请先下载");
            return;
        }

        // The resource root is the app's private files directory plus "xmagic".
        File file = new File(this.getFilesDir(), "xmagic");
        XmagicResParser.setResPath(file.getAbsolutePath());

        XMagicImpl.init(this, AdManager.getInstance().getBeautyLicenseUrl(), AdManager.getInstance().getBeautyLicenseKey());

        XMagicImpl.checkAuth((status, msg) -> onXMagicAuthResult(status, msg));
    }

    /**
     * Screen-record mode is allowed only on API 21 (Android 5.0) or later.
     */
    private boolean isAndroidLOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so both upload outcomes
     * can call it.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showRoomCover() {
        String coverUrl = roomInfo.roomCover;
        coverSelected = !StringUtils.isEmpty(coverUrl);
        if (!StringUtils.isEmpty(coverUrl) && coverUrl.startsWith("file:")) {
            coverIsLocalFile = true;
            coverUri = Uri.parse(coverUrl);
        }
        ImageLoader2.loadImage(App.getContext(), coverUrl, coverImage, R.drawable.default_dance_square_cover);
    }

    /**
     * Shows the preview view, takes the shared room and starts preview on the camera that
     * cameraFront selects. When the downloaded engine is disabled, it copies the saved
     * BeautyParams style and levels into the room's beauty manager and connects the built-in
     * BeautyPanel through a BeautyKit. Otherwise beauty is left to initXMagic. It sets
     * previewStarted so onResume does not start it a second time.
     */
    private void startLocalPreview() {
        previewView.setVisibility(View.VISIBLE);

        mLiveRoom = MLVBLiveRoom.sharedInstance(this);
        mLiveRoom.startLocalPreview(cameraFront, previewView);
        if (!AdManager.getInstance().isXmagicEnabled()) {
            BeautyParams beautyParam = BeautyParams.getIns();
            mLiveRoom.getBeautyManager().setBeautyStyle(beautyParam.mBeautyStyle);
            mLiveRoom.getBeautyManager().setBeautyLevel(beautyParam.mBeautyLevel);
            mLiveRoom.getBeautyManager().setWhitenessLevel(beautyParam.mWhiteLevel);
            mLiveRoom.getBeautyManager().setRuddyLevel(beautyParam.mRuddyLevel);
            BeautyKit kit = new BeautyKit(mLiveRoom);
            beautyPanel.setBeautyKit(kit);
            BeautyInfo beautyInfo = beautyPanel.getDefaultBeautyInfo();
            beautyPanel.setBeautyInfo(beautyInfo);
        }
        previewStarted = true;
    }

    /**
     * Builds the tip from a format string that embeds two link labels, and makes each label
     * clickable so it opens WebViewActivity with its URL and title.
     */
    private void setupProtocolText() {
        TextView tipsView = (TextView) findViewById(R.id.tv_tips);
        String rule = getString(R.string.protocol_live_rule);
        String register = getString(R.string.protocol_live_regist);
        String tipsText = getString(R.string.text_publish_tip, rule, register);

        SpannableStringBuilder sp = new SpannableStringBuilder(tipsText);
        sp.setSpan(new ClickableLinkSpan(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TCAnchorPrepareActivity.this, WebViewActivity.class);
                intent.putExtra("url", NetworkApi.getLiveProtocolUrl());
                intent.putExtra("title", "直播规范");
                startActivity(intent);
            }
        }), tipsText.indexOf(rule) - 1, tipsText.indexOf(rule) + rule.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        sp.setSpan(new ClickableLinkSpan(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TCAnchorPrepareActivity.this, WebViewActivity.class);
                intent.putExtra("url", NetworkApi.getStreamerRegistProtocolUrl());
                intent.putExtra("title", "注册条款");
                startActivity(intent);
            }
        }), tipsText.indexOf(register) - 1, tipsText.indexOf(register) + register.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsView.setText(sp);
        // A transparent highlight avoids a coloured flash on tap, and LinkMovementMethod is what
        // lets the ClickableLinkSpans receive clicks.
        tipsView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        tipsView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The first call builds the engine inside beautyContainer; later calls only resume the
     * existing one. Either way it is registered as the room observer, so mLiveRoom must already be
     * set.
     */
    private void initXMagic() {
        if (xMagic == null) {
            xMagic = new XMagicImpl(this, beautyContainer, true);
        } else {

            xMagic.onResume();
        }
        //这里是视采API  传入视采的观察者
        mLiveRoom.setObserver(xMagic);
    }

    /**
     * 鉴权回调
     */
    private void onXMagicAuthResult(int status, String msg) {
        // Status 0 counts as success: resources are parsed before initXMagic builds the panel. Any
        // other status shows a toast, writes beauty_enable=false to ServerConfig, and logs the
        // status and message.
        if (status == 0) {
            XmagicResParser.parseRes(getApplicationContext());
            //鉴权成功，初始化美颜面板UI
            initXMagic();
        } else {
            CustomToast.showLong("美颜功能，鉴权失败");
            ServerConfig.getInstance().setConfig("beauty_enable", "false");
            Logger.error(TAG, "鉴权失败，请检查鉴权url和key" + status + " " + msg);
        }
    }

    /**
     * 请求相关权限，成功后进入开播页
     */
    public static void requestPermissionsThenStart(final Context context) {
        // On denial, a permanent refusal opens the permission settings dialog and any other
        // refusal only shows a toast. On grant, the network is checked again before the prepare
        // screen opens. The all flag is not read, so launching depends only on network
        // availability.
        PermissionUtils2.requestCameraAndAudio(new PermissionUtils2.PermissionListener() {
            @Override
            public void onDenied(List<String> deniedPermissions, boolean alwaysDenied) {
                if (alwaysDenied) {
                    PermissionUtils2.showPermissionDialogForContext(context);
                } else {
                    CustomToast.showShort("需要先给予权限才能使用直播功能呦～");
                }
            }

            @Override
            public void onGranted(List<String> grantedPermissions, boolean all) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Intent intent = new Intent(context, TCAnchorPrepareActivity.class);
                    context.startActivity(intent);
                } else {
                    CustomToast.showShort(context.getResources().getString(R.string.network_fail));
                }

            }
        });
    }

    /**
     * 显示封面图选择dialog
     */
    private void showCoverPicker() {
        // The picker crops to 9:16 with a maximum size of 300 by 300. A result marks the cover as
        // selected and local, stores the URI string through UserManager, and shows it if the image
        // view exists. Picker errors leave the current cover unchanged.
        imagePicker = new SelectPicDialog.Builder(this).setAspectRatio(9, 16).setCrop(true).setMaxSize(300, 300).setResultListener(new SelectPicDialog.ResultListener() {
            @Override
            public void onResult(Uri uri, String path) {
                coverIsLocalFile = true;
                coverSelected = true;
                coverUri = uri;
                UserManager.getInstance().setRoomCover(uri.toString());
                if (coverImage != null) {
                    ImageLoader2.loadImage(App.getContext(), uri.toString(), coverImage, R.drawable.default_dance_square_cover);
                }
            }

            @Override
            public void onError(int error) {

            }
        }).build();
        imagePicker.show();
    }

    /**
     * One dialog is created lazily and reused; it cannot be cancelled by back or an outside touch,
     * so it stays up until an upload callback dismisses it.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在上传...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * 在跳入开播页前需要先检查相关权限，未同意权限则跳转授权页面
     */
    public static void startAnchorPrepare(final Context context) {
        // A logged-out user is sent to login with code 10001 instead. Missing camera or audio
        // permission opens a ConfirmDialog whose confirm button goes through
        // requestPermissionsThenStart. Only when permission is already held does this method
        // itself check the network and launch.
        if (!UserManager.getInstance().isLoggedIn()) {
            AnalyticsManager.Ins_Analytics.sendEvent("EVENT_ENTER_LOGIN_FROM", "开直播");
            PhoneLoginUtils.getInstance().login(10001);
            return;
        }
        if (!PermissionUtils2.hasCameraAndAudioPermission()) {
            ConfirmDialog dialog = new ConfirmDialog(context, false);
            // The dialog is shown before its rows and the listener are set.
            dialog.show();
            dialog.showVoicePermission();
            dialog.setListener(new ConfirmDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    requestPermissionsThenStart(context);
                }
            });
        } else {
            if (NetworkUtils.isNetworkAvailable(context)) {
                // Playback is paused only on this path; the permission-request path launches
                // without pausing.
                if (PlayerManager.getInstance().isPlaying()) {
                    PlayerManager.getInstance().pause();
                }
                Intent intent = new Intent(context, TCAnchorPrepareActivity.class);
                context.startActivity(intent);
            } else {
                CustomToast.showShort(context.getResources().getString(R.string.network_fail));
            }
        }
    }

    /**
     * Shows a loading dialog while UserVerifyManager initialises. Both outcomes dismiss it, clear
     * the "withdraw_deposit" send record and log analytics. On success the preview is stopped and
     * previewStarted cleared before IdCardInputActivity opens, so onResume restarts the camera on
     * return.
     */
    private void verifyBdIdentity() {
        LoadingDialog.showLoading(this);
        UserVerifyManager.getInstance().init(this, new IMMessageMgr.Callback() {
            @Override
            public void onError(int code, String msg) {
                LoadingDialog.dismissLoading();
                CustomToast.showShort(msg);
                PhoneVerifyDialog.clearSendRecord("withdraw_deposit");
                AnalyticsManager.Ins_Analytics.sendEvent("event_register_init_bd_verify", "fail");
                AnalyticsManager.Ins_Analytics.sendEvent("event_bd_verify_failed", msg);
            }

            @Override
            public void onSuccess(Object... args) {
                LoadingDialog.dismissLoading();
                mLiveRoom.stopLocalPreview();
                previewStarted = false;
                IdCardInputActivity.start(TCAnchorPrepareActivity.this, true);
                PhoneVerifyDialog.clearSendRecord("withdraw_deposit");
                AnalyticsManager.Ins_Analytics.sendEvent("event_register_init_bd_verify", "success");
            }
        });
    }

    /**
     * The gates run in order and each one returns early. A missing phone number opens
     * PhoneVerifyActivity for a result, which reaches verifyBdIdentity through onActivityResult. A
     * non-streamer gets a register_streamer verification dialog whose success also calls
     * verifyBdIdentity. Only a user with both reaches the launch below.
     */
    private void goToPublish() {
        if (!UserManager.getInstance().hasPhoneNumber()) {
            CustomToast.showShort("请先完善手机号信息");
            PhoneVerifyActivity.startActivityForResult(this, BIND_PHONE_SUCCESS);
            AnalyticsManager.Ins_Analytics.sendEvent("event_register_check_phone");
            return;
        }
        if (!UserManager.getInstance().isStreamer()) {
            AnalyticsManager.Ins_Analytics.sendEvent("event_register_check_phone");
            registerDialog = new PhoneVerifyDialog(this, "register_streamer", UserManager.getInstance().getPhoneNumber());
            registerDialog.show();
            registerDialog.setVerifyListener(new PhoneVerifyDialog.VerifyListener() {
                @Override
                public void onVerify(Dialog dialog, String phone, String pass, int verifyType) {
                    verifyBdIdentity();
                    dialog.dismiss();
                    PhoneVerifyDialog.clearSendRecord("register_streamer");
                }
            });
            return;
        }

        Intent intent = null;
        // 992 selects the screen anchor; any other value falls through to the camera anchor.
        if (recordType == 992) {
            intent = new Intent(this, TCScreenAnchorActivity.class);
        } else {
            intent = new Intent(this, TCCameraAnchorActivity.class);
        }
        // 房间标题
        CharSequence title = titleEdit.getText().toString().trim();
        // A blank or whitespace-only title, such as "   ", is replaced by the default greeting.
        // The title is saved through UserManager rather than put in the intent; only the camera
        // flag travels as an extra.
        if (TextUtils.isEmpty(title)) {
            title = "新人驾到，请多指教～";
        }
        UserManager.getInstance().setRoomTitle(title.toString());
        intent.putExtra("camera", cameraFront);
        startActivity(intent);
        // The screen finishes right after the anchor activity starts, and LiveStartEvent is posted
        // afterwards.
        finish();
        EventBus.post(new LiveStartEvent());
    }

    /**
     * The upload URL is built from the cover path before the upload begins, and the same URL
     * becomes the room cover once it succeeds. Image dimensions are read so the single ImageItem
     * carries the width and height. On success the cover is stored in roomInfo and UserManager,
     * coverIsLocalFile is cleared and publishing continues. On error a toast shows the code and
     * the flags reset, so the user can tap publish again.
     */
    private void uploadCoverAndPublish() {
        showProgressDialog();
        final String url = BCSUpload.buildUploadUrl(null, coverUri.getPath(), false);
        int[] size = ImageUtils.getImageSize(coverUri.getPath(), -1);
        List<LocalMedia> uploads = new ArrayList<>();
        uploads.add(new EditUserInfoActivity.ImageItem(0, "", coverUri.getPath(), null, size[0], size[1], 0L));
        BCSUpload.getInstance().setListener(new BCSUpload.UploadListener() {
            @Override
            public void onStart() {
                uploadingCover = true;
                if (progressDialog != null) {
                    progressDialog.setMessage("正在上传封面...");
                }
            }

            @Override
            public void onProgress(long cur, long total) {
                if (progressDialog != null) {
                    // Multiplying before dividing keeps integer precision: cur 512 of total 2048
                    // gives 51200 / 2048 = 25, whereas 512 / 2048 * 100 would give 0.
                    long percent = cur * 100 / total;
                    progressDialog.setMessage("正在上传封面(" + percent + "%)...");
                }
            }

            @Override
            public void onItemDone(int cur, int total) {
            }

            @Override
            public void onFinished() {
                // If the activity is already finishing, nothing is dismissed, stored or published.
                if (isFinishing()) return;
                dismissProgressDialog();
                uploadingCover = false;
                roomInfo.roomCover = url;
                UserManager.getInstance().setRoomCover(url);
                coverIsLocalFile = false;
                goToPublish();
            }

            @Override
            public void onError(int error, Object msg) {
                CustomToast.showLong("上传封面失败，错误码 " + error);
                uploadingCover = false;
                dismissProgressDialog();
            }
        });
        BCSUpload.getInstance().uploadFiles(uploads, new BCSUpload.ReportCallback() {
            @Override
            public BCSUpload.ReportResult send(JSONObject result) {
                // Every report is answered as successful with an empty message.
                return new BCSUpload.ReportResult(true, "");
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than a successful phone binding, including a cancelled binding, goes to
        // the cover picker if one was created.
        if (requestCode == BIND_PHONE_SUCCESS && resultCode == RESULT_OK) {
            verifyBdIdentity();
        } else {
            if (imagePicker != null) {
                imagePicker.onPickResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The camera option sets 991. On systems below API 21, the screen option shows a toast and
        // re-checks the camera button, which fires this listener again and sets 991. Otherwise
        // LiveUtils.checkScreenRecord runs, an IOException is only printed, and 992 is set either
        // way.
        switch (checkedId) {
            case R.id.anchor_rb_record_camera:
                recordType = 991;
                break;
            case R.id.anchor_rb_record_screen:
                if (!isAndroidLOrAbove()) {
                    Toast.makeText(getApplicationContext(), "当前安卓系统版本过低，仅支持5.0及以上系统", Toast.LENGTH_SHORT).show();
                    recordTypeGroup.check(R.id.anchor_rb_record_camera);
                } else {
                    try {
                        LiveUtils.checkScreenRecord(this);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    recordType = 992;
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.anchor_btn_cancel:
                // The preview is stopped and the observer detached before finishing, but only if
                // the room was ever created.
                if (mLiveRoom != null) {
                    mLiveRoom.stopLocalPreview();
                    mLiveRoom.setObserver(null);
                }
                finish();
                break;
            case R.id.anchor_btn_cover:
                showCoverPicker();
                break;
            case R.id.anchor_btn_publish:
                // Publish checks, in order: a cover exists; a non-blank title is within
                // LiveUtils.getCharLength 30; no cover upload is running; and LiveUtils allows the
                // network. Then it uploads a local cover or publishes directly.
                if (!coverSelected) {
                    CustomToast.showShort("请先上传封面图");
                    return;
                }
                if (!TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
                    if (LiveUtils.getCharLength(titleEdit.getText().toString()) > 30) {
                        CustomToast.showShort("直播标题过长 ,最大长度为15");
                        return;
                    }
                }
                if (uploadingCover) {
                    // 封面图上传中
                    CustomToast.showShort(getString(R.string.publish_wait_uploading));
                    return;
                }
                if (!LiveUtils.isNetworkAllowed(this)) {
                    CustomToast.showShort("当前网络环境不能发布直播");
                    return;
                }
                if (coverIsLocalFile) {
                    uploadCoverAndPublish();
                } else {
                    goToPublish();
                }
                break;

            case R.id.ll_beauty:
                // With the downloaded engine enabled, clicks are ignored during a download. With
                // no engine yet, the click starts the resource download with a progress ring; once
                // the engine exists, it toggles its panel. With the engine disabled, the click
                // toggles the built-in BeautyPanel instead.
                if (AdManager.getInstance().isXmagicEnabled()) {
                    if (beautyProgress.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    if (xMagic == null) {
                        CustomToast.showLong("美颜模块下载中，请稍等~");
                        beautyProgress.setVisibility(View.VISIBLE);
                        beautyIcon.setVisibility(View.GONE);
                        AnalyticsManager.Ins_Analytics.sendEvent("DOWN_BEAUTY_START");
                        ResDownloadUtil.downBeautyRes(this, false, new OnDownloadListener() {
                            @Override
                            public void onDownloadFailed(int type) {
                                // Download callbacks post their UI work through runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AnalyticsManager.Ins_Analytics.sendEvent("DOWN_BEAUTY_FAIL");
                                        CustomToast.showLong("下载失败，请重试");
                                        beautyProgress.setVisibility(View.GONE);
                                        beautyIcon.setVisibility(View.VISIBLE);
                                    }
                                });

                            }

                            @Override
                            public void onDownloadSuccess(String path) {
                                // Success is ignored after the activity is destroyed, or while
                                // ResDownloadUtil still reports a download running. In that case
                                // the progress ring stays visible and beauty clicks remain
                                // blocked.
                                if (isDestroyed() || ResDownloadUtil.isDownloading()) {
                                    return;
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AnalyticsManager.Ins_Analytics.sendEvent("DOWN_BEAUTY_SUCCESS");
                                        // initBeautyEngine hides the progress ring and restores
                                        // the icon before loading.
                                        initBeautyEngine();
                                    }
                                });
                            }

                            @Override
                            public void onDownloading(int progress) {
                                if (isDestroyed()) {
                                    return;
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        beautyProgress.setProgress(progress);
                                    }
                                });
                            }
                        });
                    } else {
                        if (xMagic.isShowingXmagicPanelView()) {
                            xMagic.hideXmagicPanelView();

                        } else {
                            xMagic.showXmagicPanelView();
                        }
                    }
                } else {
                    if (beautyPanel.isShown()) {
                        beautyPanel.setVisibility(View.GONE);
                    } else {
                        beautyPanel.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.tv_fst:
                if (!UserManager.getInstance().isStreamer()) {
                    CustomToast.showShort("您还不是主播，请先注册主播喔～");
                    return;
                }
                new ChangeFstNameDialog().show(getSupportFragmentManager(), "ChangeFstNameDialog");
                break;
            case R.id.tv_switch_cam:
                // The flag flips with the camera, so preview restarts and the anchor activity use
                // whichever camera is active now.
                cameraFront = !cameraFront;
                mLiveRoom.switchCamera();
                break;
            case R.id.tv_live_more:
                new RoomMoreDialog().show(getSupportFragmentManager(), "RoomMoreDialog");
                break;
            case R.id.tv_live_cate:
                // Opens with the current category id. A selection writes its id into roomInfo; id
                // 0 shows the prompt text, and any other id shows "#" plus the category name.
                RoomCateDialog cateDialog = RoomCateDialog.newInstance(roomInfo.catid);
                cateDialog.show(getSupportFragmentManager(), "RoomCateDialog");
                cateDialog.setSelectListener(new RoomCateDialog.CategorySelectListener() {
                    @Override
                    public void onCategorySelected(CommonBean category) {
                        roomInfo.catid = category.mRid;
                        if (roomInfo.catid == 0) {
                            cateText.setText("#选择直播间分类，获得更多推荐");
                        } else {
                            cateText.setText("#" + category.mName);
                        }
                    }
                });
                break;
            case R.id.tv_live_noti:
                new RoomNoticeDialog().show(getSupportFragmentManager(), "RoomNoticeDialog");
                break;
            case R.id.tv_wish_gift:
                // Like the fan-name button, the wish list is open only to streamers.
                if (!UserManager.getInstance().isStreamer()) {
                    CustomToast.showShort("您还不是主播，请先注册主播喔～");
                    return;
                }
                wishDialog = new WishListDialog();
                wishDialog.show(getSupportFragmentManager(), "WishListDialog");
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_PREPARE_CLICK_WISH");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the raw text of the title field through UserManager once the activity is
        // destroyed.
        UserManager.getInstance().setRoomTitle(titleEdit.getText().toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview is restarted only after it was stopped and a room exists, for example on
        // return from identity verification.
        if (mLiveRoom != null) {
            if (!previewStarted) {
                // The preview restarts on the camera that cameraFront holds.
                mLiveRoom.startLocalPreview(cameraFront, previewView);
                previewStarted = true;
            }
        }
        if (xMagic != null) {
            // A created beauty engine is resumed along with the activity.
            xMagic.onResume();
        }
    }

    @Override
    protected void beforeContentView() {
        super.beforeContentView();
        // Makes the status bar transparent in the step before the layout is set.
        ScreenUtils.setStatusBarTransparent(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The order matters here: views are found and clicks wired, the saved title is restored,
        // the engine starts if enabled, then the protocol text, cover and preview are set up.
        AnalyticsManager.Ins_Analytics.sendEvent("push_prepare_page");
        titleEdit = (EditText) findViewById(R.id.anchor_tv_title);
        beautyContainer = findViewById(R.id.livepusher_bp_beauty_pannel);
        cancelButton = (ImageView) findViewById(R.id.anchor_btn_cancel);
        beautyPanel = (BeautyPanel) findViewById(R.id.beauty_panel);

        previewView = (TXCloudVideoView) findViewById(R.id.anchor_video_view);

        coverImage = (ImageView) findViewById(R.id.anchor_btn_cover);

        publishButton = (TextView) findViewById(R.id.anchor_btn_publish);
        recordTypeGroup = (RadioGroup) findViewById(R.id.anchor_rg_record_type);

        beautyIcon = findViewById(R.id.iv_live_beauty);
        beautyProgress = (SimpleRoundProgress) findViewById(R.id.down_progress);

        moreButton = (TextView) findViewById(R.id.tv_live_more);


        cateText = (TextView) findViewById(R.id.tv_live_cate);
        cateText.setOnClickListener(this);

        findViewById(R.id.tv_switch_cam).setOnClickListener(this);
        findViewById(R.id.ll_beauty).setOnClickListener(this);
        findViewById(R.id.tv_live_noti).setOnClickListener(this);
        findViewById(R.id.tv_fst).setOnClickListener(this);
        findViewById(R.id.tv_live_more).setOnClickListener(this);
        findViewById(R.id.tv_share).setOnClickListener(this);
        findViewById(R.id.tv_wish_gift).setOnClickListener(this);

        roomInfo = UserManager.getInstance().getRoomInfo();
        if (!StringUtils.isEmpty(roomInfo.roomTitle)) {
            titleEdit.setText(roomInfo.roomTitle);
            // Puts the cursor at the end of the restored title.
            titleEdit.setSelection(roomInfo.roomTitle.length());
        }

        coverImage.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);

        recordTypeGroup.setOnCheckedChangeListener(this);
        if (AdManager.getInstance().isXmagicEnabled()) {
            initBeautyEngine();
        }
        setupProtocolText();
        showRoomCover();
        // startLocalPreview must run before any auth callback reaches initXMagic, because that
        // callback uses mLiveRoom.
        startLocalPreview();
        // Closing the built-in panel only hides it. The click and level callbacks return false and
        // the tab callback is empty, so the listener adds nothing of its own there.
        beautyPanel.setOnBeautyListener(new BeautyPanel.OnBeautyListener() {
            @Override
            public boolean onClose() {
                beautyPanel.setVisibility(View.GONE);
                return true;
            }

            @Override
            public boolean onClick(TabInfo tab, int tabPosition, ItemInfo item, int position) {
                return false;
            }

            @Override
            public boolean onLevelChanged(TabInfo tabInfo, int tabPosition, ItemInfo item, int type, int val) {
                return false;
            }

            @Override
            public void onTabChange(TabInfo tab, int tabPosition) {

            }
        });
    }

    @Override
    protected int getLayoutId() {
        // Layout inflated for this screen.
        return R.layout.activity_anchor_prepare;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected boolean isEventBusEnabled() {
        // Returns false to the base class; this class itself only posts LiveStartEvent through
        // EventBus.
        return false;
    }

    protected boolean hasTitleBar() {
        return false;
    }
}
