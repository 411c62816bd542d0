/*
 * Shows a list of users with their name, id and rounded avatar, plus a pair of action buttons.
 * actionType 1000, 1001 or 1002 sets the action button's label to 任命, 禁言 or 拉黑, and any other
 * value keeps the label from the layout. When isManager is true the cancel button is shown and the
 * action button is hidden; otherwise it is the other way round. Taps on both buttons go to the
 * adapter's child-click listener.
 */
package com.melnodex.oldboy.ui.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;
import com.melnodex.oldboy.ui.utils.ImageLoader2;

import java.util.List;

public class UserListAdapter extends BaseQuickAdapter<SimpleUserInfo, BaseViewHolder> {
    private boolean isManager;
    private int actionType;

    public UserListAdapter(List<SimpleUserInfo> data, boolean isManager, int actionType) {
        super(R.layout.item_simple_user, data);
        this.isManager = isManager;
        this.actionType = actionType;

    }

    @Override
    protected void convert(BaseViewHolder helper, SimpleUserInfo item, int position) {
        helper.setText(R.id.tv_user_name, item.name);
        helper.setText(R.id.tv_user_id, "多多号：" + item.suid);
        ImageView iv = helper.getView(R.id.iv_user_author);
        ImageLoader2.loadRoundedBitmap(App.getContext(), item.upic, iv, R.drawable.default_dance_cover);
        switch (actionType) {
            case 1000:
                helper.setText(R.id.btn_set, "任命");
                break;
            case 1001:
                helper.setText(R.id.btn_set, "禁言");
                break;
            case 1002:
                helper.setText(R.id.btn_set, "拉黑");
                break;
            default:
                break;
        }
        if (isManager) {
            helper.setGone(R.id.btn_cancel_set, true);
            helper.setGone(R.id.btn_set, false);
        } else {
            helper.setGone(R.id.btn_cancel_set, false);
            helper.setGone(R.id.btn_set, true);
        }
        // Both ids are registered on every bind, including the hidden button's, so a child-click
        // handler must tell them apart by view id.
        helper.addOnClickListener(R.id.btn_cancel_set);
        helper.addOnClickListener(R.id.btn_set);
    }

}
