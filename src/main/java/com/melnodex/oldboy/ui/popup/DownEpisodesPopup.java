/*
 * Popup listing a show's episodes in a five-column grid for download. Tapping an episode queues it
 * with the download manager and flies a copy of its downloading icon along a curve to a dock
 * badge, which then shows the count of unfinished downloads. Buttons queue all episodes, open the
 * download screen or close the popup. A landscape variant uses a side layout, a different adapter
 * and a fullscreen flag on the activity window, and clears fullscreen again on dismiss.
 */
package com.melnodex.oldboy.ui.popup;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.ScreenUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.download.DownloadManager2;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.PageEvent;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.LandscapeXuanJiAdapter;
import com.melnodex.oldboy.ui.adapter.XuanJiAdapter;
import com.melnodex.oldboy.ui.view.DownloadActivity;

import java.util.List;

public class DownEpisodesPopup extends BasePopup implements View.OnClickListener {

    private TextView dockText;
    private RecyclerView recyclerView;
    private RelativeLayout rootLayout;
    private int downloadCount;
    private List<CommonBean> episodes;
    private BaseQuickAdapter adapter;
    private Activity activity;
    private CommonBean current;
    private boolean showIndex = false;
    private boolean landscape = false;

    public DownEpisodesPopup(Activity activity, CommonBean current, List<CommonBean> episodes, boolean showIndex) {
        // init runs right after super, so initViews has bound recyclerView and dockText before
        // initList and refreshDockCount use them; activity and the other fields are set only
        // afterwards, so initViews cannot rely on them.
        super(activity, LayoutInflater.from(activity).inflate(R.layout.down_episodes_layout_bottom, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.init();
        this.activity = activity;
        this.episodes = episodes;
        this.current = current;
        this.showIndex = showIndex;
        setAnimationStyle(R.style.BottomIn);
        initList();
        refreshDockCount();
    }

    public DownEpisodesPopup(Activity activity, boolean landscape, CommonBean current, List<CommonBean> episodes) {
        // Landscape chooses the side layout; otherwise the same bottom layout as the first
        // constructor is used.
        super(activity, LayoutInflater.from(activity).inflate(landscape ? R.layout.down_episodes_layout : R.layout.down_episodes_layout_bottom, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.init();
        this.activity = activity;
        this.episodes = episodes;
        this.current = current;
        this.landscape = landscape;
        AnalyticsManager.Ins_Analytics.sendEvent("event_episodes_down_pop_show");
        if (landscape) {
            // The fullscreen flag set here is cleared only in dismiss.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setAnimationStyle(R.style.RightFade);
        } else {
            setAnimationStyle(R.style.BottomIn);
        }
        initList();
        refreshDockCount();
    }

    /**
     * Reused buffer that getPosTan fills with x and y on each frame.
     */
    private float[] position = new float[2];
    private PathMeasure pathMeasure;

    private void flyToDock(ImageView mMovingIv) {
        ImageView movingImage = new ImageView(activity);
        Drawable mDrawable = mMovingIv.getDrawable();
        movingImage.setImageDrawable(mDrawable);
        // 60 by 60 pixels, not dp.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(60, 60);
        rootLayout.addView(movingImage, params);
        int[] rootLocation = new int[2];
        // All three locations are taken in window coordinates and made relative to rootLayout, the
        // parent of the moving image.
        rootLayout.getLocationInWindow(rootLocation);
        int[] iconLocation = new int[2];
        mMovingIv.getLocationInWindow(iconLocation);
        int[] dockLocation = new int[2];
        dockText.getLocationInWindow(dockLocation);


        // Starts at the icon's centre and ends at the dock's top edge, a fifth of its width in
        // from its left; e.g. a dock at x 300 relative to the root with width 50 gives an end x of
        // 310.
        float mStartX = iconLocation[0] - rootLocation[0] + mMovingIv.getWidth() / 2;
        float mStartY = iconLocation[1] - rootLocation[1] + mMovingIv.getHeight() / 2;
        float mEndX = dockLocation[0] - rootLocation[0] + dockText.getWidth() / 5;
        float mEndY = dockLocation[1] - rootLocation[1];

        Path path = new Path();
        path.moveTo(mStartX, mStartY);
        // The control point sits halfway across at the start height, so the image moves sideways
        // first and then curves toward the dock.
        path.quadTo((mStartX + mEndX) / 2, mStartY, mEndX, mEndY);
        pathMeasure = new PathMeasure(path, false);

        // Animates the distance along the curve from 0 to its full length in 500 ms at constant
        // speed; each frame turns that distance into a point and moves the image there.
        final ValueAnimator mValueAnimator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        mValueAnimator.setDuration(500);
        mValueAnimator.setInterpolator(new LinearInterpolator());
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                pathMeasure.getPosTan(value, position, null);
                movingImage.setTranslationX(position[0]);
                movingImage.setTranslationY(position[1]);
            }
        });
        mValueAnimator.start();
        mValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After landing, the copy is removed and the badge is recounted, so the number
                // changes when the icon arrives.
                rootLayout.removeView(movingImage);
                if (dockText != null) {
                    refreshDockCount();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }


    private void downloadEpisode(CommonBean episode, final View clickView) {
        if (clickView != null) {
            final ImageView mIconIv = (ImageView) clickView.findViewById(R.id.iv_downing);
            mIconIv.setVisibility(View.VISIBLE);
            // The icon was just made visible; the 10 ms delay lets it be laid out before its
            // position and size are read.
            mIconIv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    flyToDock(mIconIv);
                }
            }, 10);
        }
        // The download is queued at once, independent of the animation, and a sticky PageEvent
        // with the episode id is posted.
        DownloadManager2.getInstance().downloadTask(current, episode);
        EventBus.postSticky(new PageEvent(episode.mRid));
    }

    private void initList() {
        // Five columns in both orientations.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, landscape ? 5 :
                5);
        recyclerView.setLayoutManager(layoutManager);

        // In landscape the portrait adapter is built first and then replaced.
        adapter = new XuanJiAdapter(episodes, true, showIndex);
        if (landscape) {
            adapter = new LandscapeXuanJiAdapter(episodes, true);
        }
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (position < 0 || position >= episodes.size()) {
                    return;
                }
                CommonBean bean = episodes.get(position);
                // When isDownloadable reports true for the episode, only the toast is shown and
                // nothing is queued or animated.
                if (DownloadManager2.getInstance().isDownloadable(bean.mRid)) {
                    CustomToast.show("已添加");
                } else {
                    downloadEpisode(episodes.get(position), view);
                }
            }
        });
    }

    /**
     * Badge text: a count of 0 hides the badge with INVISIBLE, which keeps its space in the
     * layout; 1 to 99 shows the number; larger counts, e.g. 120, show "99+".
     */
    private void refreshDockCount() {
        downloadCount = DownloadManager2.getInstance().getUnfinishedChildCount(current.mRid);
        if (downloadCount == 0) {
            dockText.setVisibility(View.INVISIBLE);
        } else {
            String text;
            if (downloadCount > 99) {    // 超出范围，显示`99+`
                text = "99+";
            } else {
                text = downloadCount + "";
            }
            dockText.setText(text);
            dockText.setVisibility(View.VISIBLE);
        }
        // A sticky PageEvent with the show's id is posted on every refresh, including the one made
        // in the constructor.
        EventBus.postSticky(new PageEvent(current.mRid));
    }

    @Override
    protected void initViews(View view) {
        rootLayout = (RelativeLayout) view.findViewById(R.id.rl_main);
        // A tap on the root layout closes the popup, as does the close icon.
        rootLayout.setOnClickListener(this);
        view.findViewById(R.id.ic_close).setOnClickListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_select);
        dockText = (TextView) view.findViewById(R.id.dock_tv);
        view.findViewById(R.id.ll_down_all).setOnClickListener(this);
        view.findViewById(R.id.ll_go_down_page).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ic_close:
            case R.id.rl_main:
                dismiss();
                break;
            case R.id.ll_down_all:
                // Queues every episode, recounts the badge and redraws the grid; no fly animation
                // runs here.
                DownloadManager2.getInstance().addTaskList(current, episodes);
                AnalyticsManager.Ins_Analytics.sendEvent("event_episodes_down_pop_click_down_all");
                refreshDockCount();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.ll_go_down_page:
                DownloadActivity.start(activity);
                AnalyticsManager.Ins_Analytics.sendEvent("event_episodes_down_pop_click_see_all");
                break;
        }
    }

    @Override
    public void dismiss() {
        // In landscape, undoes the fullscreen flag set by the second constructor.
        super.dismiss();
        if (landscape) {
            ScreenUtils.clearFullscreen(activity);
        }
    }
}
