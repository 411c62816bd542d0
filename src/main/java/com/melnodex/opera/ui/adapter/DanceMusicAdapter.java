/*
 * Binds dance tunes to rows and sends every clickable part of a row to the one
 * OnItemClickListener, which tells the parts apart by the clicked view. The screen sets
 * playingPosition, and while binding, the row at that position publishes its play circle in
 * playView so the screen can update progress directly. A recycled circle that no longer shows the
 * playing row is taken back out of playView. The download state is read from DownloadManager on
 * every bind, using downloadGroup's id.
 */
package com.melnodex.opera.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melnodex.opera.R;
import com.melnodex.opera.data.MediaItem;
import com.melnodex.opera.data.dance.DanceMusic;
import com.melnodex.opera.download.DownloadManager;
import com.melnodex.opera.ui.base.BaseListAdapter;
import com.melnodex.opera.ui.widget.audio.CirclePlay;

/**
 * Dance tunes: title and video count, a play circle, a download button and a video list button;
 * every click goes to the OnItemClickListener with the tune. playView is the circle of the
 * playing row.
 */
public class DanceMusicAdapter extends BaseListAdapter<DanceMusic> {

    /** The group tune audios are downloaded under. */
    private final MediaItem downloadGroup;
    /**
     * -1 means no row is playing. setPlayingPosition does not redraw, so playView only follows
     * after the list binds its rows again.
     */
    private int playingPosition = -1;
    /**
     * Null when the playing row has not been bound or its circle was recycled for another row.
     */
    public CirclePlay playView;

    public DanceMusicAdapter(MediaItem downloadGroup) {
        this.downloadGroup = downloadGroup;
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    public void setPlayingPosition(int position) {
        playingPosition = position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.opera_item_dance_music, parent, false);
        }
        final DanceMusic item = getItem(position);
        ((TextView) convertView.findViewById(R.id.opera_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.opera_count)).setText(item.getVideoCount() + "个视频");
        Button down = (Button) convertView.findViewById(R.id.btn_down);
        // A tune without audio counts as not added, so its button stays enabled.
        boolean added = item.getAudio() != null
                && DownloadManager.getInstance().isAdded(downloadGroup.id, item.getAudio().id);
        down.setText(added ? "已添加" : "下载");
        down.setEnabled(!added);
        CirclePlay play = (CirclePlay) convertView.findViewById(R.id.mCirclePlayView);
        // The circle becomes playView when its row plays. If this recycled circle held playView
        // for another position, playView is cleared so progress does not land on the wrong row.
        if (position == playingPosition) {
            playView = play;
        } else if (playView == play) {
            playView = null;
        }
        // State 2 shows the pause icon with progress, 1 shows the play icon with progress, 3 shows
        // the error look, and any other value resets the circle to play.
        switch (item.getPlayState()) {
            case 2:
                play.showPause();
                play.setProgress(item.getProgress());
                break;
            case 1:
                play.showPlay();
                play.setProgress(item.getProgress());
                break;
            case 3:
                play.showError();
                break;
            default:
                play.reset();
                play.showPlay();
                break;
        }
        // One listener serves the content area, the video list button, the download button and the
        // play circle; the receiver tells them apart by v. A disabled download button sends no
        // clicks.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, item, position);
                }
            }
        };
        convertView.findViewById(R.id.ll_content).setOnClickListener(listener);
        convertView.findViewById(R.id.btn_video_list).setOnClickListener(listener);
        down.setOnClickListener(listener);
        play.setOnClickListener(listener);
        return convertView;
    }
}
