/*
 * Binds the users who won from a red packet, showing avatar, name and the amount won.
 */
package com.melnodex.oldboy.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;
import com.melnodex.oldboy.ui.utils.ImageLoader2;

import java.util.List;

public class WinRedpocketUserAdapter extends BaseQuickAdapter<SimpleUserInfo, BaseViewHolder> {

    public WinRedpocketUserAdapter(@Nullable List<SimpleUserInfo> data) {
        super(R.layout.item_win_redpocket, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SimpleUserInfo item, int position) {
        // Falls back to the author icon drawable for the avatar.
        ImageLoader2.loadHeadImage(mContext, item.upic, (ImageView) helper.getView(R.id.iv_head), R.drawable.icon_author);
        helper.setText(R.id.tv_uname, item.name);
        // A bonus of 5 shows as " x 5".
        helper.setText(R.id.tv_win_count, String.format(" x %d", item.bonus));
    }
}
