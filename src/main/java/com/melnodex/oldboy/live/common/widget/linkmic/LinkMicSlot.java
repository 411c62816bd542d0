/*
 * Holds the views of one link-mic seat (video, action button and a loading overlay) plus the
 * userId it currently shows. Clicking the button hides it and passes userId to the listener, but
 * only when both are non-null. showLoading replaces the button with a running frame animation.
 * hideAll and setButtonVisible hide the overlay and stop that animation. The loading image's
 * drawable must be an AnimationDrawable or null, because each of these methods casts it.
 */
package com.melnodex.oldboy.live.common.widget.linkmic;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melnodex.oldboy.R;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class LinkMicSlot {
    public TXCloudVideoView videoView;
    public ImageView loadingImage;
    public FrameLayout loadingLayout;
    public Button actionButton;
    public String userId;
    boolean visible;

    public interface ClickListener {
        void onClick(String userId);
    }

    public LinkMicSlot(TXCloudVideoView videoView, Button actionButton,
                       FrameLayout loadingLayout, ImageView loadingImage, final ClickListener listener) {
        this.videoView = videoView;
        // The video view starts hidden until setVisible(true) is called.
        this.videoView.setVisibility(View.GONE);
        this.loadingLayout = loadingLayout;
        this.loadingImage = loadingImage;
        this.visible = false;

        this.actionButton = actionButton;
        this.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // INVISIBLE hides the button but keeps its space in the layout.
                LinkMicSlot.this.actionButton.setVisibility(View.INVISIBLE);
                if (userId != null && listener != null)
                    listener.onClick(userId);
            }
        });
    }

    public void setVisible(boolean visible) {
        videoView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Hiding the slot also hides the button and the loading overlay through setButtonVisible.
        if (!visible)
            setButtonVisible(false);
        this.visible = visible;
    }

    public void showLoading() {
        // INVISIBLE here, unlike GONE in hideAll, keeps the button's space while the animation
        // plays.
        actionButton.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingImage.setVisibility(View.VISIBLE);

        loadingImage.setImageResource(R.drawable.linkmic_loading);
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
        animationDrawable.start();
    }

    public void hideAll() {
        actionButton.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        loadingImage.setVisibility(View.GONE);

        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }

    public void setButtonVisible(boolean visible) {
        actionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Showing or hiding the button always clears the loading overlay as well.
        loadingLayout.setVisibility(View.GONE);
        loadingImage.setVisibility(View.GONE);

        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
        if (animationDrawable != null)
            animationDrawable.stop();
    }
}
