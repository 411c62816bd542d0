/*
 * Binds the live room's audience ranking for each viewer: nickname (masked or plain), rank colored
 * for the top three, score, avatar, grade badge, intimacy badge and admin icon. Name masking is
 * decided once in the constructor from LivebcRoomState. A flag chooses whether the score column
 * shows the intimacy score. Each visual branch sets its state both ways, so recycled rows don't
 * carry over another viewer's badges or colors.
 */
package com.melnodex.oldboy.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.device.dlna.errors.TextHelper;
import com.melnodex.oldboy.live.manager.LivebcRoomState;
import com.melnodex.oldboy.live.roomutil.commondef.AudienceInfo;
import com.melnodex.oldboy.live.roomutil.commondef.IntimateInfo;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.utils.CommonUtils;

import java.util.List;

/**
 * 直播间在线观众列表页面的 adapter
 *
 */
public class AudienceListAdapter extends BaseQuickAdapter<AudienceInfo, BaseViewHolder>{

    /**
     * Fixed at construction, so later changes to the room state do not affect this adapter.
     */
    private boolean shouldMaskName;
    /**
     * When true, rows with an intimacy level above 0 show the intimacy score in tv_score,
     * overwriting the regular score set earlier.
     */
    private boolean showIntimateScore;

    public AudienceListAdapter(List<AudienceInfo> data, boolean showIntimateScore) {
        super(R.layout.item_audience, data);

        // 隐身观众不能看到其他观众的真实昵称
        shouldMaskName = LivebcRoomState.getInstance().isAnonymous()
                && !LivebcRoomState.getInstance().isSelfStreamer();

        this.showIntimateScore = showIntimateScore;
    }

    private String maskName(String name) {
        if (shouldMaskName && !TextHelper.isBlankOrZero(name)) {
            // Keeps only the first character, so "Alice" becomes "A***". Names for which
            // TextHelper.isBlankOrZero is true pass through unchanged.
            return name.substring(0, 1) + "***";
        } else {
            return name;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, AudienceInfo item, int position) {
        if (item == null) {
            return;
        }

        // 观众昵称
        helper.setText(R.id.tv_name, maskName(item.name));
        // Positions are 0-based, so position 0 shows rank 1 in the first-place color.
        int rankPosition = position + 1;
        if (position == 0) {
            helper.setTextColor(R.id.tv_name, mContext.getResources().getColor(R.color.first_yellow));
            helper.setTextColor(R.id.tv_rank,mContext.getResources().getColor(R.color.first_yellow));
        } else if (position == 1) {
            helper.setTextColor(R.id.tv_name, mContext.getResources().getColor(R.color.second_silver));
            helper.setTextColor(R.id.tv_rank,mContext.getResources().getColor(R.color.second_silver));
        } else  if (position == 2) {
            helper.setTextColor(R.id.tv_name, mContext.getResources().getColor(R.color.third_brown));
            helper.setTextColor(R.id.tv_rank,mContext.getResources().getColor(R.color.third_brown));
        } else {
            // Rows from fourth place on use separate default colors for name and rank.
            helper.setTextColor(R.id.tv_name, mContext.getResources().getColor(R.color.text_color_v1));
            helper.setTextColor(R.id.tv_rank,mContext.getResources().getColor(R.color.text_color_v2));
        }
        // 排名
        helper.setText(R.id.tv_rank, rankPosition + "");
        // 代言值
        helper.setText(R.id.tv_score, item.score + "");
        // 设置头像与身份标识，先填充默认头像，再用数据中头像替换掉
        ImageView imageView = helper.getView(R.id.img_iv);
        ImageLoader2.loadRoundedBitmap(App.getContext(), item.upic, imageView,R.drawable.icon_author);
        // 设置等级标识
        if (item.grade > 0) {
            helper.setVisible(R.id.fl_user_grade,true);
            CommonUtils.setLevelViews(item.grade, helper.getView(R.id.fl_user_grade), (TextView) helper.getView(R.id.tv_user_grade), (ImageView) helper.getView(R.id.iv_user_grade));
        } else {
            helper.setGone(R.id.fl_user_grade, false);
        }

        // 设置亲密度等级标识
        TextView intimateTv = helper.getView(R.id.tv_fst_level);
        IntimateInfo intimateInfo = item.intim;
        if (intimateInfo != null && intimateInfo.level > 0) {
            intimateTv.setVisibility(View.VISIBLE);
            intimateTv.setText(item.intim.level + "");
            // A lightup value of 1 selects the lit badge, and any other value gets the extinct
            // background.
            if (item.intim.lightup == 1) {
                intimateTv.setBackgroundResource(R.drawable.fst_icon_level);
            } else {
                intimateTv.setBackgroundResource(R.drawable.fst_level_extinct);
            }
            // 亲密度榜单显示亲密度分数
            if (showIntimateScore) {
                helper.setText(R.id.tv_score, item.intim.intimate + "");
            }
        } else {
            intimateTv.setVisibility(View.GONE);
        }

        // 设置管理员身份
        if (item.admin) {
            // setGone with true shows the admin icon, and with false removes it from the layout
            // entirely.
            helper.setGone(R.id.iv_admin,true);
        } else {
            helper.setGone(R.id.iv_admin,false);
        }
    }
}
