/*
 * Shows one of three room management lists in the shared BaseFragmentDialog frame, chosen by a
 * page type passed to newInstance. 1000 shows RoomAdminFrg, 1001 shows RoomMuteFrg titled "禁言",
 * and 1002 shows RoomBlockedFrg titled "拉黑". The chosen fragment becomes a child fragment in
 * fl_data, and the back button closes the dialog.
 */
package com.melnodex.oldboy.live.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.live.roomutil.frg.RoomAdminFrg;
import com.melnodex.oldboy.live.roomutil.frg.RoomBlockedFrg;
import com.melnodex.oldboy.live.roomutil.frg.RoomMuteFrg;
import com.melnodex.oldboy.network.RequestUrl;

public class CommonRoomManagerDialog extends BaseFragmentDialog implements View.OnClickListener {

    /**
     * 1000 is the admin page, and it is also used when the arguments are missing or lack
     * "page_type".
     */
    private int pageType = 1000;

    private Fragment contentFragment;

    public static CommonRoomManagerDialog newInstance(int pageType) {
        CommonRoomManagerDialog instance = new CommonRoomManagerDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("page_type", pageType);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_room_admin;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {


        Bundle bundle = getArguments();
        if (bundle != null) {
            pageType = bundle.getInt("page_type", 1000);
        }

        TextView titleTV = rootView.findViewById(R.id.tv_title);

        // Admin list is the default: 1000 and any unrecognised value keep it along with the
        // layout's own title. For example, newInstance(1002) replaces it with the blocked list.
        contentFragment = RoomAdminFrg.getInstance();

        switch (pageType) {
            case 1001:
                titleTV.setText("禁言");
                contentFragment = RoomMuteFrg.getInstance();
                break;
            case 1002:
                titleTV.setText("拉黑");
                contentFragment = RoomBlockedFrg.getInstance();
                break;
            case 1000:
                break;
        }

        rootView.findViewById(R.id.iv_back).setOnClickListener(this);

        // Child fragment of this dialog, so it is removed when the dialog goes away. It is
        // committed allowing state loss so a late initView does not throw.
        getChildFragmentManager().beginTransaction().add(R.id.fl_data, contentFragment)
                .commitAllowingStateLoss();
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
