/*
 * Host-side "more" settings panel for a live room. It loads the saved location, gift-effect and
 * mirror preferences and the cached room profile into toggle views. Each click flips a toggle and
 * saves it to SharedPrefsUtil, and the recording, anonymity and location toggles also post a
 * partial JSON body through postEncryptedJson. The front-camera flag arrives through newInstance's
 * arguments and gates the mirror toggle. LocationHelper reports back into onLocationResult, and
 * both that callback and the switch's off branch feed updateLocation. The remaining rows open
 * room-manager dialogs, share the room or hand off to the red-packet dialog.
 */
package com.melnodex.oldboy.live.dialog;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.live.anchor.prepare.LocationHelper;
import com.melnodex.oldboy.live.audience.TCCustomSwitch;
import com.melnodex.oldboy.live.roomutil.MLVBLiveRoom;
import com.melnodex.oldboy.live.roomutil.commondef.CreateRoomInfo;
import com.melnodex.oldboy.live.roomutil.commondef.RoomInfo;
import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.thirdparty.umeng.ShareHelper;
import com.melnodex.oldboy.utils.SharedPrefsUtil;

import org.json.JSONObject;

public class LivingMoreDialog extends BaseFragmentDialog
        implements View.OnClickListener, LocationHelper.LocationListener2 {

    /**
     * Replaced in initView by the value passed to newInstance, so this default only holds until
     * the view is built.
     */
    private boolean frontCamera = true; //默认前置摄像头
    // 礼物特效
    private ImageView giftEffectIcon;
    // 镜像
    private ImageView mirrorIcon;
    // 直播录制
    private ImageView recordIcon;
    // 观众是否可见
    private ImageView anonymousIcon;
    /**
     * Room profile cached from the user data in initData. When it is null, the anonymity and
     * recording icons keep their layout state.
     */
    private CreateRoomInfo roomInfo;

    private TCCustomSwitch locationSwitch;
    private TextView locationText;
    private TCCustomSwitch roomSwitch;

    /**
     * The flag goes into the arguments Bundle rather than a field, so the fragment still has it if
     * Android recreates it.
     */
    public static LivingMoreDialog newInstance(boolean isFrontCamera) {
        LivingMoreDialog dialog = new LivingMoreDialog();

        Bundle bundle = new Bundle();
        bundle.putBoolean("is_front_camera", isFrontCamera);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_live_more;
    }

    @Override
    protected RequestUrl getRequestUrl() {
        // The recording, anonymity and location updates below each send only the field being
        // changed, for example {"should_record": true}.
        return NetworkApi.setLivebcRoomInfo();
    }

    @Override
    protected void initView(Bundle bundle) {
        // initView reads getArguments() without a null check, so the dialog must be created
        // through newInstance.
        frontCamera = getArguments().getBoolean("is_front_camera");
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);
        rootView.findViewById(R.id.ll_admin_setting).setOnClickListener(this);
        rootView.findViewById(R.id.ll_black_record).setOnClickListener(this);
        rootView.findViewById(R.id.ll_mute_record).setOnClickListener(this);
        rootView.findViewById(R.id.ll_share).setOnClickListener(this);
        rootView.findViewById(R.id.ll_gift_effect).setOnClickListener(this);
        rootView.findViewById(R.id.ll_mirror).setOnClickListener(this);
        rootView.findViewById(R.id.ll_live_record).setOnClickListener(this);
        rootView.findViewById(R.id.ll_anomouys).setOnClickListener(this);
        rootView.findViewById(R.id.ll_redpocket).setOnClickListener(this);
        giftEffectIcon = (ImageView) rootView.findViewById(R.id.iv_gift_effect);
        mirrorIcon = (ImageView) rootView.findViewById(R.id.iv_live_mirror);
        recordIcon = (ImageView) rootView.findViewById(R.id.iv_live_record);
        anonymousIcon = (ImageView) rootView.findViewById(R.id.iv_audience_anomoys);

        // The switch's own click goes to onClick, which sets the checked state itself through
        // setChecked.
        locationSwitch = (TCCustomSwitch) rootView.findViewById(R.id.anchor_btn_location);
        locationSwitch.setOnClickListener(this);
        locationText = rootView.findViewById(R.id.anchor_tv_location);

        // Its click listener is attached at the end of initData, not here.
        roomSwitch = rootView.findViewById(R.id.btn_switch);
    }

    @Override
    protected void initData() {
        // 位置信息
        if (SharedPrefsUtil.getBoolean2("key_streamer_open_location", false)) {
            // Replays the anchor_btn_location branch of onClick. If the switch starts unchecked,
            // that turns it on, writes the preference again and starts a fresh location fetch, so
            // a saved "on" setting re-requests the position each time the panel is built.
            locationSwitch.performClick();
        }

        // initData depends on the views found in initView, so it must run after it.
        roomInfo = UserManager.getInstance().getUserData().getLivebc_room_profile();
        if (roomInfo != null) {
            anonymousIcon.setSelected(roomInfo.anonymous);
            // The recording icon is selected only when isRecord equals 1. Any other value shows
            // recording as off.
            recordIcon.setSelected(roomInfo.isRecord == 1);
        }
        // Both local toggles default to enabled when nothing has been saved yet.
        giftEffectIcon.setSelected(SharedPrefsUtil.getBoolean2("key_gift_effect_enable", true));
        mirrorIcon.setSelected(SharedPrefsUtil.getBoolean2("key_audience_mirror_enable", true));

        roomSwitch.setOnClickListener(this);
    }

    /**
     * 点击定位后的回调
     */
    @Override
    public void onLocationResult(int status, double latitude, double longitude, String address) {
        // Results that arrive after the host has switched location off are dropped, so a late fix
        // cannot re-publish a position that updateLocation(null) has just cleared.
        if (locationSwitch.getChecked()) {
            // A status of 0 is taken as success. Any other status only shows the failure text and
            // sends nothing.
            if (status == 0) {
                locationText.setText(address);
                CreateRoomInfo.LocationBean bean = new CreateRoomInfo.LocationBean();
                bean.address = address;
                bean.lat1 = latitude;
                bean.long1 = longitude;
                updateLocation(bean);
            } else {
                locationText.setText(getString(R.string.text_live_lbs_fail));
            }
        }
    }

    /**
     * Builds {"location": {"address", "logitude", "latitude"}} and posts it with no callback. For
     * example, address "A" with lat1 31.2 and long1 121.5 gives
     * {"location":{"address":"A","logitude":121.5,"latitude":31.2}}. A null location sends an
     * empty address and 999.0 for both coordinates.
     */
    private void updateLocation(CreateRoomInfo.LocationBean location) {
        JSONObject callParams = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject();
            if (location == null) {
                jsonObject.put("address", "");
                jsonObject.put("logitude", 999.0);
                jsonObject.put("latitude", 999.0);
            } else {
                jsonObject.put("address", location.address);
                jsonObject.put("logitude", location.long1);
                jsonObject.put("latitude", location.lat1);
            }

            callParams.put("location", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        postEncryptedJson(callParams, null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back: {
                dismiss();
                break;
            }
            case R.id.ll_admin_setting: {                   // 管理员设置
                // The three manager rows share CommonRoomManagerDialog as a child of this dialog.
                // They differ only in the code passed to newInstance and in the fragment tag.
                CommonRoomManagerDialog.newInstance(1000).show(getChildFragmentManager(), "RoomAdminDialog");
                break;
            }
            case R.id.ll_black_record: {                    // 黑名单管理
                CommonRoomManagerDialog.newInstance(1002).show(getChildFragmentManager(), "blocked");
                break;
            }
            case R.id.ll_mute_record: {                     // 禁言列表
                CommonRoomManagerDialog.newInstance(1001).show(getChildFragmentManager(), "mute");
                break;
            }
            case R.id.ll_gift_effect: {                     // 礼物特效开关
                // The icon is flipped first and then read back, so the toast and the saved value
                // both reflect the new state. This setting is local only: nothing is posted.
                giftEffectIcon.setSelected(!giftEffectIcon.isSelected());
                boolean enable = giftEffectIcon.isSelected();
                if (enable) {
                    CustomToast.showToast("礼物特效已开启");
                } else {
                    CustomToast.showToast("礼物特效已关闭");
                }
                SharedPrefsUtil.putBoolean("key_gift_effect_enable", enable);
                break;
            }
            case R.id.ll_mirror: {                          // 镜像开关
                // With the rear camera, the tip is shown and the click ends without flipping or
                // saving. The flag is fixed when the dialog is created, so switching cameras while
                // the panel is open is not seen here.
                if (!frontCamera) {
                    CustomToast.showTip("只有前置摄像头可以调整镜像喔～");
                    return;
                }
                mirrorIcon.setSelected(!mirrorIcon.isSelected());
                SharedPrefsUtil.putBoolean("key_audience_mirror_enable", mirrorIcon.isSelected());
                // Saved first, then applied at once to the running stream through the MLVBLiveRoom
                // singleton.
                MLVBLiveRoom.sharedInstance(getContext()).setMirror(mirrorIcon.isSelected());
                break;
            }
            case R.id.ll_live_record: {                     // 直播录制开关
                // The icon flips before the request. The toast and the flag cached in UserManager
                // change only in onSuccess.
                recordIcon.setSelected(!recordIcon.isSelected());
                // Declared final so the anonymous callback can read it.
                final boolean enable = recordIcon.isSelected();
                JSONObject callParams = new JSONObject();
                try {
                    callParams.put("should_record", enable);
                } catch (Exception e) {

                }
                postEncryptedJson(callParams, new RequestCallback() {
                    @Override
                    public void onSuccess() {
                        if (enable) {
                            CustomToast.showToast("直播录制已开启");
                        } else {
                            CustomToast.showToast("直播录制已关闭");
                        }
                        UserManager.getInstance().setRecord(enable);
                    }

                    @Override
                    public void onFailed() {

                    }
                });
                break;
            }

            case R.id.ll_anomouys: {        //观众可见性
                // Same flow as recording. The body is {"anonymous": true|false}, and
                // UserManager.setAnonymous runs only on success.
                anonymousIcon.setSelected(!anonymousIcon.isSelected());
                final boolean anonymous = anonymousIcon.isSelected();
                JSONObject data = new JSONObject();
                try {
                    data.put("anonymous", anonymous);
                } catch (Exception e) {

                }

                postEncryptedJson(data, new RequestCallback() {
                    @Override
                    public void onSuccess() {
                        if (anonymous) {
                            CustomToast.showToast("观众匿名已开启");
                        } else {
                            CustomToast.showToast("观众匿名已关闭");
                        }
                        UserManager.getInstance().setAnonymous(anonymous);
                    }

                    @Override
                    public void onFailed() {

                    }
                });
                break;
            }
            case R.id.anchor_btn_location:
                // Turning off: uncheck, save false, show the closed text, then post a cleared
                // location through updateLocation(null).
                if (locationSwitch.getChecked()) {
                    locationSwitch.setChecked(false, true);
                    SharedPrefsUtil.putBoolean("key_streamer_open_location", false);
                    locationText.setText(R.string.text_live_close_lbs);
                    updateLocation(null); // 清除位置
                } else {
                    // Turning on saves true before any position is known. If permission is already
                    // granted, the fetch starts immediately. If it is not, nothing more happens in
                    // this branch.
                    locationSwitch.setChecked(true, true);
                    SharedPrefsUtil.putBoolean("key_streamer_open_location", true);
                    locationText.setText(R.string.text_live_location);
                    if (LocationHelper.checkLocationPermission(getActivity())) {
                        // A false return means the fetch could not start. The switch and the
                        // preference are then turned back off and the failure text is shown.
                        if (!LocationHelper.getMyLocation(getActivity(), this)) {
                            locationText.setText(getString(R.string.text_live_lbs_fail));
                            locationSwitch.setChecked(false, false);
                            SharedPrefsUtil.putBoolean("key_streamer_open_location", false);
                        }
                    }
                }
                break;
            case R.id.ll_share: {
                dismiss();
                // This local shadows the roomInfo field and is built fresh for sharing. The dialog
                // is already dismissed at this point.
                RoomInfo roomInfo = new RoomInfo();
                roomInfo.livebc_id = AppState.mCurrentLiveId;
                roomInfo.streamer = new SimpleUserInfo(UserManager.getInstance().getName(), UserManager.getInstance().getSuid(),
                        UserManager.getInstance().getAvatarUrl());
                // Uses the field, not the local of the same name; name and cover are left unset if
                // the profile was null in initData.
                if (this.roomInfo != null) {
                    roomInfo.room_name = this.roomInfo.roomTitle;
                    roomInfo.room_pic = this.roomInfo.roomCover;
                }
                ShareHelper.getInstance().shareLiveRoom(getActivity(), roomInfo, true);
                break;
            }
            case R.id.ll_redpocket: {
                dismiss();
                // Shown with getFragmentManager rather than the child manager, so the new dialog
                // outlives this one, which was just dismissed.
                AudienceSendRedPocketDialog xcoinRedPocketDialog = new AudienceSendRedPocketDialog();
                xcoinRedPocketDialog.show(getFragmentManager(), "SendXcoinRedPocketDialog");
                break;
            }
            case R.id.btn_switch: {
                // Only flips the switch's own state. Nothing is saved or posted for this switch
                // here.
                roomSwitch.setChecked(!roomSwitch.getChecked(), true);
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Starts the location fetch only when request code 1 returns with its first permission
        // granted. A fetch that fails to start turns the switch off and shows the failure text.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (!LocationHelper.getMyLocation(getActivity(), this)) {
                locationText.setText(getString(R.string.text_live_lbs_fail));
                locationSwitch.setChecked(false, false);
            }
        }
    }
}
