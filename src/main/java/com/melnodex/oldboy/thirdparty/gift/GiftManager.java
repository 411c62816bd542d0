/*
 * Keeps a list of rows, each a view plus the gift it shows, and a queue of waiting gifts. loadGift
 * first tries to merge by GiftModel key into a showing row, then into a waiting gift. Otherwise it
 * queues the gift and calls showWaiting, which fills free rows or new rows up to maxRows. Each row
 * owns an end Runnable, posted on the main-thread Handler SHOW_MILLIS after show or addCount. When
 * it fires, onRowEnded frees or removes the row, tells the listener and, with autoPlay on, pulls
 * the next waiting gift.
 */
package com.melnodex.oldboy.thirdparty.gift;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The live room's gift banner: each gift shows as a row (sender, gift, "x count") in the given
 * layout, at most maxRows at a time. A gift of the same sender and kind as a showing or waiting
 * one adds to its count; others wait for a free row. A row ends after SHOW_MILLIS without new
 * gifts; with hide mode off an ended row stays in place, invisible, instead of being removed.
 */
public class GiftManager {
    /**
     * The timer restarts on every merge, so a row stays as long as the same gift keeps coming. For
     * example, gifts at 0 s and 2 s end the row at 5 s.
     */
    static final long SHOW_MILLIS = 3000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Rows in the order they were created; freeRow reuses the first free one before making a new
     * one.
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * Gifts that have no row yet, oldest first, with at most one per key because of the merge in
     * loadGift.
     */
    private final LinkedList<GiftModel> waiting = new LinkedList<>();
    private LinearLayout giftLayout;
    /**
     * Stays 1 until setGiftLayout is called.
     */
    private int maxRows = 1;
    private boolean hideMode = true;
    private boolean autoPlay = true;
    private CustomAnim customAnim = new CustomAnim();
    /**
     * Starts as a no-op listener and setListener ignores null, so the calls below never need a
     * null check.
     */
    private GiftListener listener = new GiftListener();

    public GiftManager(Context context) {
        this.context = context;
    }

    public GiftManager setGiftLayout(LinearLayout layout, int maxRows) {
        this.giftLayout = layout;
        // Any value below 1 becomes 1; for example, 0 or -3 gives one row.
        this.maxRows = Math.max(1, maxRows);
        return this;
    }

    public GiftManager attach(LinearLayout layout, int maxRows) {
        return setGiftLayout(layout, maxRows);
    }

    /** True: an ended row is removed; false: it stays in place, invisible. */
    public GiftManager setHideMode(boolean hideMode) {
        this.hideMode = hideMode;
        return this;
    }

    public GiftManager setAutoHide(boolean autoHide) {
        return setHideMode(autoHide);
    }

    /** True: a waiting gift starts as soon as a row is free; false: only when the next gift comes. */
    public GiftManager setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public GiftManager setCustomAnim(CustomAnim customAnim) {
        if (customAnim != null) {
            this.customAnim = customAnim;
        }
        return this;
    }

    public GiftManager setListener(GiftListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
        return this;
    }

    public void add(GiftModel gift) {
        loadGift(gift);
    }

    public void loadGift(GiftModel gift) {
        // Without a layout there is nowhere to put rows, so the gift is dropped rather than
        // queued.
        if (gift == null || giftLayout == null) {
            return;
        }
        for (Row row : rows) {
            // Rows whose gift is null are free and are skipped. For example, a showing x3 plus an
            // incoming gift of 2 becomes x5, the row's timer restarts, and the incoming object is
            // discarded.
            if (row.gift != null && row.gift.getKey().equals(gift.getKey())) {
                row.addCount(gift.getGiftCount());
                return;
            }
        }
        for (GiftModel queued : waiting) {
            // A waiting gift with the same key absorbs the count, so it will show with the total
            // once it gets a row.
            if (queued.getKey().equals(gift.getKey())) {
                queued.setGiftCount(queued.getGiftCount() + gift.getGiftCount());
                return;
            }
        }
        // A new key goes to the end of the queue. With a free row or room for a new one,
        // showWaiting shows it at once.
        waiting.add(gift);
        showWaiting();
    }

    /** Stops all rows and drops the waiting gifts. */
    public void clear() {
        // Cancels every pending end timer, so onGiftEnd is never called for the rows cleared here.
        handler.removeCallbacksAndMessages(null);
        waiting.clear();
        for (Row row : rows) {
            giftLayout.removeView(row.view);
        }
        rows.clear();
    }

    private void showWaiting() {
        // Keeps filling rows until the queue is empty or no row is free, so several waiting gifts
        // can start in one call.
        while (!waiting.isEmpty()) {
            Row row = freeRow();
            if (row == null) {
                return;
            }
            row.show(waiting.removeFirst());
        }
    }

    private Row freeRow() {
        for (Row row : rows) {
            // A row with a null gift exists only when hide mode is off, because in hide mode an
            // ended row is removed from the list.
            if (row.gift == null) {
                return row;
            }
        }
        if (rows.size() < maxRows) {
            Row row = new Row();
            rows.add(row);
            // A new row is appended at the bottom of the layout.
            giftLayout.addView(row.view);
            return row;
        }
        return null;
    }

    private void onRowEnded(Row row) {
        GiftModel ended = row.gift;
        // Cleared first, so the row counts as free and no later merge matches it.
        row.gift = null;
        row.view.startAnimation(customAnim.rowOut());
        if (hideMode) {
            giftLayout.removeView(row.view);
            // The row is matched by identity and removed both from the layout and from the list,
            // so freeRow may create a new one in its place.
            for (Iterator<Row> it = rows.iterator(); it.hasNext(); ) {
                if (it.next() == row) {
                    it.remove();
                }
            }
        } else {
            // INVISIBLE keeps the row's space, so the other rows do not move, and freeRow can
            // reuse this row.
            row.view.setVisibility(View.INVISIBLE);
        }
        listener.onGiftEnd(ended);
        // With autoPlay off, waiting gifts stay queued until the next loadGift calls showWaiting.
        if (autoPlay) {
            showWaiting();
        }
    }

    private int dp(int value) {
        // Converts dp to px, rounded to the nearest pixel. For example, 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5 px.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** One banner row and the gift it shows (null while free). */
    private class Row {
        final LinearLayout view;
        final ImageView avatar;
        final TextView text;
        final ImageView giftImage;
        final TextView count;
        GiftModel gift;
        /**
         * Each row has its own Runnable, so removeCallbacks(end) cancels only this row's timer.
         */
        private final Runnable end = new Runnable() {
            @Override
            public void run() {
                onRowEnded(Row.this);
            }
        };

        /**
         * The row's views are built once and then reused for every gift this row shows.
         */
        Row() {
            view = new LinearLayout(context);
            view.setOrientation(LinearLayout.HORIZONTAL);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setBackgroundColor(0x66000000);
            view.setPadding(dp(4), dp(2), dp(8), dp(2));
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rowParams.topMargin = dp(4);
            view.setLayoutParams(rowParams);
            avatar = new ImageView(context);
            view.addView(avatar, new LinearLayout.LayoutParams(dp(32), dp(32)));
            text = new TextView(context);
            text.setTextColor(Color.WHITE);
            text.setTextSize(12);
            text.setPadding(dp(4), 0, dp(4), 0);
            view.addView(text);
            giftImage = new ImageView(context);
            view.addView(giftImage, new LinearLayout.LayoutParams(dp(36), dp(36)));
            count = new TextView(context);
            count.setTextColor(Color.YELLOW);
            count.setTextSize(18);
            view.addView(count);
        }

        void show(GiftModel gift) {
            this.gift = gift;
            // Two lines: the sender's name, then a fixed word before the gift name.
            text.setText(gift.getSendUserName() + "\n送出 " + gift.getGiftName());
            count.setText("x" + gift.getGiftCount());
            Glide.with(context).load(gift.getSendUserPic()).into(avatar);
            Glide.with(context).load(gift.getGiftPic()).into(giftImage);
            view.setVisibility(View.VISIBLE);
            view.startAnimation(customAnim.rowIn());
            listener.onGiftShow(gift);
            // The earlier timer is cancelled first, so a reused row ends SHOW_MILLIS after this
            // show and not at an older deadline.
            handler.removeCallbacks(end);
            handler.postDelayed(end, SHOW_MILLIS);
        }

        void addCount(int more) {
            // The same object was passed to onGiftShow, so a listener that kept it sees the new
            // count as well.
            gift.setGiftCount(gift.getGiftCount() + more);
            count.setText("x" + gift.getGiftCount());
            count.startAnimation(customAnim.countPop());
            handler.removeCallbacks(end);
            handler.postDelayed(end, SHOW_MILLIS);
        }
    }
}
