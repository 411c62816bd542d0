/*
 * Binds RoomInfo entries into item_livebc2 cards that share one fixed width derived from the
 * screen width. Each card shows the room cover, streamer avatar and names, plus a status image and
 * tip that read "抢红包" when has_redevlp is set and "直播中" otherwise.
 */
package com.melnodex.oldboy.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.live.roomutil.commondef.RoomInfo;
import com.melnodex.oldboy.ui.utils.ImageLoader2;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

import java.util.List;

public class LivebcListAdapterV2 extends BaseQuickAdapter<RoomInfo, BaseViewHolder> {

  private int itemWidth;

  public LivebcListAdapterV2(List<RoomInfo> data) {
    super(R.layout.item_livebc2, data);
    // When DeviceInfo.WIDTH is still 0 here, itemWidth stays 0 and convert keeps the layout's own
    // width; nothing in this class recomputes it later.
    if (DeviceInfo.WIDTH != 0) {
      updateItemWidth();
    }
  }

  private void updateItemWidth() {
    // The integer division runs before the multiplication. Example: width 1080 px and 4 dp equal
    // to 12 px give (1080 - 12) / 13 = 82, then 82 * 4 = 328 px per card.
    itemWidth = (DeviceInfo.WIDTH - UIUtil.dip2px(App.getContext(), 4.0)) / 13 * 4;
  }

  @Override
  protected void convert(BaseViewHolder helper, RoomInfo item, int pos) {
    if (item == null) {
      return;
    }

    final View contentView = helper.getView(R.id.content_layout);
    if (itemWidth != 0) {
      ViewGroup.LayoutParams lp = contentView.getLayoutParams();
      ((RecyclerView.LayoutParams)lp).width = itemWidth;
      contentView.setLayoutParams(lp);
    }

    ImageView iv_cover = helper.getView(R.id.iv_cover);
    ImageView iv_author = helper.getView(R.id.iv_author);
    if (item.has_redevlp) {
      ImageLoader2.loadRes(mContext, R.drawable.red_pocet_ing, (ImageView) helper.getView(R.id.iv_living));
      helper.setText(R.id.tv_tip, "抢红包");
    } else {
      ImageLoader2.loadRes(mContext, R.drawable.living, (ImageView) helper.getView(R.id.iv_living));
      helper.setText(R.id.tv_tip, "直播中");
    }

    String imgUrl = item.room_pic;
    ImageLoader2.loadRoundedBitmap(mContext, imgUrl, iv_cover, R.drawable.default_dance_cover);
    String upic = item.streamer.upic;
    ImageLoader2.loadCircle(mContext, upic, iv_author, R.drawable.icon_author);
    helper.setText(R.id.tv_author_name, item.streamer.name);
    helper.setText(R.id.tv_livebc_name, item.room_name);
  }
}
