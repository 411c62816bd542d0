/*
 * Hosts, inside the dialog's content frame, an AudienceListFrg for the streamer whose id is passed
 * to newInstance.
 */
package com.melnodex.oldboy.live.dialog;

import android.os.Bundle;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.live.roomutil.frg.AudienceListFrg;
import com.melnodex.oldboy.network.RequestUrl;

public class AudienceListDialog extends BaseFragmentDialog {
    public static AudienceListDialog newInstance(int streamerSuid) {
        AudienceListDialog frg = new AudienceListDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("suid", streamerSuid);
        frg.setArguments(bundle);
        return frg;
    }


    @Override
    protected void initData() {
        Bundle bundle = getArguments();

        // Reads back the id that newInstance stored under "suid"; 0 is used only when the key is
        // missing.
        int suid = bundle.getInt("suid", 0);

        getChildFragmentManager().beginTransaction().add(R.id.fl_content, AudienceListFrg.getInstance(suid)).commitAllowingStateLoss();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_audience_list;
    }

    @Override
    protected RequestUrl getRequestUrl() {
        return null;
    }
}
