/*
 * Feeds a list view of album snapshots, each row showing a title, cover, video count and type icon
 * inflated from item_home_header. The collapsed flag decides how many rows getCount reports: while
 * collapsed the list is capped at maxCount, and when the data is longer the last visible slot
 * becomes a "更多>>" row; once expanded every item is shown plus a trailing "收起<<" row. setData and
 * toggleCollapsed both finish with notifyDataSetChanged, so getView always reads the current data
 * and flag.
 */
package com.melnodex.oldboy.ui.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.data.type.ResType;
import com.melnodex.oldboy.ui.base.adapter.BaseListAdapter;
import com.melnodex.oldboy.ui.utils.AvatarLoader;

import java.util.List;

/**
 * 专辑快照列表适配器
 */

public class BooklistSnapAdapter extends BaseListAdapter<CommonBean> {

    private static final String TAG = "BooklistSnapAdapter";

    protected int startIndex = 0; // 需要显示的第一项
    /**
     * Cap on visible rows while collapsed, set by the constructor; the cap includes the "更多>>"
     * slot.
     */
    protected int maxCount = Integer.MAX_VALUE; // 需要显示的总项

    protected boolean collapsed = true; // 是否收起

    private static final int TEXT_COLOR = Color.rgb(0x33, 0x33, 0x33);
    private static final int[] COLORS = {
            Color.rgb(0xff, 0x87, 0x28),
            Color.rgb(0x84, 0x47, 0x94),
            Color.rgb(0xf3, 0x61, 0x63),
            Color.rgb(0x56, 0x9d, 0xe0),
            Color.rgb(0x2b, 0xc6, 0xc8),
            Color.rgb(0x60, 0xc2, 0x49),
            Color.rgb(0xda, 0x9f, 0x00)
    };

    public BooklistSnapAdapter(int count) {
        maxCount = count;
    }

    private String keyword;

    public int getStartIndex() {
        return startIndex;
    }

    /**
     * Replaces the whole list and stores the keyword alongside it, then forces every row to
     * rebind.
     */
    public void setData(CommonBeanList list, String keyword) {
        data = list;
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    public void toggleCollapsed() {
        // 切换放开、折叠
        collapsed = !collapsed;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Collapsed gives min(size, maxCount), e.g. 8 items with maxCount 5 gives 5; expanded
        // gives size plus one for the "收起<<" row, e.g. 9, while an empty list stays 0 so no lone
        // collapse row appears.
        int count = data == null ? 0 : data.size();
        if (collapsed) {
            count = Math.min(count, maxCount);
        } else if (count > 0) {
            ++count;
        }
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_home_header, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.titleView = convertView
                    .findViewById(R.id.item_title);
            viewHolder.coverView = convertView.findViewById(R.id.item_img);
            viewHolder.tracksView = convertView.findViewById(R.id.item_tracks);
            viewHolder.typeIconView = convertView.findViewById(R.id.item_type_icon);
            convertView.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        if (data == null || data.size() == 0) {
            return null;
        }
        // 更多
        if (collapsed && position == maxCount - 1 && data.size() > maxCount) {
            holder.titleView.setTextColor(TEXT_COLOR);
            holder.titleView.setText("更多>>");
            holder.coverView.setImageResource(0);
            holder.tracksView.setText("");
            holder.typeIconView.setImageResource(0);
            return convertView;
        }
        // 收起
        if (!collapsed && position == data.size()) {
            holder.titleView.setTextColor(TEXT_COLOR);
            holder.titleView.setText("收起<<");
            holder.coverView.setImageResource(0);
            holder.tracksView.setText("");
            holder.typeIconView.setImageResource(0);
            return convertView;
        }
        // 列表中的一项
        CommonBean listItemData = data.get(position);

        holder.titleView.setText(listItemData.mName);
        // 有效资源加载封面（失败时用默认图），否则清空封面
        if (listItemData.mRid != -1) {
            AvatarLoader.display(listItemData.mImgUrl, holder.coverView, AvatarLoader
                    .buildDefaultOptions(R.drawable.default_dance_square_cover, 0));
        } else {
            holder.coverView.setImageResource(0);
        }
        // Builds the subtitle from the child count, e.g. 12 gives "12个视频".
        holder.tracksView.setText(listItemData.mChildCount + "个视频");

        if (ResType.Video == listItemData.mChildType) {
            holder.typeIconView.setImageResource(R.drawable.icon_video);
        } else {
            holder.typeIconView.setImageResource(0);
        }

        return convertView;
    }

    class ViewHolder {
        public TextView titleView;
        private ImageView coverView;
        private TextView tracksView;
        private ImageView typeIconView;
    }
}
