/*
 * Binds the header items of the search result screen: an image, a title, and a type tag chosen
 * from the item's resource type or type string. The card width is computed once from
 * DeviceInfo.WIDTH and set on every row before the null check. Repertory items also get their
 * title rewritten to the parent name and the item name.
 */
package com.melnodex.oldboy.ui.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.type.ResType;
import com.melnodex.oldboy.ui.utils.ImageLoader2;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

import java.util.List;

/**
 * 搜索结果界面 头部
 */

public class SearchResultHeaderAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {

    public SearchResultHeaderAdapter(@Nullable List<CommonBean> data) {
        super(R.layout.item_home_header_v2, data);
        // When DeviceInfo.WIDTH is 0 the calculation is skipped, so itemWidth stays 0 and rows
        // keep their layout width.
        if(DeviceInfo.WIDTH != 0){
            calculateItemWidth();
        }
    }

    private  int itemWidth;
    /**
     * Removes three 8dp margins and two 10dp gaps, then takes 4/13 of what is left. The division
     * runs before the multiplication, so it truncates first. At 1080px and 3x density: 72 + 60 =
     * 132, (1080-132)/13 = 72, then 72*4 = 288px.
     */
    private void calculateItemWidth() {
        int layoutMarginTop = UIUtil.dip2px(App.getContext(), 8.0);
        int layoutSpaceWidth = UIUtil.dip2px(App.getContext(), 10.0);
        int totalMargin = layoutMarginTop*3+layoutSpaceWidth*(2);
        itemWidth = (DeviceInfo.WIDTH-totalMargin) / 13*4;
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonBean item, int position) {

        // The width is applied ahead of the null check, so even a row whose item is null gets the
        // computed width.
        View contentView = helper.getView(R.id.content_layout);
        if (itemWidth!=0){
            ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) contentView.getLayoutParams();
            lp.width=itemWidth;
            contentView.setLayoutParams(lp);
        }

        if (item == null) {
            return;
        }
        // 界面的头部分
        ImageView pic = helper.getView(R.id.item_img);
        ImageLoader2.loadImage(App.getContext(), item.mImgUrl, pic, R.drawable.default_dance_square_cover);
        helper.setText(R.id.item_title, item.mName);

        // The Audio resource type wins over mType. The checks then run in order and the first
        // match sets the tag.
        if (item.mResType == ResType.Audio) {
            helper.setText(R.id.item_type_icon, "舞曲");
            helper.setVisible(R.id.item_type_icon, true);
        } else if ("drama_genre".equals(item.mType)) {
            helper.setText(R.id.item_type_icon, "剧种");
            helper.setVisible(R.id.item_type_icon, true);
        } else if ("repertory".equals(item.mType)) {
            helper.setText(R.id.item_type_icon, "剧目");
            helper.setVisible(R.id.item_type_icon, true);
            // Overwrites the plain title set above with the parent name, a middle dot and the item
            // name.
            helper.setText(R.id.item_title, item.mPname + "·" + item.mName);
        } else if ("artist".equals(item.mType)) {
            helper.setText(R.id.item_type_icon, "名家");
            helper.setVisible(R.id.item_type_icon, true);
        } else {
            helper.setVisible(R.id.item_type_icon, false);
        }
    }
}
