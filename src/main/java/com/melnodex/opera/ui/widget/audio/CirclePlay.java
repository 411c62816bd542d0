/*
 * Play button widget that inflates layout_circle_play into itself and switches between a loading
 * ProgressBar and the CirclePlayView found in that layout. Each playback state call hides the
 * progress bar, shows the play view and forwards the same call to it, while showLoading does the
 * reverse. setDuration and reset only forward and leave visibility alone.
 */
package com.melnodex.opera.ui.widget.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.melnodex.opera.R;

public class CirclePlay extends RelativeLayout implements PlayStateView {
    private ProgressBar progressBar;
    private CirclePlayView playView;

    public CirclePlay(Context context) {
        this(context, null);
    }

    public CirclePlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors both chain here, so the layout is always inflated
     * before the child views are looked up.
     */
    public CirclePlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View.inflate(context, R.layout.layout_circle_play, this);
        initViews(context, attrs);
    }

    /**
     * Both ids must exist in layout_circle_play, because every state method below dereferences
     * these fields without a null check.
     */
    private void initViews(Context context, AttributeSet attrs) {
        playView = (CirclePlayView) this.findViewById(R.id.mPlayView);
        progressBar = (ProgressBar) this.findViewById(R.id.mProgress);
    }

    @Override
    public void showPlay() {
        progressBar.setVisibility(GONE);
        playView.setVisibility(VISIBLE);
        playView.showPlay();
    }

    @Override
    public void showPause() {
        progressBar.setVisibility(GONE);
        playView.setVisibility(VISIBLE);
        playView.showPause();
    }

    @Override
    public void showStop() {
        progressBar.setVisibility(GONE);
        playView.setVisibility(VISIBLE);
        playView.showStop();
    }

    @Override
    public void showError() {
        progressBar.setVisibility(GONE);
        playView.setVisibility(VISIBLE);
        playView.showError();
    }

    @Override
    public void setProgress(long progress) {
        // Any progress update also ends a loading display, so the ring reappears as soon as
        // playback reports a position.
        progressBar.setVisibility(GONE);
        playView.setVisibility(VISIBLE);
        playView.setProgress(progress);
    }

    @Override
    public void setDuration(long duration) {
        playView.setDuration(duration);
    }

    @Override
    public void reset() {
        playView.reset();
    }

    @Override
    public void showLoading() {
        // CirclePlayView.showLoading draws nothing, so loading is shown only through this
        // visibility swap.
        progressBar.setVisibility(VISIBLE);
        playView.setVisibility(GONE);
    }
}
