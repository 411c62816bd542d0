/*
 * Adapts a flat list of CommonBean albums to a list whose rows each hold two album cells. getCount
 * halves the data size, rounding up. getView inflates or reuses a row with its pair of cell
 * holders, then bindAlbum fills the two cells from flat indices position*2 and position*2+1. Each
 * bound cell stores its flat index as its tag and shares the inherited clickListener, so the click
 * handler works in data indices rather than row positions.
 */
package com.melnodex.oldboy.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.ui.base.adapter.BaseListAdapter;
import com.melnodex.oldboy.ui.utils.AvatarLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

// Shows two albums per row
public class DoubleAlbumAdapter extends BaseListAdapter<CommonBean> {
    /**
     * Caches the child views of one album cell. createHolder fills it so that binding skips
     * repeated findViewById calls.
     */
    protected static class AlbumHolder {
        public View root;

        public ImageView cover;
        public TextView title, subtitle;
        public CheckBox checkBox;
        public ImageView playIcon;

        public TextView playCount;
        public TextView score;
        public ImageView sourceIcon;
    }

    /**
     * Holds both cells of one row. It is stored as the row view's tag, so a recycled row keeps its
     * lookups.
     */
    protected static class DoubleHolder {
        public AlbumHolder first, second;
    }

    /**
     * All cells share these options: the default square cover shows while loading and for an empty
     * URL, and images are cached in memory and on disk.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.default_dance_square_cover)
            .showImageOnLoading(R.drawable.default_dance_square_cover).cacheInMemory(true).cacheOnDisk(true)
            .build();

    @Override
    public int getCount() {
        if (data != null) {
            // Rounds up so that an odd count still gets a last row. For example, 5 albums give
            // (5+1)/2 = 3 rows, and the last row holds index 4 and index 5.
            return (data.size() + 1) / 2;
        }
        return 0;
    }

    protected AlbumHolder createHolder(View root) {
        AlbumHolder holder = new AlbumHolder();
        holder.root = root;
        holder.cover = (ImageView) root.findViewById(R.id.item_cover);
        holder.title = (TextView) root.findViewById(R.id.item_title);
        holder.subtitle = (TextView) root.findViewById(R.id.item_subtitle);
        holder.playIcon = (ImageView) root.findViewById(R.id.btn_play);
        holder.playCount = (TextView) root.findViewById(R.id.tv_play_count);
        holder.score = (TextView) root.findViewById(R.id.tv_score);
        holder.sourceIcon = (ImageView) root.findViewById(R.id.icon_source);
        return holder;
    }

    protected void bindAlbum(AlbumHolder holder, int index) {
        final CommonBean bean = getItem(index);
        // A null bean hides the cell with INVISIBLE rather than GONE, so the other cell keeps its
        // half of the row.
        if (bean == null) {
            holder.root.setVisibility(View.INVISIBLE);
        } else {
            holder.root.setVisibility(View.VISIBLE);
            AvatarLoader.displayAvatar(bean.mImgUrl, holder.cover, displayOptions);
            // Numbering is one-based from the flat index, so index 4 shows as "5. name".
            holder.title.setText(String.format("%d. %s", index + 1, bean.mName));
            // Ended albums use the "共" prefix and ongoing ones use "更新至". Both are followed by the
            // child count and "集".
            String subtitle = bean.isEnd ? "共" : "更新至";
            subtitle += bean.mChildCount + "集";
            holder.subtitle.setText(subtitle);
            // The tag carries the flat data index, not the row position, for clickListener.
            holder.root.setTag(Integer.valueOf(index));
            holder.root.setOnClickListener(clickListener);
            holder.score.setVisibility(View.VISIBLE);
            holder.score.setText(bean.mScore + "分");
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DoubleHolder holder;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_list_double_album, parent, false);
            holder = new DoubleHolder();
            holder.first = createHolder(convertView.findViewById(R.id.item_first));
            holder.second = createHolder(convertView.findViewById(R.id.item_sec));
            convertView.setTag(holder);
        } else {
            holder = (DoubleHolder) convertView.getTag();
        }

        // With no data, the row is returned unbound and keeps whatever a recycled view last
        // showed.
        if (data == null || data.size() == 0) {
            return convertView;
        }
        int index = position * 2;
        bindAlbum(holder.first, index);
        bindAlbum(holder.second, index + 1);
        return convertView;
    }
}
