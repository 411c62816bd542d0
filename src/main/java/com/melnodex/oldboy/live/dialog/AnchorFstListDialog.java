/*
 * Shows the signed-in user's fan-group list, hosting a FstUserListFrg for that user's id in the
 * content frame under a title built from the group name. initView registers the dialog on the
 * event bus and dismiss unregisters it. While it is registered, any DialogEvent reloads the group
 * name into the title. The rename row opens ChangeFstNameDialog as a child dialog.
 */
package com.melnodex.oldboy.live.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.common.util.StringUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.event.EventBusHelper;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.DialogEvent;
import com.melnodex.oldboy.live.roomutil.frg.FstUserListFrg;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.ui.utils.ImageLoader2;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AnchorFstListDialog extends BaseFragmentDialog implements View.OnClickListener {
    private TextView fstNameText;

    public static AnchorFstListDialog newInstance() {
        return new AnchorFstListDialog();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Unregistering here pairs with the register call in initView.
        EventBusHelper.unregister(this);
    }

    @Override
    protected void initData() {
        int suid = UserManager.getInstance().getSuid();
        // commitAllowingStateLoss lets the child list be added even if the host's state has
        // already been saved.
        getChildFragmentManager().beginTransaction().add(R.id.fl_content, FstUserListFrg.getInstance(suid)).commitAllowingStateLoss();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        EventBusHelper.register(this);
        fstNameText = rootView.findViewById(R.id.tv_fst_name);
        ImageView authorIcon = rootView.findViewById(R.id.iv_author);
        fstNameText.getPaint().setFakeBoldText(true);
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);
        rootView.findViewById(R.id.ll_change_fst_name).setOnClickListener(this);
        String fstName = UserManager.getInstance().getGroupName();
        // When no group name is set, the user's name stands in, cut to its first three characters.
        // A six-letter name becomes its first three letters, while a name of three or fewer is
        // used whole.
        if (StringUtils.isEmpty(fstName)) {
            if (UserManager.getInstance().getName().length() > 3)
                fstName = UserManager.getInstance().getName().substring(0, 3);
            else fstName = UserManager.getInstance().getName();
        }
        fstNameText.setText(String.format("%s的粉丝团", fstName));
        ImageLoader2.loadCircle(getActivity(), UserManager.getInstance().getAvatarUrl(), authorIcon, R.drawable.icon_author);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                dismiss();
                break;
            case R.id.ll_change_fst_name:
                ChangeFstNameDialog.newInstance().show(getChildFragmentManager(), "ChangeFstNameDialog");
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent baseEvent) {
        if (baseEvent instanceof DialogEvent) {
            String fstName = UserManager.getInstance().getGroupName();
            fstNameText.setText(String.format("%s的粉丝团", fstName));
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_anchor_fst_user_list;
    }

    @Override
    protected RequestUrl getRequestUrl() {
        return null;
    }
}
