/*
 * Builds an overlay frame with two centered children whose visibility follows the play state, and
 * routes taps anywhere on the frame to the player's togglePlayPause.
 */
package com.melnodex.oldboy.video;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.oldboy.media.data.PlayState;

/**
 * The control layer over SimpleYoukuPlayer: a loading spinner while preparing or buffering, an
 * error text when playback fails, and a tap that toggles play and pause.
 */
class YoukuControlHelper {
    private final FrameLayout view;
    private final ProgressBar loading;
    private final TextView errorText;

    YoukuControlHelper(Activity activity, final SimpleYoukuPlayer player) {
        view = new FrameLayout(activity);
        loading = new ProgressBar(activity);
        errorText = new TextView(activity);
        errorText.setText("播放失败");
        FrameLayout.LayoutParams center = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        view.addView(loading, center);
        // The error text gets a copy of the params, so each child owns its own LayoutParams
        // object.
        view.addView(errorText, new FrameLayout.LayoutParams(center));
        // Both children start hidden, so the overlay shows nothing until the first setPlayState.
        loading.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.togglePlayPause();
            }
        });
    }

    View getView() {
        return view;
    }

    /**
     * Each call sets both children, so any state other than PREPAREING, BUFFERING or ERROR hides
     * both; for example, BUFFERING followed by PLAYING removes the spinner.
     */
    void setPlayState(PlayState state) {
        boolean waiting = state == PlayState.PREPAREING || state == PlayState.BUFFERING;
        loading.setVisibility(waiting ? View.VISIBLE : View.GONE);
        errorText.setVisibility(state == PlayState.ERROR ? View.VISIBLE : View.GONE);
    }
}
