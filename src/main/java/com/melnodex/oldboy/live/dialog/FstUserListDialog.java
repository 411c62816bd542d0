/*
 * A dialog that lists the fan-club members of one streamer. newInstance stores the streamer suid
 * in the arguments. initData reads it back, defaulting to 0, and embeds FstUserListFrg into
 * fl_content. initView adds a back button and, when room info exists, titles the dialog with the
 * streamer's name.
 */
package com.melnodex.oldboy.live.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.live.manager.LivebcRoomState;
import com.melnodex.oldboy.live.roomutil.commondef.RoomInfo;
import com.melnodex.oldboy.live.roomutil.frg.FstUserListFrg;
import com.melnodex.oldboy.network.RequestUrl;

public class FstUserListDialog extends BaseFragmentDialog {
    public static FstUserListDialog newInstance(int streamerSuid) {
        FstUserListDialog fragment = new FstUserListDialog();
        Bundle args = new Bundle();
        args.putInt("suid", streamerSuid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        int streamerSuid =args.getInt("suid", 0);
        // commitAllowingStateLoss does not throw if the state was already saved, but the added
        // child can then be lost on restore.
        getChildFragmentManager().beginTransaction().add(R.id.fl_content, FstUserListFrg.getInstance(streamerSuid)).commitAllowingStateLoss();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        TextView title = rootView.findViewById(R.id.tv_title);
        title.getPaint().setFakeBoldText(true);

        rootView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        RoomInfo roomInfo = LivebcRoomState.getInstance().getRoomInfo();
        if (roomInfo != null) {
            title.setText(String.format("%s的粉丝团", roomInfo.streamer.name));
        }
    }

    @Override
    protected RequestUrl getRequestUrl() {
        // No request URL is given here; the member data comes from the embedded child fragment.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fst_user_list;
    }
}
