/*
 * Binds album entries to the item_home_header layout: a title, a rounded cover with a square
 * placeholder, and a badge. The badge shows either a new-album label or a count of newly added
 * videos, and the constructor flag can hide the count.
 */
package com.melnodex.oldboy.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.ui.utils.ImageLoader2;

import java.util.List;

public class AlbumListAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {
    /**
     * When true, the new-video count badge stays hidden, but the new-album badge still shows.
     */
    private boolean hideNewCount = false;

    public AlbumListAdapter(List<CommonBean> data,boolean hideNewCount) {
        super(R.layout.item_home_header, data);
        this.hideNewCount = hideNewCount;
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonBean item, int position) {

        helper.setText(R.id.item_title, item.mName);
        ImageView imageView = (ImageView) helper.getView(R.id.item_img);
        ImageLoader2.loadRoundedBitmap(App.getContext(), item.mImgUrl, imageView,R.drawable.default_dance_square_cover);

        TextView itemNewCount = (TextView)helper.getView(R.id.item_new_video_cnt);
        // A new album takes precedence over its video count. Every branch sets visibility, so a
        // recycled row never keeps a stale badge.
        if (item.isNew){
            itemNewCount.setVisibility(View.VISIBLE);
            itemNewCount.setText("新专辑");
            itemNewCount.setBackgroundResource(R.drawable.new_collection_bg);
        }else if(item.newVideoCnt  > 0){
            if(hideNewCount){
                itemNewCount.setVisibility(View.GONE);
            }else{
                itemNewCount.setVisibility(View.VISIBLE);
                // For newVideoCnt 3 the badge reads 新增3个.
                itemNewCount.setText("新增"+item.newVideoCnt+"个");
                itemNewCount.setBackgroundResource(R.drawable.new_video_count_bg);
            }
        }else{
            itemNewCount.setVisibility(View.GONE);
        }
    }

}
