package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;

/**
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku): a plain comment view. Items added
 * after their time scroll once from the right edge to the left over a few seconds, one line each
 * (top to bottom, wrapping), drawn through the context's renderer.
 */
public class DanmakuView extends View implements IDanmakuView {
    private static final long DURATION_MS = 4000;

    private final List<BaseDanmaku> items = new ArrayList<>();
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private DrawHandler.Callback callback;
    private DanmakuContext context;
    private OnDanmakuClickListener clickListener;
    private boolean prepared;
    private boolean paused = true;
    private int nextLine;
    private boolean drawing;
    private final java.util.Map<BaseDanmaku, Integer> lineOf = new java.util.IdentityHashMap<>();

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void h(master.flame.danmaku.danmaku.parser.BaseDanmakuParser parser, DanmakuContext context) {
        this.context = context;
        if (parser != null) {
            synchronized (items) {
                items.addAll(parser.getDanmakus().items);
            }
        }
        prepared = true;
        if (callback != null) callback.a();
    }

    @Override
    public void n(boolean enable) {
    }

    @Override
    public void o() {
        start();
    }

    @Override
    public void start() {
        paused = false;
        postInvalidate();
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resume() {
        start();
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void release() {
        prepared = false;
        paused = true;
        synchronized (items) {
            items.clear();
            lineOf.clear();
        }
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    /**
     * The time used is device uptime, so an item's time field must be on that clock to appear,
     * whereas the library's view reports its own playback clock.
     */
    @Override
    public long getCurrentTime() {
        return SystemClock.uptimeMillis();
    }

    @Override
    public void a(BaseDanmaku item) {
        synchronized (items) {
            items.add(item);
        }
        postInvalidate();
    }

    /**
     * In this stub, any click on the view reports the oldest item still held, whatever was
     * touched, whereas the library's view reports the items under the touch point.
     */
    @Override
    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
        clickListener = listener;
        setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseDanmaku first;
                synchronized (items) {
                    first = items.isEmpty() ? null : items.get(0);
                }
                if (first != null && clickListener != null) clickListener.a(first);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paused || context == null) return;
        SpannedCacheStuffer renderer = context.getRenderer();
        long now = getCurrentTime();
        boolean drewAny = false;
        synchronized (items) {
            Iterator<BaseDanmaku> it = items.iterator();
            while (it.hasNext()) {
                BaseDanmaku item = it.next();
                if (item.a > now) continue;
                long elapsed = now - item.a;
                if (elapsed > DURATION_MS / context.getScrollSpeedFactor()) {
                    if (context.getRendererProxy() != null) context.getRendererProxy().a(item, true);
                    it.remove();
                    lineOf.remove(item);
                    continue;
                }
                if (item.o == 0 && renderer != null) {
                    if (context.getRendererProxy() != null) context.getRendererProxy().b(item);
                    renderer.f(item, paint, false);
                    lineOf.put(item, nextLine++);
                }
                float width = item.n;
                float progress = elapsed * context.getScrollSpeedFactor() / DURATION_MS;
                float left = getWidth() - progress * (getWidth() + width);
                // Lines are given out in order of arrival and wrap back to the top, so items can
                // overlap, whereas the library places scrolling items where they don't collide.
                int lines = Math.max(1, (int) (getHeight() / Math.max(1f, item.o)));
                Integer line = lineOf.get(item);
                float top = ((line == null ? 0 : line) % lines) * item.o;
                paint.setColor(item.e);
                if (renderer != null) {
                    canvas.save();
                    canvas.translate(left, 0);
                    renderer.c(item, canvas, 0, top);
                    renderer.d(item, String.valueOf(item.b_3), canvas, item.l, top + item.o - item.l, paint);
                    canvas.restore();
                }
                drewAny = true;
            }
        }
        boolean pending;
        synchronized (items) {
            pending = !items.isEmpty();
        }
        if (drewAny || pending) {
            drawing = true;
            postInvalidateOnAnimation();
        } else if (drawing) {
            // Reported once each time the last item has gone.
            drawing = false;
            if (callback != null) callback.c();
        }
    }
}
