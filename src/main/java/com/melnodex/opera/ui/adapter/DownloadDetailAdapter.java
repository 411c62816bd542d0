/*
 * Binds the tasks of one downloaded album and shares a single click listener between the delete
 * buttons, which are tagged with their row position, and the play circles. The screen sets
 * playingId, and each bind compares a task's id with it. The matching row, if it is finished
 * audio, publishes its circle in progressView together with its play position and state. Other
 * rows reset their circle and withdraw it from progressView if it was the published one, so
 * recycling never leaves progressView on the wrong row.
 */
package com.melnodex.opera.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.oldboy.download.DownloadState;
import com.melnodex.opera.R;
import com.melnodex.opera.data.DownloadTask;
import com.melnodex.opera.data.MediaType;
import com.melnodex.opera.ui.base.BaseListAdapter;
import com.melnodex.opera.ui.widget.audio.CirclePlay;

/**
 * The tasks of a downloaded album: name, download state, a delete button (tagged with the row
 * position) and, for finished audio, a play circle. progressView is the circle of the row that
 * plays (playingId), so the screen can move its progress.
 */
public class DownloadDetailAdapter extends BaseListAdapter<DownloadTask> {

    private View.OnClickListener clickListener;
    /**
     * -1 means none; setPlayingId redraws at once so that progressView follows.
     */
    private int playingId = -1;
    public CirclePlay progressView;

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public int getPlayingId() {
        return playingId;
    }

    public void setPlayingId(int id) {
        playingId = id;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.opera_item_download_task, parent, false);
        }
        DownloadTask item = getItem(position);
        ((TextView) convertView.findViewById(R.id.opera_title)).setText(item.name != null ? item.name : item.title);
        ((TextView) convertView.findViewById(R.id.opera_count)).setText(stateText(item));
        View delete = convertView.findViewById(R.id.download_delete_btn);
        delete.setTag(position);
        delete.setOnClickListener(clickListener);
        CirclePlay play = (CirclePlay) convertView.findViewById(R.id.mCirclePlayView);
        // Only finished audio can be played here. Other rows hide the circle with GONE, which
        // frees its space, and a gone view takes no clicks.
        boolean playable = item.state == DownloadState.COMPELETED && item.mediaType == MediaType.Audio;
        play.setVisibility(playable ? View.VISIBLE : View.GONE);
        play.setOnClickListener(clickListener);
        if (playable && item.id == playingId) {
            progressView = play;
            // playPosition is passed to the circle as its progress without any conversion.
            play.setProgress(item.playPosition);
            // playState: 3 playing, 1 and 2 paused.
            if (item.playState == 3) {
                play.showPause();
            } else {
                play.showPlay();
            }
        } else {
            if (progressView == play) {
                progressView = null;
            }
            play.reset();
            play.showPlay();
        }
        return convertView;
    }

    private static String stateText(DownloadTask item) {
        switch (item.state) {
            case WAITING:
            case PREPARING:
                return "等待下载";
            case DOWNLODING:
                // For example, progress 37 shows 正在下载 37%.
                return "正在下载 " + item.progress + "%";
            case PAUSE:
                return "已暂停";
            case FAILED:
                return "下载失败，点击重试";
            case COMPELETED:
                // Integer division drops the fraction: 1572864 bytes show as 1M, and anything
                // under 1048576 bytes shows 0M.
                return "已下载 " + (item.totalSize / 1024 / 1024) + "M";
            default:
                // States not listed show no text.
                return "";
        }
    }
}
