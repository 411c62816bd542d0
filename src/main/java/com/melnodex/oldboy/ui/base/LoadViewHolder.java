/*
 * Drives a status panel for loading, empty and failed states that is inflated lazily from a
 * ViewStub with id loadingView inside the given root view. The setters only store texts, icons,
 * colours and listeners, which take effect on the next show call. Each show method first inflates
 * the stub if needed, then sets the icon, progress bar, message, load area and button for its
 * state. If the root is null or has no such stub, every show and hide call does nothing.
 */
package com.melnodex.oldboy.ui.base;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ui.utils.RecyclerViewUtils;

public class LoadViewHolder {
    private View rootView;
    private View stubView;
    private String emptyText = "暂无数据";
    private int emptyIconRes = R.drawable.icon_empty_indicate;
    private String emptyButtonText = "重新加载";
    private View.OnClickListener emptyButtonListener;
    private String failedButtonText = "重新加载";
    private View.OnClickListener failedButtonListener;
    private int failedIconRes = R.drawable.icon_load_failed;
    private String loadingText = "正在加载";
    private int loadingIconRes = R.drawable.icon_loading;
    private View loadView;
    private ProgressBar progressBar;
    private ImageView iconView;
    private TextView messageView;
    private TextView buttonView;
    /**
     * Zero means keep whatever background or colour the button already has; updateButton applies
     * only values above zero.
     */
    private int emptyButtonBackground = 0;
    private int emptyButtonTextColor = 0;
    private int failedButtonBackground = 0;
    private int failedButtonTextColor = 0;
    /**
     * Read only when the stub is inflated, so setGravity must be called before the first show or
     * hide call to have any effect.
     */
    private int gravity = Gravity.CENTER;

    public LoadViewHolder(View rootView) {
        this.rootView = rootView;
    }

    /**
     * Runs the inflation at most once: ViewStub.inflate replaces the stub in the hierarchy, so
     * later lookups of R.id.loadingView would find nothing, and stubView being non-null marks that
     * the child views below are cached.
     */
    private void ensureInflated() {
        if (stubView == null && rootView != null) {
            ViewStub loadingView = rootView.findViewById(R.id.loadingView);
            if (loadingView != null) {
                stubView = loadingView.inflate();
                iconView = stubView.findViewById(R.id.load_view_iv);
                loadView = stubView.findViewById(R.id.load_view_load);
                messageView = stubView.findViewById(R.id.load_view_tv);
                progressBar = stubView.findViewById(R.id.load_view_progress);
                buttonView = stubView.findViewById(R.id.load_view_btn);
                LinearLayout linearLayout = stubView.findViewById(R.id.load_view);
                linearLayout.setGravity(gravity);
                // With CENTER_HORIZONTAL the content sits at the top, so a top padding of 100
                // converted by dip2px pushes it down; other gravities get no padding.
                if(gravity ==Gravity.CENTER_HORIZONTAL){
                    linearLayout.setPadding(0, RecyclerViewUtils.dip2px(App.getContext(), 100.0F), 0, 0);
                }
            }
        }
    }

    /**
     * The button shows only when both a non-empty text and a listener are given, so the default
     * empty-button text alone shows nothing until setEmptyButtonListener is called.
     */
    private void updateButton(String text, int background, int textColor, View.OnClickListener listener) {
        if (buttonView == null) {
            return;
        }
        if (TextUtils.isEmpty(text) || listener == null) {
            buttonView.setVisibility(View.GONE);
        } else {
            buttonView.setText(text);
            buttonView.setVisibility(View.VISIBLE);
            // The button is shared by all states, so a background or colour set for one state
            // stays when another state passes zero.
            if (background > 0) {
                buttonView.setBackgroundResource(background);
            }
            if (textColor > 0) {
                // textColor is read as a colour resource id and resolved to a ColorStateList
                // through the application context.
                buttonView.setTextColor(App.getContext().getResources().getColorStateList(textColor));
            }
            buttonView.setOnClickListener(listener);
        }
    }

    private void updateIcon(int iconRes) {
        if (iconView != null) {
            // An id of 0, which setEmptyIconRes allows, hides the icon rather than clearing its
            // image.
            if (iconRes > 0) {
                iconView.setImageResource(iconRes);
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
            }
        }
    }

    private void updateProgress(boolean show) {
        if (progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void updateMessage(String message) {
        if (messageView == null) {
            return;
        }
        // An empty or null message hides the text view instead of showing blank text.
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    public void setEmptyButtonBackground(int emptyButtonBackground) {
        this.emptyButtonBackground = emptyButtonBackground;
    }

    public void setEmptyButtonTextColor(int emptyButtonTextColor) {
        this.emptyButtonTextColor = emptyButtonTextColor;
    }

    public void setEmptyButtonText(String text) {
        this.emptyButtonText = text;
    }

    public void setEmptyButtonListener(View.OnClickListener listener) {
        this.emptyButtonListener = listener;
    }

    // set empty icon, set 0 if not use
    public void setEmptyIconRes(int iconRes) {
        this.emptyIconRes = iconRes;
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }

    public void setFailedButtonText(String text) {
        this.failedButtonText = text;
    }

    public void setFailedButtonListener(View.OnClickListener listener) {
        this.failedButtonListener = listener;
    }

    // set failed icon
    public void setFailedIconRes(int iconRes) {
        this.failedIconRes = iconRes;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setLoadingIconRes(int iconRes) {
        this.loadingIconRes = iconRes;
    }

    public void setLoadingText(String loadingText) {
        this.loadingText = loadingText;
    }

    /**
     * Inflates the stub even just to hide it, so the first hide call creates the panel's views.
     */
    public void hide() {
        if (stubView == null) {
            ensureInflated();
        }
        if (stubView == null) {
            return;
        }

        stubView.setVisibility(View.GONE);
    }

    public void showEmpty() {
        if (stubView == null) {
            ensureInflated();
        }
        if (stubView == null) {
            return;
        }
        stubView.setVisibility(View.VISIBLE);
        updateIcon(emptyIconRes);
        updateProgress(false);
        updateMessage(emptyText);
        // loadView is visible for the empty and loading states and hidden only in showFailed.
        loadView.setVisibility(View.VISIBLE);
        updateButton(emptyButtonText, emptyButtonBackground, emptyButtonTextColor, emptyButtonListener);
    }

    public void showFailed(View.OnClickListener listener) {
        if (stubView == null) {
            ensureInflated();
        }
        if (stubView == null) {
            return;
        }
        stubView.setVisibility(View.VISIBLE);
        updateIcon(failedIconRes);
        updateProgress(false);
        // The failed state shows no message: the text view and loadView are both hidden, leaving
        // the icon and button.
        updateMessage("");
        loadView.setVisibility(View.GONE);
        // The argument replaces any listener given to setFailedButtonListener; passing null hides
        // the button, since updateButton needs a listener.
        this.failedButtonListener = listener;
        updateButton(failedButtonText, failedButtonBackground, failedButtonTextColor, listener);
    }

    public void showLoading() {
        if (stubView == null) {
            ensureInflated();
        }
        if (stubView == null) {
            return;
        }
        stubView.setVisibility(View.VISIBLE);
        updateIcon(loadingIconRes);
        updateProgress(true);
        updateMessage(loadingText);
        loadView.setVisibility(View.VISIBLE);
        // Empty text and a null listener make updateButton hide the button while loading.
        updateButton("", 0, 0, null);
    }


}
