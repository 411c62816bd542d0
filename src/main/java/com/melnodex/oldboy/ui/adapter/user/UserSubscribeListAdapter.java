/*
 * Reuses the fans-list row layout to show subscriptions: each row gets the subscription's picture
 * and name, hides the user-number line, and turns the cancel-follow button into a visible "取消订阅"
 * button whose clicks go to the item-child click listener.
 */
package com.melnodex.oldboy.ui.adapter.user;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.SubscribeBean;
import com.melnodex.oldboy.ui.utils.AvatarLoader;

import java.util.List;

public class UserSubscribeListAdapter extends BaseQuickAdapter<SubscribeBean, BaseViewHolder> {

    public UserSubscribeListAdapter(@Nullable List<SubscribeBean> dataList) {
        super(R.layout.item_user_fans_list, dataList);
    }

    @Override
    protected void convert(BaseViewHolder helper, SubscribeBean item, int position) {
        if (item == null) {
            return;
        }
        ImageView userAvatar = helper.getView(R.id.iv_user_author);
        AvatarLoader.displayAuthor(item.pic, userAvatar);
        // Here false hides the user-number view and true keeps the reused button visible before
        // its label is replaced.
        helper.setText(R.id.tv_user_name, item.name)
                .setGone(R.id.tv_user_id, false)
                .setGone(R.id.btn_cancel_follow, true)
                .setText(R.id.btn_cancel_follow, "取消订阅");

        helper.addOnClickListener(R.id.btn_cancel_follow);
    }
}
