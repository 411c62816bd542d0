/*
 * Lets a room manager pick how long to mute a viewer, confirms the choice, then posts the mute
 * request. newInstance stores the target's suid and name, and initView reads them back and wires
 * the four duration buttons and cancel. Each duration button calls showMuteConfirm, which turns
 * the mode into a mute_time value, builds the JSON body and opens a CommonDialog. Only that
 * dialog's confirm button sends the request through postEncryptedJson. The outcome is reported
 * through the optional MuteCallback set with setCallback.
 */
package com.melnodex.oldboy.live.dialog;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.view.View;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.ui.dialog.CommonDialog;
import com.melnodex.oldboy.utils.TextSpanUtils;

import org.json.JSONObject;

public class MuteTimeDialog extends BaseFragmentDialog implements View.OnClickListener {

  private int suid;
  private String targetName;
  private MuteCallback callback;

  /**
   * Internal mode codes passed from onClick to showMuteConfirm; they are not put into the request
   * body.
   */
  private static final int MODE_30_MIN = 1000;
  private static final int MODE_ONE_HOUR = 1001;
  private static final int MODE_FOREVER = 1002;
  private static final int MODE_THIS_LIVE = 1003;

  public interface MuteCallback {
    /**
     * Receives the mute_time value that was sent: for example, 3600 for the one-hour option, -1
     * for this live or -2 for permanent.
     */
    void onSuccess(int muteTime);

    void onFailed();
  }

  public static MuteTimeDialog newInstance(String targetName, int suid) {
    MuteTimeDialog dialog = new MuteTimeDialog();
    Bundle bundle = new Bundle();
    bundle.putInt("suid", suid);
    bundle.putString("name", targetName);
    dialog.setArguments(bundle);
    return dialog;
  }

  /**
   * Supplies the base class with the mute request URL built by NetworkApi.
   */
  @Override protected RequestUrl getRequestUrl() {
    return NetworkApi.updateLivebcRole(RoomUserMangerDialog.TYPE_MUTE, false);
  }

  @Override protected int getLayoutId() {
    return R.layout.dialog_mute_user;
  }

  @Override protected void initData() {
  }

  @Override protected void initView(Bundle savedInstanceState) {
    suid = getArguments().getInt("suid", 0);
    targetName = getArguments().getString("name", "");
    rootView.findViewById(R.id.tv_mute_30min).setOnClickListener(this);
    rootView.findViewById(R.id.tv_mute_one_hour).setOnClickListener(this);
    rootView.findViewById(R.id.tv_mute_this).setOnClickListener(this);
    rootView.findViewById(R.id.tv_mute_forever).setOnClickListener(this);
    rootView.findViewById(R.id.tv_cancel).setOnClickListener(this);
  }

  public void setCallback(MuteCallback callback) {
    this.callback = callback;
  }

  /**
   * The 30-minute text and value are the defaults, so MODE_30_MIN and any unmatched mode both send
   * 1800 (60 * 30).
   */
  public void showMuteConfirm(int muteModel) {
    String tips = String.format("确定禁言%s%s", targetName, "30分钟");
    int minuteTime = 60 * 30;
    switch (muteModel) {
      case MODE_ONE_HOUR:
        minuteTime = 60 * 60;
        tips = String.format("确定禁言%s%s", targetName, "1小时");
        break;
      case MODE_FOREVER:
        minuteTime = -2;
        tips = String.format("确定永久禁言%s", targetName);
        break;
      case MODE_THIS_LIVE:
        minuteTime = -1;
        tips = String.format("确定本场禁言%s", targetName);
        break;
    }

    // The anonymous callbacks below capture this copy, because minuteTime is reassigned and so
    // cannot be captured itself.
    final int finalMuteTime = minuteTime;

    JSONObject params = new JSONObject();
    try {
      JSONObject targets = new JSONObject();
      // The int suid becomes a string key, so suid 42 with name A gives targets {"42":"A"}.
      targets.put(suid + "", targetName);
      params.put("targets", targets);
      params.put("mute_time", finalMuteTime);
      params.put("streamer_suid", AppState.enterStreamerSuid);
    } catch (Exception e) {
    }

    // Highlights the target's name inside the confirmation text in the theme colour.
    Spannable spannable = TextSpanUtils.createHighlightSpannable(tips, targetName,
        ContextCompat.getColor(getActivity(), R.color.theme_color), 0, false);
    // The confirmation is built as non-cancelable and not closed by outside touches, so the user
    // has to choose cancel or confirm.
    new CommonDialog.Builder(getActivity()).setTitle("提示").setMessage(spannable).setCancelable(false).setCanceledOnTouchOutside(false)
        .setPositiveTextColor(ContextCompat.getColor(App.getContext(), R.color.theme_color))
        .setNegativeButton("取消", new CommonDialog.DialogClickListener() {
          @Override public void onClick(CommonDialog dialog) {
            dialog.dismiss();
          }
        }).setPositiveButton("确定", new CommonDialog.DialogClickListener() {
      @Override public void onClick(CommonDialog dialog) {
        dialog.dismiss();
        postEncryptedJson(params, new RequestCallback() {
          @Override public void onSuccess() {
            // On success, this dialog closes and UserManager's list is updated for the muted suid
            // before the caller is told. On failure, this dialog stays open for another choice.
            CustomToast.showText("操作成功");
            dismiss();
            UserManager.getInstance().updateAdminList(false, suid, RoomUserMangerDialog.TYPE_MUTE);
            if(callback != null) {
              callback.onSuccess(finalMuteTime);
            }
          }

          @Override public void onFailed() {
            CustomToast.showText("操作失败");
            if(callback != null) {
              callback.onFailed();
            }
          }
        });
      }
    }).show();
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_mute_30min:
        showMuteConfirm(MODE_30_MIN);
        break;
      case R.id.tv_mute_one_hour:
        showMuteConfirm(MODE_ONE_HOUR);
        break;
      case R.id.tv_mute_this:
        showMuteConfirm(MODE_THIS_LIVE);
        break;
      case R.id.tv_mute_forever:
        showMuteConfirm(MODE_FOREVER);
        break;
      case R.id.tv_cancel:
        dismiss();
        break;
    }
  }

}
