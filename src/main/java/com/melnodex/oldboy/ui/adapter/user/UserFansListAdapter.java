/*
 * Binds UserBean rows for a fans or follow list, showing avatar, name and user number, plus
 * buttons whose visibility depends on the two constructor flags. In admin mode each row asks
 * UserManager whether the user is already in the room list and shows either the set button or the
 * cancel-admin button. onBindViewHolder lets callers send the PAYLOADS_ADMIN_STATE payload to
 * refresh just those two buttons without rebinding the whole row; every other bind falls through
 * to convert.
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

public class UserFansListAdapter extends BaseQuickAdapter<UserBean, BaseViewHolder> {
    /**
     * Payload that limits a rebind to the admin buttons; only the first payload is compared
     * against it, using equals.
     */
    public static final String PAYLOADS_ADMIN_STATE = "payloads_admin_state";

    private boolean showFollowButton = false;
    private boolean adminMode = false;

    public UserFansListAdapter(@Nullable List<UserBean> dataList, boolean isFollowMode, boolean isAdminMode) {
        super(R.layout.item_user_fans_list, dataList);
        showFollowButton = isFollowMode;
        this.adminMode = isAdminMode;
    }

    @Override
    protected void convert(BaseViewHolder helper, UserBean item, int position) {
        if (item == null) {
            return;
        }
        ImageView userAvatar = helper.getView(R.id.iv_user_author);
        // Falls back to the picurl field when the icon string is empty.
        String icon = StringUtil.isEmpty(item.getIcon()) ? item.getPicurl() : item.getIcon();
        AvatarLoader.displayAuthor(icon, userAvatar);
        helper.setText(R.id.tv_user_name, item.getName())
                .setText(R.id.tv_user_id, "用户号：" + item.getSuid())
                .setGone(R.id.btn_cancel_follow, showFollowButton && !adminMode);
        if (adminMode) {
            boolean isAdmin = UserManager.getInstance().isInRoomList(item.getSuid(), 1000);
            helper.setGone(R.id.btn_set, !isAdmin);
            helper.setGone(R.id.btn_cancel_admin, isAdmin);
        } else {
            // Outside admin mode both admin buttons are hidden, whatever the room list says.
            helper.setGone(R.id.btn_set, false);
            helper.setGone(R.id.btn_cancel_admin, false);
        }

        // Clicks on the three buttons are routed to the adapter's item-child click listener.
        helper.addOnClickListener(R.id.btn_cancel_follow);
        helper.addOnClickListener(R.id.btn_set);
        helper.addOnClickListener(R.id.btn_cancel_admin);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int positions, @NonNull List<Object> payloads) {
        // Positions outside mData go straight to the default bind, and a null item leaves the
        // holder untouched.
        if (positions >= 0 && positions < mData.size()) {
            UserBean item = mData.get(positions);
            if (item == null) {
                return;
            }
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
