/*
 * Lists gift income records, each with the giver's name and picture, the gift name and amount, the
 * time and the coin value. When showDateHeader is on, a row shows its date group title only at
 * position 0 or when the title differs from the previous row's. Consecutive records in one group
 * therefore share a single header.
 */
package com.melnodex.oldboy.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.live.roomutil.commondef.IncomeGiftInfo;
import com.melnodex.oldboy.ui.controller.TimeTextFormatter;
import com.melnodex.oldboy.ui.utils.ImageLoader2;

import java.util.List;

//收益详情Adapter
public class IncomeDetailAdapter extends BaseQuickAdapter<IncomeGiftInfo, BaseViewHolder> {

	/**
	 * When false, every row hides its date title.
	 */
	private boolean showDateHeader;

	public IncomeDetailAdapter(List<IncomeGiftInfo> data, boolean showDateHeader) {
		super(R.layout.item_income_detail, data);

		this.showDateHeader = showDateHeader;
	}

	@Override
	protected void convert(BaseViewHolder holder, IncomeGiftInfo giftInfo, int position) {
		if (giftInfo == null) {
			return;
		}
		//时间
		TextView titleView = holder.getView(R.id.title_tv);
		if (showDateHeader) {
			// time is in seconds; multiplying by 1000L gives milliseconds in long arithmetic, so
			// the product cannot overflow an int.
			String title = TimeTextFormatter.getInstance().formatGroupTitle(giftInfo.time * 1000L);
			titleView.setText(title);
			if (position == 0) {
				titleView.setVisibility(View.VISIBLE);
			} else {
				// The previous record is read straight from mData at position - 1, so row
				// positions are taken to be data indexes.
				IncomeGiftInfo preGiftInfo = mData.get(position - 1);
				String preTitle = TimeTextFormatter.getInstance().formatGroupTitle(preGiftInfo.time * 1000L);
				if (title.equals(preTitle)) {
					titleView.setVisibility(View.GONE);
				} else {
					titleView.setVisibility(View.VISIBLE);
				}
			}
		} else {
			titleView.setVisibility(View.GONE);

		}

		//名字
		holder.setText(R.id.tv_name, giftInfo.uinfo.name);

		//礼物信息
		holder.setText(R.id.tv_gift_info, String.format("%1sx%1d", giftInfo.gift.name, giftInfo.gift_ammount));

		//时间
		holder.setText(R.id.tv_time, TimeTextFormatter.getInstance().formatDate(giftInfo.time * 1000L));

		//分数
		holder.setText(R.id.tv_score, String.format("%d戏币", giftInfo.order_xcoin));

		//图像
		ImageView imgView = holder.getView(R.id.img_iv);
		ImageLoader2.loadImage(App.getContext(), giftInfo.uinfo.upic, imgView, R.drawable.icon_author);

		// Registers the picture for the adapter's child click callback, so its owner receives the
		// taps.
		holder.addOnClickListener(R.id.img_iv);
	}
}
