/*
 * Adds a public setter for the row click listener. After the parent builds each row, it copies the
 * parent's circlePlay field into circlePlayView, so that field holds whatever the most recent
 * getView call left there.
 */
package com.melnodex.oldboy.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.melnodex.oldboy.ui.widget.audio.CirclePlay;

/**
 * The download rows of the newer detail pages: the same rows as DownloadAdapter, with the row
 * listener set through setListener and the playing row's round play button in circlePlayView.
 */
public class DownloadAdapter2 extends DownloadAdapter {

    public CirclePlay circlePlayView;

    public void setListener(View.OnClickListener listener) {
        setClickListener(listener);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        circlePlayView = circlePlay;
        return view;
    }
}
