/*
 * Shows a moderation sheet for one room member, with toggles for admin, mute, blacklist and
 * kick-out whose labels reflect whether the member is already on each room list. initView reads
 * the target suid and name from the arguments and looks up the four role flags in UserManager.
 * initData then labels the views from those flags, so it depends on initView running first. Most
 * taps go through confirmAction, which builds the request URL, JSON body and prompt; sendRequest
 * then posts it and reports the result to UserManager before dismissing.
 */
package com.melnodex.oldboy.live.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.view.View;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.ui.dialog.CommonDialog;
import com.melnodex.oldboy.utils.TextSpanUtils;

import org.json.JSONObject;

public class RoomUserMangerDialog extends BaseFragmentDialog implements View.OnClickListener {

    /**
     * Role type codes: each one is passed to the UserManager list lookups and to
     * NetworkApi.updateLivebcRole, and selects the body layout in confirmAction.
     */
    private static final int TYPE_SET_ADMIN = 1000;
    public static final int TYPE_MUTE = 1001;
    private static final int TYPE_BLACKLIST = 1002;
    private static final int TYPE_KICKOUT = 1003;

    private String targetName;
    private int targetSuid;
    private TextView muteTv;
    private TextView blacklistTv;
    private TextView kickoutTv;
    private TextView setAdminTv;

    /**
     * Snapshots of the target's role membership, taken once in initView; they are not updated
     * after a successful request because the dialog is dismissed instead.
     */
    private boolean isAdmin = false;
    private boolean isMuted = false;
    private boolean inBlacklist = false;
    private boolean isKickedOut = false;

    /**
     * Stores the target under "suid" and "name", which initView reads back with 0 and an empty
     * name as defaults.
     */
    public static RoomUserMangerDialog newInstance(String targetName, int targetSuid) {
        RoomUserMangerDialog dialog = new RoomUserMangerDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("suid",targetSuid);
        bundle.putString("name", targetName);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected void initData() {
        // When a flag is set, its label shows the undo wording in the highlight colour; otherwise
        // it shows the plain action in dark grey. The admin view gets its click listener in
        // initView, and only when it is visible.
        setAdminTv.setText(isAdmin ? "取消管理员":"设置管理员");
        setAdminTv.setTextColor(isAdmin? Color.parseColor("#ffbb27"):Color.parseColor("#333333"));
        muteTv.setText(isMuted ? "取消禁言":"禁言");
        muteTv.setTextColor(isMuted ? Color.parseColor("#ffbb27"):Color.parseColor("#333333"));
        blacklistTv.setText(inBlacklist ? "从黑名单中移除":"加入直播黑名单");
        blacklistTv.setTextColor(inBlacklist ? Color.parseColor("#ffbb27"):Color.parseColor("#333333"));
        kickoutTv.setText(isKickedOut ? "从踢出名单中移除":"踢出");
        kickoutTv.setTextColor(isKickedOut ? Color.parseColor("#ffbb27"):Color.parseColor("#333333"));
        muteTv.setOnClickListener(this);
        kickoutTv.setOnClickListener(this);
        blacklistTv.setOnClickListener(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        targetSuid = getArguments().getInt("suid",0);
        targetName = getArguments().getString("name","");
        // isAdmin is true if the target holds the TYPE_SET_ADMIN role.
        isAdmin = UserManager.getInstance().isInRoomList(targetSuid,TYPE_SET_ADMIN);
        isMuted = UserManager.getInstance().isInRoomList(targetSuid,TYPE_MUTE);
        inBlacklist = UserManager.getInstance().isInRoomList(targetSuid,TYPE_BLACKLIST);
        isKickedOut = UserManager.getInstance().isInRoomList(targetSuid,TYPE_KICKOUT);
        setAdminTv = (TextView) rootView.findViewById(R.id.tv_set_admin);
        // The admin toggle appears only when the logged-in user's suid equals
        // AppState.enterStreamerSuid; in every other case, including being logged out, it is
        // hidden and gets no listener.
        if (UserManager.getInstance().isLoggedIn()){
            if (UserManager.getInstance().getSuid() == AppState.enterStreamerSuid){
                setAdminTv.setVisibility(View.VISIBLE);
                setAdminTv.setOnClickListener(this);
            }else {
                setAdminTv.setVisibility(View.GONE);
            }
        }else {
            setAdminTv.setVisibility(View.GONE);
        }
        muteTv = (TextView) rootView.findViewById(R.id.mute_tv);
        kickoutTv = (TextView) rootView.findViewById(R.id.kickout_tv);
        blacklistTv = (TextView) rootView.findViewById(R.id.add_blacklist_tv);
        // Cancel only dismisses and sends nothing.
        rootView.findViewById(R.id.cancel_tv).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_manager_user;
    }

    @Override
    protected RequestUrl getRequestUrl() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_tv:
                dismiss();
                break;
            case R.id.tv_set_admin://设置管理员
                confirmAction(TYPE_SET_ADMIN, isAdmin);
                break;
            case R.id.mute_tv:
                // Unmuting goes straight to confirmation, but muting opens MuteTimeDialog for the
                // same target, so this dialog never sends a mute request itself.
                if (isMuted) {
                    confirmAction(TYPE_MUTE, isMuted);
                }else {
                    MuteTimeDialog muteTimeDialog = MuteTimeDialog.newInstance(targetName,targetSuid);
                    muteTimeDialog.show(getFragmentManager(),"MuteUserDialog");
                }
                break;
            case R.id.add_blacklist_tv:
                confirmAction(TYPE_BLACKLIST, inBlacklist);
                break;
            case R.id.kickout_tv:
                confirmAction(TYPE_KICKOUT, isKickedOut);
                break;
        }
    }

    /**
     * isTrue is the current membership flag for type and is passed to updateLivebcRole together
     * with type. The admin prompt is the default and is replaced only in the mute, kick-out and
     * blacklist branches.
     */
    public void confirmAction(final int type, boolean isTrue) {
        String content = String.format("确定设置%s为管理员", targetName);
        if (isTrue)
            content = String.format("确定将%s移出管理员", targetName);
        final RequestUrl requestUrl = NetworkApi.updateLivebcRole(type, isTrue);
        final JSONObject body = new JSONObject();
        try {
            JSONObject targetJson = new JSONObject();
            // The target is keyed by its suid as a string: suid 12345 named Tom gives
            // {"12345":"Tom"}. Admin requests send this under "admin" and the other types under
            // "targets".
            targetJson.put(targetSuid+"", targetName);
            switch (type) {
                case TYPE_SET_ADMIN:
                    body.put("admin", targetJson);
                    break;
                case TYPE_MUTE:
                    body.put("targets", targetJson);
                    // onClick reaches this branch only when the target is already muted, so the
                    // mute body always goes with the unmute prompt below.
                    body.put("mute_time", -1);
                    body.put("streamer_suid", AppState.enterStreamerSuid);
                    content = String.format("确定取消%s禁言", targetName);
                    break;
                case TYPE_KICKOUT:
                    body.put("streamer_suid", AppState.enterStreamerSuid);
                    body.put("targets", targetJson);
                    content = String.format("确定将%s踢出", targetName);
                    if (isTrue) {
                        content = String.format("确定将%s移出踢出名单", targetName);
                    }
                    break;
                case TYPE_BLACKLIST:
                    body.put("targets", targetJson);
                    content = String.format("确定将%s加入黑名单", targetName);
                    if (isTrue) {
                        content = String.format("确定将%s移出黑名单", targetName);
                    }
                    break;
            }
        } catch (Exception e) {

        }
        // The prompt becomes a Spannable built by TextSpanUtils from the text, targetName and the
        // theme colour.
        Spannable spannableString = TextSpanUtils.createHighlightSpannable(content, targetName, ContextCompat.getColor(getActivity(), R.color.theme_color), 0, false);

        // Only the positive button sends the request, using the URL and body captured as finals
        // above; the negative button just closes the prompt.
        new CommonDialog.Builder(getActivity()).setTitle("提示").setMessage(spannableString)
                .setCancelable(false).setCanceledOnTouchOutside(false).setPositiveTextColor(ContextCompat.getColor(App.getContext(), R.color.theme_color))
                .setNegativeButton("取消", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("确定", new CommonDialog.DialogClickListener() {
            @Override
            public void onClick(CommonDialog dialog) {
                dialog.dismiss();
                sendRequest(requestUrl, body, type);

            }
        }).show();
    }

    /**
     * On failure only a toast is shown and this dialog stays open, so the user can try again.
     */
    protected void sendRequest(RequestUrl requestUrl, JSONObject body, final int type) {
        DuoHttpRequestFactory.newJsonRequest().asyncJsonPostEncrypt(requestUrl, body, new NetworkListeners.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {
            }

            @Override
            public void onRemoteResult(JSONObject data) {
                CustomToast.show("操作成功");
                // The flag reported is the membership before the action, read from the field that
                // matches type. For example, confirming removal of an admin passes true with
                // TYPE_SET_ADMIN, and an unknown type passes false.
                boolean isTrue = false;
                if (type == TYPE_SET_ADMIN){
                    isTrue = isAdmin;
                }else if (type == TYPE_MUTE){
                    isTrue = isMuted;

                }else if (type == TYPE_BLACKLIST){
                    isTrue = inBlacklist;

                }else if (type == TYPE_KICKOUT){
                    isTrue = isKickedOut;
                }
                UserManager.getInstance().updateAdminList(isTrue, targetSuid, type);
                dismiss();
            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError e) {
                CustomToast.show("操作失败");
            }
        });
    }
}
