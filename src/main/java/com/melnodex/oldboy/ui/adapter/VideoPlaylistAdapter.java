/*
 * Shows a playlist of CommonBean videos with one highlighted entry. getView inflates or reuses a
 * row, then bindItem marks live items with a badge and highlights the entry at selectedPosition.
 * It also wires the row's click area to the inherited clickListener, with the position as the tag.
 * setSelectedPosition moves the highlight and asks ViewHelper to refresh only the old and new rows
 * of the given ListView.
 */
package com.melnodex.oldboy.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.ui.base.adapter.BaseListAdapter;
import com.melnodex.oldboy.ui.utils.AvatarLoader;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.ui.utils.ViewHelper;
import com.melnodex.ui.widget.round.RoundedImageView;

public class VideoPlaylistAdapter extends BaseListAdapter<CommonBean> {
    private class ViewHolder{
        RoundedImageView cover;
        TextView title;
        ImageView selectIcon;
        ImageView clickArea;
        RelativeLayout content;
        LinearLayout liveIcon;
        ImageView livingIcon;
    }
    /**
     * -1 means no entry is highlighted, since it matches no list position.
     */
    private int selectedPosition = -1;
    /**
     * The view argument is the inner content layout, not the whole row, so background changes
     * apply only to that layout.
     */
    private void bindItem(View view,ViewHolder holder,final int position){
        CommonBean mediaBean = getItem(position);
        // The literal is compared first, so a null mType simply hides the badge.
        if ("livebc".equals(mediaBean.mType)) {
            holder.liveIcon.setVisibility(View.VISIBLE);
            ImageLoader2.loadLocalImage(App.getContext(), R.drawable.living, holder.livingIcon);
        } else {
            holder.liveIcon.setVisibility(View.GONE);
        }

        if (selectedPosition == position) {
            // The selection arrow appears only when the highlighted entry has at least one
            // episode. Otherwise it stays INVISIBLE and keeps its space.
            if (mediaBean.mEpisodesList != null && mediaBean.mEpisodesList.size() > 0)
                holder.selectIcon.setVisibility(View.VISIBLE);
            else
                holder.selectIcon.setVisibility(View.INVISIBLE);
            view.setBackgroundResource(R.drawable.bg_video_playlist_selected_item);
        } else {
            holder.selectIcon.setVisibility(View.INVISIBLE);
            view.setBackgroundResource(R.drawable.bg_video_playlist_item);
        }
        // The position tag tells the shared clickListener which entry was tapped. The listener is
        // read at click time, so one set after binding still receives clicks.
        holder.clickArea.setTag(Integer.valueOf(position));
        holder.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });

        if (mediaBean != null) {
            holder.title.setText(mediaBean.mName);
            AvatarLoader.displayAvatar(mediaBean.mImgUrl, holder.cover);
        }
    }

    public int getSelectedPosition(){
        return selectedPosition;
    }
    public boolean isPositionSelected(int position) {
        return selectedPosition == position ? true : false;
    }

    /**
     * Selecting the current entry again does nothing. Otherwise the field changes first, then both
     * rows refresh, so the old one loses the highlight and the new one gains it without redrawing
     * the whole list.
     */
    public void setSelectedPosition(ListView mListView, int position){
        int oldPosition = selectedPosition;
        if (position == oldPosition)
            return;
        selectedPosition = position;
        ViewHelper.refreshItem(mListView, this, oldPosition);
        ViewHelper.refreshItem(mListView, this, position);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.video_item_gallery_image, parent, false);
            holder = new ViewHolder();
            holder.cover = (RoundedImageView) convertView.findViewById(R.id.video_image_item);
            holder.title = (TextView) convertView.findViewById(R.id.video_text_item);
            holder.content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_select_ep);
            holder.clickArea = (ImageView) convertView.findViewById(R.id.iv_on_click);
            holder.liveIcon = (LinearLayout) convertView.findViewById(R.id.live_icon);
            holder.livingIcon = (ImageView) convertView.findViewById(R.id.iv_living);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Binds through holder.content, so the selection background goes on the inner layout
        // rather than on convertView.
        bindItem(holder.content,holder,position);
        return convertView;
    }

}
