/*
 * Lists post authors as a ranking. Each row loads the user's picture and shows a badge with the
 * number position + 1. Positions 0 to 3 each get their own frame background, badge background and
 * badge text color. Later rows get the default frame and a hidden badge.
 */
package com.melnodex.oldboy.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.PostBean;
import com.melnodex.oldboy.ui.utils.ImageLoader2;

import java.util.List;

public class HotBanzouUserAdapter extends BaseQuickAdapter<PostBean, BaseViewHolder> {
    /**
     * The list passed to the constructor, which is also handed to the base adapter.
     */
    List<PostBean> posts;

    public HotBanzouUserAdapter(@Nullable List<PostBean> posts) {
        super(R.layout.item_hotbz_user, posts);

        this.posts = posts;
    }

    @Override
    protected void convert(BaseViewHolder helper, PostBean item, int position) {

        // A post without a user is skipped entirely, so a recycled row keeps whatever the previous
        // binding left in it.
        if (item.getUser() != null) {
            ImageView artistImage = (ImageView) helper.getView(R.id.item_artist_img);
            ImageLoader2.loadImage(App.getContext(), item.getUser().getPicurl(), artistImage, R.drawable.default_dance_square_cover);

            // Each of the first four positions sets all three styles, so a recycled row does not
            // keep another rank's colors.
            if (position == 0) {
                helper.setVisible(R.id.tv_jiaobiao, true);
                helper.setBackgroundRes(R.id.rl_head_bg, R.drawable.first_line);
                helper.setBackgroundRes(R.id.tv_jiaobiao, R.drawable.bg_first);
                helper.setTextColor(R.id.tv_jiaobiao, App.getApp().getResources().getColor(R.color.first_yellow));
            } else if (position == 1) {
                helper.setVisible(R.id.tv_jiaobiao, true);
                helper.setBackgroundRes(R.id.rl_head_bg, R.drawable.second_line);
                helper.setBackgroundRes(R.id.tv_jiaobiao, R.drawable.bg_second);
                helper.setTextColor(R.id.tv_jiaobiao, App.getApp().getResources().getColor(R.color.second_silver));
            } else if (position == 2) {
                helper.setVisible(R.id.tv_jiaobiao, true);
                helper.setBackgroundRes(R.id.rl_head_bg, R.drawable.third_line);
                helper.setBackgroundRes(R.id.tv_jiaobiao, R.drawable.bg_third);
                helper.setTextColor(R.id.tv_jiaobiao, App.getApp().getResources().getColor(R.color.third_brown));
            } else if (position == 3) {
                helper.setVisible(R.id.tv_jiaobiao, true);
                helper.setBackgroundRes(R.id.rl_head_bg, R.drawable.forth_line);
                helper.setBackgroundRes(R.id.tv_jiaobiao, R.drawable.bg_forth);
                helper.setTextColor(R.id.tv_jiaobiao, App.getApp().getResources().getColor(R.color.forth_pink));

            } else {
                // From the fifth row on the badge is hidden, though its text is still set below.
                helper.setBackgroundRes(R.id.rl_head_bg, R.drawable.bg_default);
                helper.setVisible(R.id.tv_jiaobiao, false);
            }

            // The badge shows the 1-based rank: position 0 reads "1" and position 3 reads "4".
            helper.setText(R.id.tv_jiaobiao, (position + 1) + "");
        }
    }
}
