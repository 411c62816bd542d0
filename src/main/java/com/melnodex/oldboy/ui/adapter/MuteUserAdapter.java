/*
 * Lists users with a mute status, avatar, name and id, in one of two modes set by showCancel.
 * Cancel mode shows btn_cancel_set and the mute status; the other mode shows only btn_set.
 * mute_remain uses -1 and -2 for the two fixed mute kinds, and any other value is a remaining
 * time.
 */
package com.melnodex.oldboy.ui.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;
import com.melnodex.oldboy.ui.utils.DurationFormatter;
import com.melnodex.oldboy.ui.utils.ImageLoader2;

import java.util.List;

public class MuteUserAdapter extends BaseQuickAdapter<SimpleUserInfo, BaseViewHolder> {

    /**
     * Public and read on every bind, so a change only shows in rows bound after it.
     */
    public boolean showCancel = false;

    public MuteUserAdapter(List<SimpleUserInfo> items, boolean showCancel) {
        super(R.layout.item_mute_user, items);
        this.showCancel = showCancel;
    }

    @Override
    protected void convert(BaseViewHolder helper, SimpleUserInfo item, int position) {
        helper.setText(R.id.tv_user_name, item.name);
        helper.setText(R.id.tv_user_id, "多多号：" + item.suid);

        ImageView ivUserHead = (ImageView) helper.getView(R.id.iv_user_author);

        // -1 and -2 pick fixed labels, and any other value goes to the countdown branch.
        int remain = item.mute_remain;
        if (remain == -1) {
            helper.setText(R.id.tv_mute_type, "本场直播禁言");
        } else if (remain == -2) {
            helper.setText(R.id.tv_mute_type, "永久禁言");
        } else {
            // The value is multiplied by 1000 before formatting, so 90 becomes 90000.
            String expieStr = DurationFormatter.formatMinutesSeconds(remain * 1000);
            helper.setText(R.id.tv_mute_type, String.format("禁言剩余：%s", expieStr));
        }

        ImageLoader2.loadRoundedBitmap(App.getContext(), item.upic, ivUserHead, R.drawable.default_dance_cover);

        if (showCancel) {
            helper.setGone(R.id.btn_cancel_set, true);
            helper.setGone(R.id.btn_set, false);
            helper.setGone(R.id.tv_mute_type, true);
        } else {
            helper.setGone(R.id.btn_cancel_set, false);
            helper.setGone(R.id.btn_set, true);
            helper.setGone(R.id.tv_mute_type, false);
        }

        // Both buttons are registered on every bind even when gone; the child-click listener tells
        // them apart by view id.
        helper.addOnClickListener(R.id.btn_cancel_set);
        helper.addOnClickListener(R.id.btn_set);
    }
}
