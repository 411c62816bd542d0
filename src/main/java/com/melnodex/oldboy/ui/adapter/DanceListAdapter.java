/*
 * Binds dance tracks to list rows, inflating each row once and reusing it through a holder stored
 * as the view's tag. Only the row whose position equals selectedPosition expands. That row shows
 * the bottom button bar and a CirclePlay control set from the track's duration, progress and play
 * status. The control is also published in the public circlePlay field so outside code can reach
 * the playing row. Every click inside a row goes to the inherited itemListener along with the
 * clicked view, so the receiver tells content, play, video-list and download clicks apart by view.
 * When showFirstChar is set, a first-character header marks the start of each run of items with
 * the same first character.
 */
package com.melnodex.oldboy.ui.adapter;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.common.util.CountFormatter;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.bean.DanceBean;
import com.melnodex.oldboy.download.DownloadManager2;
import com.melnodex.oldboy.ui.base.adapter.BaseListAdapter;
import com.melnodex.oldboy.ui.utils.DurationFormatter;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.widget.audio.CirclePlay;
import com.melnodex.ui.widget.DuoImageView;

/**
 * 舞曲列表适配器
 */
public class DanceListAdapter extends BaseListAdapter<DanceBean> {
    private int selectedPosition = -1;
    public CirclePlay circlePlay;
    private final boolean showFirstChar;
    private       CommonBean category;

    public DanceListAdapter(CommonBean category, boolean showFirstChar) {
        this.category = category;
        this.showFirstChar = showFirstChar;
    }

    /**
     * Builds "查看<count>个视频" with only the count in bold. For example, cmCnt "12" gives startIdx 2
     * and endIdx 4, so characters 2 and 3 get the bold span. The fixed leading text has no digits,
     * so indexOf lands on the inserted count.
     */
    private SpannableStringBuilder buildVideoCountText(String cmCnt) {
        String tips = "查看" + cmCnt + "个视频";
        SpannableStringBuilder style = new SpannableStringBuilder(tips);
        int startIdx = tips.indexOf(cmCnt);
        int endIdx = startIdx + cmCnt.length();
        style.setSpan(new StyleSpan(Typeface.BOLD), startIdx, endIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only stores the position. Rows change on their next bind, so the caller has to refresh the
     * list for the expanded row to move.
     */
    public void setSelectedPosition(int selectedPosition) {
        if (this.selectedPosition == selectedPosition) {
            return;
        }
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DanceViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(MainActivity.Instance).inflate(R.layout.item_dance_list, parent,false);
            holder = new DanceViewHolder();
            holder.titleText = convertView.findViewById(R.id.title_tv);
            holder.firstCharText = convertView.findViewById(R.id.tv_line);
            holder.newText = convertView.findViewById(R.id.tv_new);
            holder.hotPlayText = convertView.findViewById(R.id.hot_play_tv);
            holder.picView = convertView.findViewById(R.id.iv_dance_pic);
            holder.bottomLayout = convertView.findViewById(R.id.ll_bottom);
            holder.circlePlay = convertView.findViewById(R.id.mCirclePlayView);
            holder.videoListButton = convertView.findViewById(R.id.btn_video_list);
            holder.contentLayout = convertView.findViewById(R.id.ll_content);
            holder.downButton = convertView.findViewById(R.id.btn_down);
            holder.artistText = convertView.findViewById(R.id.tv_artist);
            holder.durationText = convertView.findViewById(R.id.duration_tv);
            convertView.setTag(holder);
        } else {
            holder = (DanceViewHolder) convertView.getTag();
        }
        // bean and position are final, so the listeners created below capture this row's item.
        // They are recreated on every bind because a reused row may now show a different item.
        final DanceBean bean = getItem(position);
        holder.titleText.setText(bean.getTitle());

        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean != null) {
                    itemListener.onItemClick(v, bean, position);
                }
            }
        });
        // Both branches set visibility explicitly because a recycled row may still carry another
        // item's state.
        if (bean.getHotAudio().isNew) {
            holder.newText.setVisibility(View.VISIBLE);
        } else {
            holder.newText.setVisibility(View.GONE);
        }

        holder.hotPlayText.setText(CountFormatter.formatCount(bean.getHotAudio().mPlayCount));
        ImageLoader2.loadImage(App.getContext(), bean.getThumb(), holder.picView, R.drawable.default_dance_square_cover);

        holder.artistText.setText(TextUtils.isEmpty(bean.getHotAudio().mArtist) ? "佚名" : bean.getHotAudio().mArtist);

        holder.durationText.setText(DurationFormatter.format(bean.getHotAudio().mDuration));

        if (selectedPosition == position) {
            holder.bottomLayout.setVisibility(View.VISIBLE);
            holder.circlePlay.setVisibility(View.VISIBLE);
            // Overwritten each time the selected row binds, so it always refers to the control of
            // the most recently bound selected row.
            circlePlay = holder.circlePlay;
            holder.circlePlay.setDuration(bean.getDuration());
            holder.circlePlay.setProgress(bean.getProgress());
            holder.circlePlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemListener.onItemClick(view, bean, position);
                }
            });
            // 0 preparing, 1 playing, 2 paused, 3 error
            switch (bean.getPlayStatus()) {
                // Status values outside 0 to 3 match no case and leave the control in whatever
                // state the recycled view had.
                case 0:
                    holder.circlePlay.showLoading();
                    break;
                case 1:
                    holder.circlePlay.play();
                    break;
                case 2:
                    holder.circlePlay.pause();
                    break;
                case 3:
                    holder.circlePlay.showError();
                    break;
            }
            holder.videoListButton.setText(buildVideoCountText("" + bean.getVideoCnt()));
            // When DownloadManager2 reports the track's mRid as downloadable, the button reads
            // "已添加" and is disabled. Otherwise it offers the download and is enabled.
            if (DownloadManager2.getInstance().isDownloadable(bean.getHotAudio().mRid)) {
                holder.downButton.setText("已添加");
                holder.downButton.setEnabled(false);
            } else {
                holder.downButton.setText("下载舞曲");
                holder.downButton.setEnabled(true);
            }
        } else {
            // Unselected rows hide both the button bar and the play control, so only the selected
            // row is expanded.
            holder.bottomLayout.setVisibility(View.GONE);
            holder.circlePlay.setVisibility(View.GONE);
        }
        // These two listeners are set on every row, including collapsed rows whose buttons are
        // hidden.
        holder.videoListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemListener.onItemClick(view, bean, position);
            }
        });
        holder.downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemListener.onItemClick(view, bean, position);
            }
        });

        // The header shows at position 0 and wherever the first character differs from the
        // previous item's. For example, first characters A, A, B show headers at positions 0 and 2
        // only. The header text is set even when the header stays hidden.
        if (showFirstChar) {
            holder.firstCharText.setText(bean.getFirstChar() + "");
            if (position == 0) {
                holder.firstCharText.setVisibility(View.VISIBLE);
            } else {
                DanceBean b = getItem(position - 1);
                if (bean.getFirstChar() != b.getFirstChar()) {
                    holder.firstCharText.setVisibility(View.VISIBLE);
                } else {
                    holder.firstCharText.setVisibility(View.GONE);
                }
            }
        } else {
            holder.firstCharText.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class DanceViewHolder {
        private TextView         titleText;
        private DuoImageView     picView;
        private TextView         firstCharText;
        private TextView         hotPlayText;
        private TextView         newText;
        private LinearLayout     bottomLayout;
        private CirclePlay       circlePlay;
        private Button           videoListButton;
        private LinearLayout     contentLayout;
        private Button           downButton;
        private TextView artistText;
        private TextView durationText;
    }
}
