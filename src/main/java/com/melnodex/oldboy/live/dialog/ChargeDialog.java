/*
 * Hosts ChargeFrg in the shared BaseFragmentDialog frame, with a fixed title and a back button
 * that closes the sheet.
 */
package com.melnodex.oldboy.live.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.live.roomutil.frg.ChargeFrg;
import com.melnodex.oldboy.network.RequestUrl;

public class ChargeDialog extends BaseFragmentDialog implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_room_admin;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        rootView.findViewById(R.id.iv_back).setOnClickListener(this);

        TextView titleTv = rootView.findViewById(R.id.tv_title);
        titleTv.setText("充值戏币");

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Added as a child fragment, so it is removed along with this dialog. It is placed in
        // fl_data, which comes from the room admin layout this dialog reuses.
        ft.add(R.id.fl_data, ChargeFrg.getInstance()).commitAllowingStateLoss();
    }

    @Override
    protected void initData() {
    }

    /**
     * Nothing here calls postEncryptedJson, which would pass this null URL.
     */
    @Override
    protected RequestUrl getRequestUrl() {
        return null;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                dismiss();
                break;
            default:
                break;
        }
    }

}
