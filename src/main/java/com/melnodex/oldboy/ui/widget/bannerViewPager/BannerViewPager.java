/*
 * Banner container that builds its own ViewPager and a dot indicator at the bottom centre, and
 * advances pages on a timer. Nothing is added as a child until setAdapter, which also registers
 * this class as the page listener, links the adapter's count changes to the indicator and posts
 * the first auto-roll. Page callbacks slide the indicator dot, record the current page and note
 * whether the user is dragging; the auto-roll runnable reads that state to decide whether to
 * advance. Window visibility removes or reposts the runnable, and the current page survives
 * instance-state save and restore.
 */
package com.melnodex.oldboy.ui.widget.bannerViewPager;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * Description : viewpager+indicator
 */
public class BannerViewPager extends FrameLayout implements ViewPager.OnPageChangeListener {
    private static final int MSG_ROLL_START = 0x1001;
    private static final int MSG_ROLL_STOP = 0x1002;

    private Context context;

    private ViewPager viewPager;
    private ViewPagerIndicator indicator;
    private ViewPagerAdapter adapter;

    private boolean autoRolling = true;
    /**
     * Delay in milliseconds between auto-roll runs.
     */
    private int autoRollingTime = 4000;
    /**
     * The clock value, truncated to int, at the moment the last scroll settled; 0 means no scroll
     * has settled yet. Both values in the runnable are truncated the same way, so their int
     * difference still gives elapsed milliseconds.
     */
    private int lastScrollTime = 0;
    private int currentPosition;//当前位置

    private boolean showIndicator = true;
    /**
     * The first visible-window event is skipped, so it does not post a second runnable on top of
     * the one setAdapter posts.
     */
    private boolean firstAttach;
    /**
     * Holds 1 while dragging and 0 once idle, matching ViewPager's SCROLL_STATE_DRAGGING and
     * SCROLL_STATE_IDLE, which the runnable compares against. A settling state leaves it
     * unchanged.
     */
    private int scrollState;

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * The indicator is created here but is added only in setAdapter, and only when showIndicator
     * is true. Its bottom margin is 20 pixels.
     */
    private void initViews() {
        viewPager = new ViewPager(context);
        ViewPager.LayoutParams pagerParams = new ViewPager.LayoutParams();
        pagerParams.width = ViewPager.LayoutParams.MATCH_PARENT;
        pagerParams.height = ViewPager.LayoutParams.MATCH_PARENT;
        viewPager.setLayoutParams(pagerParams);

        indicator = new ViewPagerIndicator(context);
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        indicatorParams.bottomMargin = 20;
        indicator.setLayoutParams(indicatorParams);

        firstAttach = true;
    }

    private void updateIndicator(int position, float offset) {
        indicator.setPositionAndOffset(position, offset);
    }

    /**
     * Read only inside setAdapter, so it has an effect only when called before it.
     */
    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            scrollState = 1;
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            scrollState = 0;
            // Records the time the scroll settled, so the runnable can skip an advance that would
            // follow too soon after a manual swipe.
            lastScrollTime = (int) System.currentTimeMillis();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Passes the fractional scroll to the indicator so its dot slides between circles as the
        // page moves.
        updateIndicator(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast expects a SavedState produced by onSaveInstanceState below.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        viewPager.setCurrentItem(savedState.currentPosition);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.currentPosition = currentPosition;
        return ss;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // With auto-roll off, visibility changes neither post nor remove the runnable.
        if (!autoRolling) {
            return;
        }
        if (visibility == VISIBLE) {
            if (firstAttach) {
                firstAttach = false;
            } else {
                Log.d("cylog", "post runnable");
                postDelayed(autoRollRunnable, autoRollingTime);
            }
        } else {
            Log.d("cylog", "remove callbacks");
            // Removing the runnable on hide stops page advances while the window is not shown;
            // showing it again reposts the runnable with a full delay.
            removeCallbacks(autoRollRunnable);
        }
    }

    /**
     * Expects a single call: the pager and indicator become children here, and adding a view that
     * already has a parent throws.
     */
    public void setAdapter(ViewPagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);

        this.adapter = adapter;
        // Keeps the dot count in step whenever the adapter's notifyDataSetChanged reports a new
        // page count.
        adapter.addListener(new CountListener() {
            @Override
            public void update(int count) {
                indicator.setItemCount(count);
            }
        });

        addView(viewPager);
        if (showIndicator) {
            addView(indicator);
        }

        indicator.setItemCount(this.adapter.getCount());

        if (autoRolling) {
            postDelayed(autoRollRunnable, autoRollingTime);
        }
    }

    public void setAutoRolling(boolean autoRolling) {
        this.autoRolling = autoRolling;
    }

    public void setAutoRollingTime(int autoRollingTime) {
        this.autoRollingTime = autoRollingTime;
    }

    private Runnable autoRollRunnable = new Runnable() {
        @Override
        public void run() {
            // Elapsed time since the last settled scroll, or one full period if no scroll has
            // settled yet.
            int cTime = (int) System.currentTimeMillis();
            int period = lastScrollTime == 0 ? autoRollingTime : (cTime - lastScrollTime);

            if (adapter == null) {
                return;
            }

            // The pager advances only while idle; while the user drags, the runnable only reposts
            // itself.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                // Advances only when at least 80% of the delay has passed since the last swipe.
                // With the 4000 ms default, a swipe that settled 2000 ms ago gives 2000 < 3200, so
                // this run only reposts.
                if (period >= autoRollingTime * 0.8) {
                    // Wraps from the last page back to the first.
                    if (currentPosition == adapter.getCount() - 1) {
                        viewPager.setCurrentItem(0, true);
                    } else {
                        viewPager.setCurrentItem(currentPosition + 1, true);
                    }
                    postDelayed(autoRollRunnable, autoRollingTime);
                } else {
                    postDelayed(autoRollRunnable, autoRollingTime);
                }
            } else if (scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                postDelayed(autoRollRunnable, autoRollingTime);
            }
        }
    };

    /**
     * Writes the current page index after the superclass state. The read in the Parcel constructor
     * must follow the same order as writeToParcel.
     */
    static class SavedState extends BaseSavedState {

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel parcel) {
                        return new SavedState(parcel);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

        int currentPosition;

        public SavedState(Parcel parcel) {
            super(parcel);
            currentPosition = parcel.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPosition);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }
    }
}
