/*
 * Binds recommended users with avatar, name and follower count, and routes follow-button clicks to
 * the adapter's item-child click listener. onBindViewHolder accepts the same PAYLOADS_ADMIN_STATE
 * partial update as the fans adapter, toggling the set and cancel-admin buttons from UserManager's
 * room list and leaving every other bind to convert.
 */
package com.melnodex.oldboy.ui.adapter.user;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.ui.utils.AvatarLoader;

import com.melnodex.common.util.StringUtil;

import java.util.List;

public class UserRecommendListAdapter extends BaseQuickAdapter<UserBean, BaseViewHolder> {
    public static final String PAYLOADS_ADMIN_STATE = "payloads_admin_state";

    public UserRecommendListAdapter(@Nullable List<UserBean> dataList) {
        super(R.layout.item_user_recomment_attention, dataList);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserBean item, int position) {
        if (item == null) {
            return;
        }
        ImageView userAvatar = helper.getView(R.id.iv_user_author);
        // An empty icon string falls back to picurl.
        String icon = StringUtil.isEmpty(item.getIcon()) ? item.getPicurl() : item.getIcon();
        AvatarLoader.displayAuthor(icon, userAvatar);
        helper.setText(R.id.tv_user_name, item.getName())
                .setText(R.id.tv_user_id, String.format("%d粉丝", item.getFollower_count()));

        helper.addOnClickListener(R.id.btn_follow);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int positions, @NonNull List<Object> payloads) {
        if (positions >= 0 && positions < mData.size()) {
            UserBean item = mData.get(positions);
            if (item == null) {
                return;
            }
            // Only a first payload equal to PAYLOADS_ADMIN_STATE takes the partial path; an empty
            // payload list means a full rebind through convert.
            if (payloads != null && payloads.size() > 0 && payloads.get(0) != null
                    && payloads.get(0).equals(PAYLOADS_ADMIN_STATE)) {
                boolean isAdmin = UserManager.getInstance().isInRoomList(item.getSuid(), 1000);
                holder.setGone(R.id.btn_set, !isAdmin);
                holder.setGone(R.id.btn_cancel_admin, isAdmin);
            } else {
                super.onBindViewHolder(holder, positions, payloads);
            }
        } else {
            super.onBindViewHolder(holder, positions, payloads);
        }
    }
}
