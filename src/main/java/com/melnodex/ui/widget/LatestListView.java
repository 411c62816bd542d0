/*
 * Adds a pull-down header to a list, and moves that header through pull, release, refreshing and
 * done states as the user drags while the first row is visible. onScroll keeps firstVisibleItem
 * current for onTouchEvent. onTouchEvent records the start Y, turns drag distance into header top
 * padding and state changes, and on release either hides the header or calls startRefreshing.
 * updateHeaderForState maps the shared state field onto the arrow, tip text and over-scroll mode,
 * so state changes are followed by a call to it. The caller ends a refresh with finishRefresh, and
 * hideHeaderAfterDelay starts a refresh from code.
 */
package com.melnodex.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.base.log.AppLog;
import com.melnodex.lib.R;
import com.melnodex.ui.utils.ClickThrottle;


/**
 * 下拉刷新ListView
 */
public class LatestListView extends DuoListView implements AbsListView.OnScrollListener {
	private static final String TAG = "LatestListView";

	private static final int STATE_RELEASE_TO_REFRESH = 0;
	private static final int STATE_PULL_TO_REFRESH = 1;
	private static final int STATE_REFRESHING = 2;
	private static final int STATE_DONE = 3;
	private static final int STATE_IDLE = 4;
	private static final int STATE_ERROR = 5;

	/**
	 * Alias of STATE_DONE, so a failed refresh leaves the next drag starting from the done state.
	 */
	private static final int STATE_COMPLETE = STATE_DONE;

	/**
	 * Each list keeps its own pull state, so a list made or refreshed meanwhile leaves it as it is.
	 */
	public int state;

	private ImageView arrowImageView;

	/**
	 * Measured natural height of the header in pixels. A top padding of minus this value hides the
	 * header entirely, and zero shows it fully.
	 */
	private int headerHeight;

	private LayoutInflater inflater;
	private LinearLayout headerView;

	/**
	 * True once touchStartY holds the Y where a drag began at the top of the list; cleared on up
	 * and cancel.
	 */
	private boolean isTouchRecorded;

	private RotateAnimation pullAnimation;
	private RotateAnimation releaseAnimation;

	/**
	 * Set when the drag reaches release-to-refresh, so that falling back to pull-to-refresh plays
	 * pullAnimation and turns the arrow back.
	 */
	private boolean needsReverseAnimation;
	private TextView tipsTextView;

	private OnRefreshListener refreshListener;
	/**
	 * Y of the touch that started the current drag; drag distance is measured from it.
	 */
	private int touchStartY;
	/**
	 * Copied from onScroll; a drag is tracked only while this is 0, the header row.
	 */
	private int firstVisibleItem;

	/**
	 * Receives every scroll callback after this view handles it, since the view registers itself
	 * through setOnScrollListener.
	 */
	private AbsListView.OnScrollListener externalScrollListener;

	/**
	 * When false, onTouchEvent hands events straight to the list and no pull is tracked.
	 */
	private boolean refreshable = true;

	public LatestListView(Context context) {
		super(context);
		initView(context);
	}

	public LatestListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * 实现下拉刷新Listview更新不同状态下顶部栏显示文字及图标
	 */

	private void updateHeaderForState() {
		// Each case sets only the views that its state changes. In pull-to-refresh the arrow is
		// flipped back only when coming from release-to-refresh.
		switch (state) {
		case STATE_RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			tipsTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(releaseAnimation);
			tipsTextView.setText("松开刷新");
			Log.v(TAG, "当前状态，松开刷新");
			break;

		case STATE_PULL_TO_REFRESH: // 下拉刷新状态
			tipsTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);

			if (needsReverseAnimation) {
				// 由松开刷新状态转变到下拉刷新状态

				needsReverseAnimation = false;
				arrowImageView.startAnimation(pullAnimation);
			}
			tipsTextView.setText("下拉刷新");
			Log.v(TAG, "当前状态，下拉刷新");
			// Over-scroll effects stay off during the drag and are turned back on in the done and
			// error cases.
			setOverScrollMode(OVER_SCROLL_NEVER);
			break;

		case STATE_REFRESHING: // 正在刷新状态
			// Zero top padding keeps the whole header visible while the refresh runs.
			headerView.setPadding(0, 0, 0, 0);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextView.setText("正在刷新...");
			AppLog.d(TAG, "当前状态,正在刷新...");
			break;

		case STATE_DONE: // 刷新完毕状态
			// Hides the header again by shifting it up by its own height.
			headerView.setPadding(0, -1 * headerHeight, 0, 0);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.icon_pushtorefresh);
			AppLog.d(TAG, "当前状态，done");
			setOverScrollMode(OVER_SCROLL_ALWAYS);
			break;
		// The failure text is set while the header is hidden. The state is then folded into done
		// so the next drag starts normally.
		case STATE_ERROR:
			headerView.setPadding(0, -1 * headerHeight, 0, 0);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.icon_pushtorefresh);
			tipsTextView.setText("刷新失败");
			Log.v(TAG, "当前状态，error");
			state = STATE_COMPLETE;
			setOverScrollMode(OVER_SCROLL_ALWAYS);
			break;
		}
	}

	private void initView(Context context) {
		inflater = LayoutInflater.from(context);
		headerView = getHeaderLayout();

		// The header is not laid out yet, so it is measured by hand to learn the height used for
		// the hiding padding.
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();

		// Added as a non-selectable header, so it takes no clicks as a row.
		addHeaderView(headerView, null, false);

		setOnScrollListener(this);
		// 当前状态为松开刷新时候的状态：屏幕向上箭头
		releaseAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);

		// 设置松开后中间插值器
		LinearInterpolator localLinearInterpolator = new LinearInterpolator();
		releaseAnimation.setInterpolator(localLinearInterpolator);
		// 设置动画时长
		releaseAnimation.setDuration(250L);
		// 设置动画播放结束以后的状态是停在播放结束时的状态
		releaseAnimation.setFillAfter(true);

		// 从松开状态转为下拉刷新状态时使用的
		pullAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		// Reverse turn, slightly shorter, used when a drag falls back from release to pull.
		pullAnimation.setInterpolator(new LinearInterpolator());
		pullAnimation.setDuration(200L);
		pullAnimation.setFillAfter(true);
		// A new list starts in done, so the first downward drag moves it to pull-to-refresh.
		state = STATE_DONE;
	}

	/**
	 * Inflates the header and also binds arrowImageView and tipsTextView, which
	 * updateHeaderForState uses. A subclass that overrides this must set both fields too.
	 */
	protected LinearLayout getHeaderLayout() {
		headerView = (LinearLayout) inflater.inflate(
				R.layout.pull_to_refresh_header, this, false);
		arrowImageView = (ImageView) headerView
				.findViewById(R.id.head_arrowImageView);
		// 箭头宽高
		arrowImageView.setMinimumWidth(70);
		arrowImageView.setMinimumHeight(50);

		tipsTextView = (TextView) headerView.findViewById(R.id.head_tipsTextView);

		return headerView;
	}

	/**
	 * Measures a view that has no parent yet, using its own layout params, or match-width and
	 * wrap-height ones when it has none.
	 */
	private void measureView(View view) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		if (layoutParams == null)
			layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Width is measured against an empty unspecified parent spec; only the resulting height is
		// read.
		int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, layoutParams.width);
		// A fixed positive height is measured exactly. Wrap or
		// match height is measured unspecified, which gives the natural height.
		int height = layoutParams.height;
		view.measure(widthSpec,
				height > 0 ? View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	}

	/**
	 * Does nothing when no listener is set, in which case the header stays in the refreshing state
	 * until finishRefresh is called.
	 */
	private void notifyRefresh() {
		if (refreshListener != null) {
            ClickThrottle.isAllowedWithin("refresh_list", 1L);
            refreshListener.onRefresh();
		}
	}

	/**
	 * Shows the header fully in the refreshing state before calling the listener, so a listener
	 * that finishes at once still ends in the done state.
	 */
	private void startRefreshing() {
		state = STATE_REFRESHING;
		updateHeaderForState();
		notifyRefresh();
		AppLog.d(TAG, "由松开刷新状态，到done状态");
	}

	/**
	 * Slides the header into view after a half-second wait, then starts a refresh.
	 */
	public void hideHeader() {
		hideHeaderAfterDelay(500);
	}

	@SuppressLint("NewApi")
    public void hideHeaderAfterDelay(final int delay) {
		if (state == STATE_PULL_TO_REFRESH) {
			updateHeaderForState();
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Animates top padding from minus headerHeight to 0, sliding the header in over 400 ms
			// after the delay. The end of the animation starts the refresh.
			final ValueAnimator outP = ValueAnimator.ofInt(-1 * headerHeight, 0);
			outP.setStartDelay(delay);
			outP.setTarget(headerView);
			outP.setDuration(400L).start();
			outP.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int paddingTop = (Integer) animation.getAnimatedValue();
					headerView.setPadding(0, paddingTop, 0, 0);
				}
			});
			outP.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					startRefreshing();
				}
			});
		} else {
            // Older platforms skip the slide and only start the refresh after the delay.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    startRefreshing();
                }
            }, delay);
		}
	}

    /**
     * 刷新状态改变
     * @param finish
     * true-刷新完成
     * false-刷新失败
     */
	public void finishRefresh(boolean finish) {
		// The state is set first, but the header changes only at updateHeaderForState below.
		if (finish) {
			state = STATE_DONE;
		} else {
			state = STATE_ERROR;
		}

        // When the throttle check on refresh_list with 800 returns false, the calling thread waits
        // 700 ms before the header is hidden.
        if(!ClickThrottle.isAllowedWithin("refresh_list", 800)) {
            try {
                Thread.sleep(800 - 100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

		updateHeaderForState();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		if (externalScrollListener != null)
			externalScrollListener.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (this.externalScrollListener != null)
			this.externalScrollListener.onScrollStateChanged(view,
					scrollState);
	}

	/**
	 * STATE_RELEASE_TO_REFRESH 0 松开刷新状态
	 * STATE_PULL_TO_REFRESH 1 下拉刷新状态
	 * STATE_REFRESHING 2 正在刷新状态
	 * STATE_COMPLETE 3 刷新完毕状态
	 * STATE_IDLE 4 空闲状态
	 */
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		if(!refreshable){
			return super.onTouchEvent(event);
		}
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// The start Y is recorded once per gesture, and only when the list is at its top.
			if ((this.firstVisibleItem == 0) && (!this.isTouchRecorded)) {
				this.isTouchRecorded = true;
				this.touchStartY = ((int) event.getY());
				AppLog.d(TAG, "在down时候记录当前位置‘");
			}

			break;
		case MotionEvent.ACTION_UP:
			// On release, a partial pull is dropped and hides the header, while a full pull starts
			// the refresh. The pull case is checked first and moves to done, so it cannot also
			// fall into the second check.
			if ((state != STATE_REFRESHING) && (state != STATE_IDLE)) {
				if (state == STATE_PULL_TO_REFRESH) {
					// 下拉刷新状态 更改为 刷新完毕状态
					state = STATE_DONE;
					updateHeaderForState();
					Log.v(TAG, "由下拉刷新状态，到done状态");
				}
				if (state == STATE_RELEASE_TO_REFRESH) {
					startRefreshing();
				}
			}
			// Reset for the next gesture, whatever the state was.
			this.isTouchRecorded = false;
			this.needsReverseAnimation = false;

			break;
		// A cancelled gesture drops any pull in progress without starting a refresh.
		case MotionEvent.ACTION_CANCEL:
			if ((state == STATE_PULL_TO_REFRESH) || (state == STATE_RELEASE_TO_REFRESH)) {
				state = STATE_DONE;
				updateHeaderForState();
			}
			this.isTouchRecorded = false;
			this.needsReverseAnimation = false;

			break;
		case MotionEvent.ACTION_MOVE:
			int y = (int) event.getY();
			// Covers a gesture whose down came before the list reached its top: tracking starts at
			// the first move seen at row 0.
			if ((!this.isTouchRecorded) && (this.firstVisibleItem == 0)) {
				Log.v(TAG, "在move时候记录下位置");
				this.isTouchRecorded = true;
				this.touchStartY = y;
			}
			if ((state == STATE_REFRESHING) || (!this.isTouchRecorded)
					|| (state == STATE_IDLE))
				break;

			// Only a third of the drag counts toward the header. With headerHeight 60, a drag of
			// 180 px gives 60 and reaches release, while 179 px gives 59 by integer division and
			// stays in pull.
			if (state == STATE_RELEASE_TO_REFRESH) {
				// Keeps the list pinned at its first row while the header is pulled.
				setSelection(0);
				if (((y - this.touchStartY) / 3 < this.headerHeight)
						&& (y - this.touchStartY > 0)) {
					// 由松开刷新状态转变到下拉刷新状态
					state = STATE_PULL_TO_REFRESH;
					updateHeaderForState();
					Log.v(TAG, "由松开刷新状态转变到下拉刷新状态");
				} else if (y - this.touchStartY <= 0) {
					// 由松开刷新状态转变到done状态
					state = STATE_DONE;
					updateHeaderForState();
					AppLog.d(TAG, "由松开刷新状态转变到done状态");
				}

			}

			if (state == STATE_PULL_TO_REFRESH) {
				setSelection(0);
				if ((y - this.touchStartY) / 3 >= this.headerHeight) {
					// 由done或者下拉刷新状态转变到松开刷新
					state = STATE_RELEASE_TO_REFRESH;
					needsReverseAnimation = true;
					updateHeaderForState();
					Log.v(TAG, "由done或者下拉刷新状态转变到松开刷新");
				} else if (y - this.touchStartY <= 0) {
					// 由DOne或者下拉刷新状态转变到done状态
					state = STATE_DONE;
					updateHeaderForState();
					AppLog.d(TAG, "由DOne或者下拉刷新状态转变到done状态");
				}
			}

			// A downward move from done enters pull-to-refresh; the release threshold is checked
			// on later moves.
			if ((state == STATE_DONE) && (y - this.touchStartY > 0)) {
				state = STATE_PULL_TO_REFRESH;
				updateHeaderForState();
			}

			// Padding follows a third of the drag: headerHeight 60 and a 90 px drag give top
			// padding -30, so half the header shows.
			if (state == STATE_PULL_TO_REFRESH)
				this.headerView.setPadding(0, -1 * this.headerHeight
						+ (y - this.touchStartY) / 3, 0, 0);

			if (state != STATE_RELEASE_TO_REFRESH)
				break;
			// Past the threshold the padding goes positive, so the header keeps moving down with
			// the finger.
			this.headerView.setPadding(0,
					(y - this.touchStartY) / 3 - this.headerHeight, 0, 0);

			break;
		}
		// The event always reaches the list too, so normal scrolling and clicks still work.
		return super.onTouchEvent(event);
	}

	public void setOnExtScrollListener(AbsListView.OnScrollListener scrollListener) {
		this.externalScrollListener = scrollListener;
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setRefreshable(boolean refreshable) {
		this.refreshable = refreshable;
	}

	/**
	 * Called from startRefreshing; the implementer ends the refresh with finishRefresh.
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}
}
