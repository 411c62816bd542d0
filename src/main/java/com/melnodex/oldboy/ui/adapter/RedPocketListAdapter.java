/*
 * Shows red pockets with a countdown, in two states. When getLeftTime() is zero or less, a row
 * shows the finished label and image. Otherwise it shows the remaining time and the in-progress
 * drawable. Each state calls setGone on the close button with the opposite flag. Besides full
 * binds through convert, a partial notify whose first payload is PLAYLOADS_COUNTDOWN applies the
 * same state from mData at that position before the call goes on to the base class. Clicks on the
 * close and pocket images are registered as child clicks.
 */
package com.melnodex.oldboy.ui.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.live.roomutil.commondef.RedPocketInfo;
import com.melnodex.oldboy.ui.utils.DurationFormatter;
import com.melnodex.oldboy.ui.utils.ImageLoader2;

import java.util.List;

public class RedPocketListAdapter extends BaseQuickAdapter<RedPocketInfo, BaseViewHolder> {

    /**
     * This marker is compared with equals against the first payload entry in onBindViewHolder.
     */
    public static final String PLAYLOADS_COUNTDOWN = "payloads_countdown";

    public RedPocketListAdapter(@Nullable List<RedPocketInfo> data) {
        super(R.layout.item_red_pocket, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RedPocketInfo item, int position) {
        ImageView pocketImage = helper.getView(R.id.iv_red_pocket);
        if (item.getLeftTime() <= 0) {
            helper.setText(R.id.tv_red_count_down, "已结束");
            pocketImage.setImageResource(R.drawable.red_pocket_finish);
            helper.setGone(R.id.iv_close, true);
        } else {
            // The remaining time is multiplied by 1000L before formatting. For example, 90 left
            // passes 90000 to formatDuration.
            helper.setText(R.id.tv_red_count_down,
                DurationFormatter.formatDuration(item.getLeftTime() * 1000L));
            ImageLoader2.loadDrawableRes(mContext, R.drawable.red_pocet_ing, pocketImage);
            helper.setGone(R.id.iv_close, false);
        }
        // Child clicks are registered on every bind in both states, so the pocket image stays
        // clickable after it has finished.
        helper.addOnClickListener(R.id.iv_close);
        helper.addOnClickListener(R.id.iv_red_pocket);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int positions, @NonNull List<Object> payload) {
        if (payload != null && payload.size() > 0) {
            // Only the first payload entry is checked. Any other payload skips this block.
            if (payload.get(0)!=null && payload.get(0).equals(PLAYLOADS_COUNTDOWN)) {
                // Guards against a position that no longer indexes mData, for example after items
                // were removed while the update was pending. Such a position returns without
                // calling super.
                if (positions < 0 || positions >= mData.size()) {
                    return;
                }
                RedPocketInfo item = mData.get(positions);
                ImageView pocketImage = holder.getView(R.id.iv_red_pocket);
                if (item.getLeftTime() <= 0) {
                    holder.setText(R.id.tv_red_count_down, "已结束");
                    pocketImage.setImageResource(R.drawable.red_pocket_finish);
                    holder.setGone(R.id.iv_close, true);
                } else {
                    holder.setGone(R.id.iv_close, false);
                    ImageLoader2.loadDrawableRes(mContext, R.drawable.red_pocet_ing, pocketImage);
                    holder.setText(R.id.tv_red_count_down,
                        DurationFormatter.formatDuration(item.getLeftTime() * 1000L));
                }
            }
        }
        // Reached for every in-range call, including ones with an empty payload list, so the base
        // class still runs its own binding.
        super.onBindViewHolder(holder, positions, payload);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }
}
