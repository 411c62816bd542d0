/*
 * Binds each recorded Song into a row of item_record_list. Each row shows the name, the month-day
 * record date, the formatted duration and a cover with a square placeholder, plus an upload button
 * and a delete button. Both buttons report to the one OnItemActionListener given through
 * setActionListener. Clicks made while no listener is set do nothing. Once item.isUpload is true
 * the upload button is disabled and relabelled, so only songs not yet uploaded can raise onUpload.
 */
package com.melnodex.oldboy.ui.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.Song;
import com.melnodex.oldboy.ui.controller.TimeTextFormatter;
import com.melnodex.oldboy.ui.utils.DurationFormatter;
import com.melnodex.oldboy.ui.utils.ImageLoader2;

import java.util.List;

/**
 * 文件名：RecordListAdapter
 * 功能描述： 录制 适配器
 */

public class RecordListAdapter extends BaseQuickAdapter<Song, BaseViewHolder> {

    public RecordListAdapter(@Nullable List<Song> data) {
        super(R.layout.item_record_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final Song item, final int position) {
        helper.setText(R.id.tv_bz_name, item.name)
            .setText(R.id.tv_record_date,
                TimeTextFormatter.getInstance().formatMonthDay(item.recordate))
            .setText(R.id.tv_duration, DurationFormatter.formatDuration(item.recordDuration));

        // 1.加载封面
        ImageView ivImage = helper.getView(R.id.iv_pic);
        // 加载封面
        ImageLoader2.loadImage(App.getContext(), item.thumbPath, ivImage,
            R.drawable.default_dance_square_cover);

        // 2 处理上传逻辑
        final Button etUpload = helper.getView(R.id.upload_btn);
        // Both branches set the enabled state and the label because a recycled row may still carry
        // the previous song's values.
        if (item.isUpload) {
            etUpload.setEnabled(false);
            etUpload.setText("已上传");
        } else {
            etUpload.setText("上传");
            etUpload.setEnabled(true);
            // The click passes the position captured when this row was bound, together with the
            // bound item.
            etUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onUpload(position, item);
                    }
                }
            });
        }

        // 3 子项目删除
        Button goDetail = helper.getView(R.id.record_delete_btn);
        // The delete button is wired on every bind whatever the upload state, so every row can
        // raise onDelete.
        goDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete(position, item);
                }
            }
        });
    }

    /**
     * The listener is read when the click happens, not at bind time, so a listener set after rows
     * are bound still gets their clicks.
     */
    public OnItemActionListener listener;

    public void setActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * The position given to both callbacks is the adapter index that convert received for that
     * row.
     */
    public interface OnItemActionListener {

        void onUpload(int position, Song song);

        void onDelete(int position, Song song);
    }
}
