/*
 * Wraps an inflated layout that holds a CirclePlayView ring and a ProgressBar spinner, and passes
 * each AudioPlayer2 call on to the ring while choosing which of the two is visible. showLoading
 * hides the ring and shows the spinner. play, pause, stop, setProgress and showError show the ring
 * again before delegating, so any of them ends the loading state. reset, setDuration and
 * getProgress only delegate and leave visibility as it is.
 */
package com.melnodex.oldboy.ui.widget.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.melnodex.oldboy.R;

public class CirclePlay extends RelativeLayout implements AudioPlayer2 {
    private CirclePlayView playView;
    private ProgressBar progressBar;

    public CirclePlay(Context context) {
        this(context, null);
    }

    public CirclePlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must contain views with the ids mPlayView and mProgress, because initViews
        // looks them up right away and every later call dereferences both.
        inflate(context, R.layout.view_circle_play, this);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attributeSet) {
        playView = (CirclePlayView) findViewById(R.id.mPlayView);
        progressBar = (ProgressBar) findViewById(R.id.mProgress);
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(VISIBLE);
        playView.setVisibility(GONE);
    }

    @Override
    public void reset(){
        playView.reset();
    }

    @Override
    public void showError() {
        progressBar.setVisibility(GONE);
        playView.setVisibility(VISIBLE);
        playView.showError();
    }

    @Override
    public long getProgress(){
        return playView.getProgress();
    }

    @Override
    public void pause() {
        progressBar.setVisibility(GONE);
        playView.setVisibility(VISIBLE);
        playView.pause();
    }

    @Override
    public void play() {
        progressBar.setVisibility(GONE);
        playView.setVisibility(VISIBLE);
        playView.play();
    }

    @Override
    public void setDuration(long duration) {
        playView.setDuration(duration);
    }

    @Override
    public void setProgress(long progress) {
        progressBar.setVisibility(GONE);
        playView.setVisibility(VISIBLE);
        playView.setProgress(progress);
    }

    @Override
    public void stop() {
        progressBar.setVisibility(GONE);
        playView.setVisibility(VISIBLE);
        playView.stop();
    }
}
