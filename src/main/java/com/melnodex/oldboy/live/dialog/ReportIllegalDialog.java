/*
 * Collects a report against the current live room: one reason from a fixed set, plus free text.
 * The chosen reason lives in two places that must stay in step: selectedView, which is
 * highlighted, and the one-slot array reportType, which holds its code. Both are shared by the
 * option listener and the submit listener. Submit sends the text, AppState.enterStreamerSuid and
 * the code to RoomManager.reportLiveBroadcast, shows a message based on the result, and closes.
 */
package com.melnodex.oldboy.live.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.mgr.RoomManager;
import com.melnodex.oldboy.network.RequestUrl;

public class ReportIllegalDialog extends BaseFragmentDialog {

    /**
     * Always the one highlighted option. initView sets it before any listener exists, so
     * onOptionSelected never finds it null.
     */
    private View selectedView;

    @Override
    protected void initData() {

    }

    /**
     * Moves the highlight to v and writes v's reason code into type[0]. The codes run from 0 to 9,
     * and tv_other gives -1. Example: with drink selected, tapping vulgar_tv clears drink, selects
     * vulgar and sets the code to 1. An id outside the switch moves the highlight but keeps the
     * old code.
     */
    private void onOptionSelected(int type[], View v) {
        // Tapping the selected option again changes nothing, so it can't be deselected.
        if (v.isSelected()) return;
        selectedView.setSelected(false);
        v.setSelected(true);
        selectedView = v;
        switch (v.getId()) {
            case R.id.drink_tv:
                type[0] = 0;
                break;
            case R.id.vulgar_tv:
                type[0] = 1;
                break;
            case R.id.other_app:
                type[0] = 2;
                break;
            case R.id.private_exchange:
                type[0] = 3;
                break;
            case R.id.tv_daobo:
                type[0] = 4;
                break;
            case R.id.child_tv:
                type[0] = 5;
                break;
            case R.id.eroticism_tv:
                type[0] = 6;
                break;
            case R.id.politics_tv:
                type[0] = 7;
                break;
            case R.id.tv_fanzui:
                type[0] = 8;
                break;
            case R.id.dangerous_tv:
                type[0] = 9;
                break;
            case R.id.tv_other:
                type[0] = -1;
                break;
        }
    }

    private void submitReport(EditText et_content, int reportType[], View v) {
        String content = et_content.getText().toString();
        // The code is read at submit time, so it is whatever the last option tap wrote.
        boolean rst = RoomManager.reportLiveBroadcast(content, AppState.enterStreamerSuid, reportType[0]);
        // A false result is reported to the user as an earlier report of this room; the dialog
        // closes on either result.
        if (rst) {
            CustomToast.showMessage("举报成功");
        } else {
            CustomToast.showMessage("您已经举报过这个直播间");
        }
        dismiss();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        TextView eroticism_tv = rootView.findViewById(R.id.eroticism_tv);
        TextView politics_tv = rootView.findViewById(R.id.politics_tv);
        TextView vulgar_tv = rootView.findViewById(R.id.vulgar_tv);
        TextView other_app = rootView.findViewById(R.id.other_app);
        TextView private_exchange = rootView.findViewById(R.id.private_exchange);
        TextView tv_daobo = rootView.findViewById(R.id.tv_daobo);
        TextView child_tv = rootView.findViewById(R.id.child_tv);
        TextView tv_fanzui = rootView.findViewById(R.id.tv_fanzui);
        TextView drink_tv = rootView.findViewById(R.id.drink_tv);
        TextView dangerous_tv = rootView.findViewById(R.id.dangerous_tv);
        TextView tv_other = rootView.findViewById(R.id.tv_other);
        EditText et_content = rootView.findViewById(R.id.et_content);

        // Drink starts out selected to match the initial code of 0, so submitting without a tap
        // reports code 0.
        drink_tv.setSelected(true);
        selectedView = drink_tv;

        // A one-slot array because lambdas may only capture effectively final locals; its content
        // can still change between taps.
        final int reportType[] = {0};

        // One listener serves all eleven reason options, and the view id decides the code.
        View.OnClickListener listener = v -> onOptionSelected(reportType, v);
        eroticism_tv.setOnClickListener(listener);
        politics_tv.setOnClickListener(listener);
        vulgar_tv.setOnClickListener(listener);
        tv_other.setOnClickListener(listener);
        drink_tv.setOnClickListener(listener);
        dangerous_tv.setOnClickListener(listener);
        other_app.setOnClickListener(listener);
        private_exchange.setOnClickListener(listener);
        tv_daobo.setOnClickListener(listener);
        child_tv.setOnClickListener(listener);
        tv_fanzui.setOnClickListener(listener);

        rootView.findViewById(R.id.submit_tv).setOnClickListener(v -> submitReport(et_content, reportType, v));
    }

    @Override
    protected RequestUrl getRequestUrl() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_push_illegal_report;
    }
}
