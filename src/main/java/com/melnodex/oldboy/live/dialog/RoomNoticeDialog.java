/*
 * Edits the room intro and the push-notice setting. initView fills the text box with the current
 * intro from UserManager and puts the cursor at the end. Saving for a user who is not a streamer
 * stores the text locally and closes at once. For a streamer, the intro is posted, and the local
 * value is updated and the dialog closed only after a successful response. The push-notice switch
 * only writes a shared preference.
 */
package com.melnodex.oldboy.live.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.device.dlna.errors.TextHelper;
import com.melnodex.oldboy.live.audience.TCCustomSwitch;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.utils.SharedPrefsUtil;

import org.json.JSONObject;

public class RoomNoticeDialog extends BaseFragmentDialog implements View.OnClickListener {

    private TCCustomSwitch pushNoticeSwitch;

    private EditText noticeEdit;
    /**
     * The intro as it was when the view was built, shown in noticeEdit unless the helper reports
     * it as blank or zero.
     */
    private String notice;

    @Override
    protected void initData() {
        loadNotice();
    }

    private void loadNotice() {
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);
        rootView.findViewById(R.id.btn_save).setOnClickListener(this);
        noticeEdit = rootView.findViewById(R.id.et_content);
        pushNoticeSwitch = rootView.findViewById(R.id.btn_switch);
        notice = UserManager.getInstance().getRoomIntro();
        if (!TextHelper.isBlankOrZero(notice)) {
            noticeEdit.setText(notice);
            // Puts the cursor after the existing text so typing continues it.
            noticeEdit.setSelection(notice.length());
        }
        pushNoticeSwitch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_switch:
                pushNoticeSwitch.setChecked(!pushNoticeSwitch.getChecked(), true);
                // The stored value matches the switch after it flips, so it holds the state the
                // user chose.
                SharedPrefsUtil.putBoolean("key_push_notice_enable", pushNoticeSwitch.getChecked());
                break;
            case R.id.iv_back:
                dismiss();
                break;
            case R.id.btn_save:
                String intro = noticeEdit.getText().toString();
                if (!UserManager.getInstance().isStreamer()) {
                    UserManager.getInstance().setRoomIntro(intro);
                    CustomToast.showMessage("已保存");
                    dismiss();
                    return;
                }
                // On the streamer path, any text the helper reports as blank or zero is sent as an
                // empty string.
                if (TextHelper.isBlankOrZero(intro)) {
                    intro = "";
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("intro", intro);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // intro is reassigned above, so the anonymous callback needs this effectively
                // final copy.
                String finalIntro = intro;
                postEncryptedJson(jsonObject, new RequestCallback() {
                    @Override
                    public void onSuccess() {
                        UserManager.getInstance().setRoomIntro(finalIntro);
                        CustomToast.showToast("保存成功");
                        dismiss();
                    }

                    @Override
                    public void onFailed() {
                        // The dialog stays open on failure, so the user can press save again.
                        CustomToast.showToast("保存失败，请重新尝试");
                    }
                });
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_room_notice;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected RequestUrl getRequestUrl() {
        return NetworkApi.setLivebcRoomInfo();
    }
}
