/*
 * Binds one live broadcast record per row. A row shows the room title, a time line from start to
 * end, and counts of visitors, gifts, new followers, gift givers, likes and income. A record
 * flagged forbidden gets a marker word in the time line and the illegal icon. The income detail
 * link is registered for child clicks.
 */
package com.melnodex.oldboy.ui.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.live.roomutil.commondef.LivebcDetailInfo;
import com.melnodex.oldboy.ui.controller.TimeTextFormatter;
import com.melnodex.oldboy.utils.TextSpanUtils;

import java.util.List;

public class LiveDetailAdapter extends BaseQuickAdapter<LivebcDetailInfo, BaseViewHolder> {
	public LiveDetailAdapter(List<LivebcDetailInfo> data) {
		super(R.layout.item_live_detail, data);
	}

	@Override
	protected void convert(BaseViewHolder holder, LivebcDetailInfo livebcDetailInfo, int position) {
		if (livebcDetailInfo == null) {
			return;
		}

		//标题
		holder.setText(R.id.tv_live_title, livebcDetailInfo.getRoomName());

		//时间
		String timeText = TimeTextFormatter.getInstance().formatDate(livebcDetailInfo.getBegin() * 1000L) + "  "
				 +  TimeTextFormatter.getInstance().formatTime(livebcDetailInfo.getBegin() * 1000L) + "至"+TimeTextFormatter.getInstance().formatTime( (livebcDetailInfo.getBegin()+livebcDetailInfo.getDuration() )*1000L)+ " 视频直播";
		// Times are in seconds and the end is begin + duration: begin 1000 with duration 3600
		// formats 4,600,000 ms. A forbidden record appends " 违规" after " 视频直播".
		if (livebcDetailInfo.isForbid()) {
			timeText += " " + "违规";
		}
		// The word passed here with forbid_yellow is the same one appended above. Only forbidden
		// rows contain it.
		holder.setText(R.id.tv_live_time, TextSpanUtils.createHighlightSpannable(timeText, "违规", mContext.getResources().getColor(R.color.forbid_yellow), 0, false));

		// setVisible keeps the icon's space when hidden, rather than collapsing it.
		holder.setVisible(R.id.iv_illgle, livebcDetailInfo.isForbid());

		//人数
		holder.setText(R.id.tv_members, livebcDetailInfo.getVisits() + "");

		//总共收到礼物数量
		holder.setText(R.id.tv_recieve_gift, livebcDetailInfo.getGiftCnt() + "");

		//新增粉丝
		holder.setText(R.id.tv_new_fans, livebcDetailInfo.getNewFollowers() + "");

		//送礼人数
		holder.setText(R.id.tv_send_gift_user, livebcDetailInfo.getMembersBuyGift() + "");

		//点赞人数
		holder.setText(R.id.tv_praise, livebcDetailInfo.getDianzan() + "");

		//收入
		TextView income_tv = holder.getView(R.id.tv_income);
		// The income text is the gift value plus " 戏币". The unit word is passed along with 0 and a
		// 14dp size converted to pixels.
		income_tv.setText(TextSpanUtils.createHighlightSpannable(livebcDetailInfo.getGiftValue() + " 戏币", "戏币", 0, DensityUtils2.toPx(14f), false));

		// Taps on the income detail link reach the owner through the adapter's child click
		// callback.
		holder.addOnClickListener(R.id.tv_income_detail);
	}
}
