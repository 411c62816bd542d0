/*
 * Ranking list of singing videos, where each row shows the poster's name, a 1-based rank, an
 * avatar and a VIP badge. The first three positions colour the name and rank with the
 * first_yellow, second_silver and third_brown resources, and later positions use the normal text
 * colours. An item that is null or has no user returns before binding, so its row keeps whatever
 * it showed before.
 */
package com.melnodex.oldboy.ui.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.PostBean;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.bean.VipInfoBean;
import com.melnodex.oldboy.ui.utils.ImageLoader2;

import java.util.List;

/**
 * 文件名：SingVideoAdapter
 * 功能描述：演唱视频排名 适配器
 */

public class SingVideoAdapter extends BaseQuickAdapter<PostBean, BaseViewHolder> {

    public SingVideoAdapter(List<PostBean> data) {
        super(R.layout.item_sing_video, data);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void convert(BaseViewHolder helper, PostBean item, int position) {
        if (item == null || item.getUser() == null) {
            return;
        }

        UserBean user = item.getUser();
        helper.setText(R.id.tv_name, user.getName());
        // Every branch sets both colours, so a reused row never keeps a top-three colour. The name
        // and the rank number are always tinted together.
        if (position == 0) {
            helper.setTextColor(R.id.tv_name,
                mContext.getResources().getColor(R.color.first_yellow));
            helper.setTextColor(R.id.tv_rank,
                mContext.getResources().getColor(R.color.first_yellow));

        } else if (position == 1) {
            helper.setTextColor(R.id.tv_name,
                mContext.getResources().getColor(R.color.second_silver));
            helper.setTextColor(R.id.tv_rank,
                mContext.getResources().getColor(R.color.second_silver));
        } else if (position == 2) {
            helper.setTextColor(R.id.tv_name,
                mContext.getResources().getColor(R.color.third_brown));
            helper.setTextColor(R.id.tv_rank,
                mContext.getResources().getColor(R.color.third_brown));
        } else {
            helper.setTextColor(R.id.tv_name,
                mContext.getResources().getColor(R.color.text_color_v1));
            helper.setTextColor(R.id.tv_rank,
                mContext.getResources().getColor(R.color.text_color_v2));
        }
        // position + 1 + "" adds the integers first and then converts to text, so position 2 shows
        // "3", not "21".
        helper.setText(R.id.tv_rank, position + 1 + ""); // 名次

        ImageView picIv = helper.getView(R.id.img_iv);
        ImageLoader2.loadImage(App.getContext(), user.getPicurl(), picIv,
            R.drawable.default_dance_cover);

        VipInfoBean vipInfoBean = user.getVipInfo();

        // A null vipInfo calls setGone with false on the badge. Otherwise the badge is made
        // visible and shows the active or expired icon depending on vipInfoBean.vip.
        if (vipInfoBean == null) {
            helper.setGone(R.id.iv_vip, false);
        } else {
            helper.setVisible(R.id.iv_vip, true);
            if (vipInfoBean.vip) {
                helper.setImageResource(R.id.iv_vip, R.drawable.vip_icon);
            } else {
                helper.setImageResource(R.id.iv_vip, R.drawable.vip_icon_expird);
            }
        }
    }
}
