/*
 * Offers viewers a menu of room actions: share, a gift-effect toggle, clear screen and reporting.
 * The room info passed to newInstance is unpacked in initView and later given to the share helper.
 * initData logs that the dialog was shown and sets the gift toggle from the room-wide
 * LivebcRoomState. Each click logs an analytics event tagged with its action before acting.
 */
package com.melnodex.oldboy.live.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.event.EventBusHelper;
import com.melnodex.oldboy.event.model.ToggleEvent;
import com.melnodex.oldboy.live.manager.LivebcRoomState;
import com.melnodex.oldboy.live.roomutil.commondef.RoomInfo;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.thirdparty.umeng.ShareHelper;

public class AudienceMoreDialog extends BaseFragmentDialog implements View.OnClickListener {
    private TextView giftEffectsView;
    private TextView clearScreenView;

    private RoomInfo roomInfo;

    public static AudienceMoreDialog newInstance(RoomInfo roomInfo) {
        AudienceMoreDialog dialog = new AudienceMoreDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("room_info", roomInfo);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected void initData() {
        AnalyticsManager.Ins_Analytics.sendEvent("audience_more_dialog_show");
        // The selected state mirrors the shared setting, so the toggle opens showing whatever was
        // last chosen.
        giftEffectsView.setSelected(LivebcRoomState.getInstance().isAllowed());
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Reads the Parcelable stored by newInstance; it is kept for the share action.
        roomInfo = getArguments().getParcelable("room_info");
        View tvBack = rootView.findViewById(R.id.btn_back);
        tvBack.setOnClickListener(this);
        giftEffectsView = rootView.findViewById(R.id.tv_gift_effects);
        giftEffectsView.setOnClickListener(this);
        clearScreenView = rootView.findViewById(R.id.tv_clear_screen);
        clearScreenView.setOnClickListener(this);
        TextView tvshare = rootView.findViewById(R.id.tv_share);
        tvshare.setOnClickListener(this);
        TextView tvrecord = rootView.findViewById(R.id.tv_screen_record);
        tvrecord.setOnClickListener(this);
        TextView tvReportIllegal = rootView.findViewById(R.id.tv_report_illegal);
        tvReportIllegal.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_audience_more;
    }

    @Override
    protected RequestUrl getRequestUrl() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                AnalyticsManager.Ins_Analytics.sendEvent("audience_more_dialog_click", "back");
                dismiss();
                break;
            case R.id.tv_share:
                // The dialog is dismissed before sharing; the share receives the host activity and
                // the stored room info.
                dismiss();
                AnalyticsManager.Ins_Analytics.sendEvent("audience_more_dialog_click", "share");
                ShareHelper.getInstance().shareLiveRoom(getActivity(), roomInfo, false);
                break;
            case R.id.tv_gift_effects:
                AnalyticsManager.Ins_Analytics.sendEvent("audience_more_dialog_click", "gift_effect");
                // Flips the view's state first and then stores that new state, keeping the view
                // and LivebcRoomState in step. The toast then reports the new state.
                giftEffectsView.setSelected(!giftEffectsView.isSelected());
                LivebcRoomState.getInstance().setAllowed(giftEffectsView.isSelected());
                if (giftEffectsView.isSelected()) {
                    CustomToast.show("已开启礼物特效");
                } else {
                    CustomToast.show("已关闭礼物特效");
                }
                dismiss();
                break;
            case R.id.tv_clear_screen:
                AnalyticsManager.Ins_Analytics.sendEvent("audience_more_dialog_click", "clear_screen");
                // Posts a ToggleEvent carrying true to the event bus subscribers, then closes the
                // menu.
                EventBusHelper.post(new ToggleEvent(true));
                dismiss();
                break;
            case R.id.tv_report_illegal:
                AnalyticsManager.Ins_Analytics.sendEvent("audience_more_dialog_click", "illegal");
                // Shown through the parent's fragment manager; this menu stays open behind it.
                new ReportIllegalDialog().show(getFragmentManager(), "ReportIllegalDialog");
                break;

            default:
                break;
        }
    }

}
