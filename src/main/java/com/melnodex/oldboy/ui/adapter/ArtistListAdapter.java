/*
 * Binds ArtistBean entries to a numbered list row showing avatar, name, description and a rank
 * taken from the adapter position.
 */
package com.melnodex.oldboy.ui.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.ArtistBean;
import com.melnodex.oldboy.ui.utils.AvatarLoader;

import java.util.List;

public class ArtistListAdapter extends BaseQuickAdapter<ArtistBean, BaseViewHolder> {
    public ArtistListAdapter(List<ArtistBean> data) {
        super(R.layout.item_list_artist, data);
    }

    /**
     * Artist list using the list_more_data layout. All binding is left to convert.
     */
    public ArtistListAdapter() {
        super(R.layout.list_more_data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ArtistBean item, int position) {
        ImageView img = (ImageView) helper.getView(R.id.item_artist_img);
        AvatarLoader.displayCover(item.getIcon(),img);
        helper.setText(R.id.item_artist, item.getName());
        helper.setText(R.id.item_desp, item.getDesp());
        // Rank is position plus one, so the first row shows "1". The label follows the row's
        // position, not any field of the bean.
        helper.setText(R.id.item_num, (position + 1) + "");
    }
}
