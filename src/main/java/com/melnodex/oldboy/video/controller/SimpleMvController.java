/*
 * Builds the overlay that sits over a VideoPlayer and keeps it in step with playback. The player
 * pushes state, duration, position and buffer percent into it, and taps on the overlay go back out
 * as calls on the player. initViews inflates the layout once and keeps each view in a field, and
 * all other view work relies on those fields. Playback states switch between the control layer and
 * the end layer, whose replay and back buttons reload or release the player.
 */
package com.melnodex.oldboy.video.controller;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.media.data.PlayState;
import com.melnodex.oldboy.ui.widget.DuoSeekBar;
import com.melnodex.oldboy.video.player.VideoControllerPlugin;
import com.melnodex.oldboy.video.player.VideoPlayer;
import com.melnodex.ui.utils.ViewHolder;

public class SimpleMvController
    implements VideoControllerPlugin, View.OnClickListener, DuoSeekBar.PlayerSeekListener {
  private VideoPlayer player;
  private FrameLayout rootView;
  private View controlsContainer;
  private View controlsLayout;
  private DuoSeekBar seekBar;
  private ProgressBar progressBar;
  private ImageView playPauseButton;
  private ImageView fullscreenButton;
  private TextView titleView;

  private LinearLayout replayButton;
  private TextView endMessageView;
  private View endLayout;

  private Activity activity;
  /**
   * Tracks whether the last panel tap showed the controls container; each panel tap flips it.
   */
  private boolean controlsVisible = false;

  /**
   * Views are built only when both arguments are non-null. Otherwise getPlugin returns null, and
   * every method that touches a view field needs the views to have been built first.
   */
  public SimpleMvController(Activity activity, VideoPlayer player) {
    this.activity = activity;
    this.player = player;
    if (this.activity != null && this.player != null) {
      initViews();
    }
  }

  private void initViews() {
    // Inflated with no parent, so the root's own layout parameters are not applied; the container
    // the plugin view is added to decides them.
    rootView = (FrameLayout) activity.getLayoutInflater().inflate(R.layout.view_simple_mv_plugin, null);
    ViewHolder holder = new ViewHolder(rootView);
    controlsContainer = holder.getView(R.id.controls_container);
    // The whole-surface panel takes the taps that show or hide the controls. The title starts
    // hidden, and only setControlsEnabled(true) shows it.
    holder.getView(R.id.panel).setOnClickListener(this);
    titleView = (TextView) holder.getView(R.id.video_title);
    titleView.setVisibility(View.GONE);
    progressBar = (ProgressBar) holder.getView(R.id.progress);
    seekBar = (DuoSeekBar) holder.getView(R.id.player_seekbar);
    seekBar.setPlayerSeekBarListener(this);
    playPauseButton = (ImageView) holder.getView(R.id.play_pause_button);
    playPauseButton.setOnClickListener(this);
    fullscreenButton = (ImageView) holder.getView(R.id.fullscreen_button);
    fullscreenButton.setOnClickListener(this);
    controlsLayout= (View) holder.getView(R.id.layout_ctrl);
    endLayout = (View) holder.getView(R.id.layout_end);
    replayButton =(LinearLayout) holder.getView(R.id.btn_replay);
    replayButton.setOnClickListener(this);
    holder.getView(R.id.back_iv).setOnClickListener(this);
    holder.getView(R.id.end_back_iv).setOnClickListener(this);
    endMessageView = (TextView) holder.getView(R.id.end_msg_tv);
  }

  @Override
  public void setVisible(boolean visible) {

  }

  @Override
  public void onDestroy() {

  }

  @Override
  public void setControlsEnabled(boolean isFullScreen) {
    titleView.setVisibility(isFullScreen ? View.VISIBLE : View.GONE);
    // The play button and the loading spinner get the same square size, so the spinner fills the
    // spot the button leaves when buffering swaps the two.
    float px = isFullScreen
        ? activity.getResources().getDimension(R.dimen.play_button_w_h_fullscreen)
        : activity.getResources().getDimension(R.dimen.play_button_w_h_normal);
    int pixel = (int) px;
    ViewGroup.LayoutParams layoutParams = playPauseButton.getLayoutParams();
    layoutParams.height = pixel;
    layoutParams.width = pixel;
    ViewGroup.LayoutParams params = progressBar.getLayoutParams();
    params.height = pixel;
    params.width = pixel;
  }

  @Override
  public void setTitle(String title) {
    titleView.setText(title);
  }

  @Override
  public void setVideoPlayer(VideoPlayer player) {
    this.player = player;
  }

  @Override
  public void setDuration(int duration) {
    if (seekBar != null) {
      seekBar.setDuration(duration);
    }
  }

  @Override
  public void onPlayStateChanged(PlayState state) {
    switch (state) {
      case PLAYING:
        progressBar.setVisibility(View.GONE);
        playPauseButton.setVisibility(View.VISIBLE);
        playPauseButton.setImageResource(R.drawable.jz_click_pause_selector);
        break;
      case BUFFERING:
        progressBar.setVisibility(View.VISIBLE);
        playPauseButton.setVisibility(View.GONE);
        break;
      case COMPLETED:
        // The player is destroyed only if it is still prepared. The end layer with its replay
        // button then replaces the controls; ERROR does the same with a failure message.
        if (player != null && player.isPrepared()) {
          player.destroy();
        }
        endLayout.setVisibility(View.VISIBLE);
        controlsLayout.setVisibility(View.GONE);
        endMessageView.setText("播放完成");
        break;
      case ERROR:
        if (player != null && player.isPrepared()) {
          player.destroy();
        }
        endLayout.setVisibility(View.VISIBLE);
        controlsLayout.setVisibility(View.GONE);
        endMessageView.setText("播放失败");
        break;
      case PREPARED:
        endLayout.setVisibility(View.GONE);
        controlsLayout.setVisibility(View.VISIBLE);
        break;
      // While preparing, the end layer is cleared and the inner controls container is hidden,
      // whatever controlsVisible currently says.
      case PREPAREING:
        endLayout.setVisibility(View.GONE);
        controlsLayout.setVisibility(View.VISIBLE);
        controlsContainer.setVisibility(View.GONE);
        break;
    }
  }

  @Override
  public void onPlayPositionUpdate(int position) {
    if (seekBar != null) {
      seekBar.setProgress(position);
    }
  }

  @Override
  public void onBufferingUpdate(int percent) {
    // The buffer percent goes to the seek bar's secondary track without scaling.
    if (seekBar != null) {
      seekBar.setSecondaryProgress(percent);
    }
  }

  @Override
  public void seekTo(int position) {
    if (player != null) {
      player.seekTo(position);
    }
  }

  @Override
  public VideoPlayer getVideoPlayer() {
    return player;
  }

  @Override
  public View getPlugin() {
    return rootView;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.panel:
        controlsVisible = !controlsVisible;
        controlsContainer.setVisibility(controlsVisible ? View.VISIBLE : View.GONE);
        break;
      // The icon is picked from the state before pause() runs: a playing video gets the play icon,
      // a paused one the pause icon. pause() is called in both cases.
      case R.id.play_pause_button:
        if (player != null) {
          if (player.isPlaying()) {
            playPauseButton.setImageResource(R.drawable.jz_click_play_selector);
          } else {
            playPauseButton.setImageResource(R.drawable.jz_click_pause_selector);
          }
          player.pause();
        }
        break;
      case R.id.fullscreen_button:
        // A prepared player is destroyed and the icon set to enlarge; otherwise the player is
        // reset and the icon set to shrink.
        if (player.isPrepared()) {
          player.destroy();
          fullscreenButton.setImageResource(R.drawable.jz_enlarge);
        } else {
          player.reset();
          fullscreenButton.setImageResource(R.drawable.jz_shrink);
        }
        break;
      case R.id.btn_replay:
        if (player != null) {
          player.reload();
        }
        break;
      // Both back buttons, the one on the control layer and the one on the end layer, release the
      // player.
      case R.id.back_iv:
      case R.id.end_back_iv:
        if (player != null) {
          player.release();
        }
        break;
    }
  }

  @Override
  public void onSeekEnd() {

  }

  /**
   * Always reports 0, whatever the seek bar shows.
   */
  @Override
  public int getProgress() {
    return 0;
  }

  @Override
  public void showAd() {

  }
}
