package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku): the item renderer (a spanned-text
 * cache stuffer): f measures an item, c draws its background, d draws one line of its text.
 */
public class SpannedCacheStuffer {
    /**
     * The text is measured as a single line, whereas the library's spanned renderer lays text out
     * with a StaticLayout, so multi-line text comes out taller there.
     */
    public void f(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        if (danmaku.j > 0) paint.setTextSize(danmaku.j);
        CharSequence text = danmaku.b_3 == null ? "" : danmaku.b_3;
        danmaku.n = paint.measureText(text, 0, text.length()) + 2 * danmaku.l;
        danmaku.o = paint.getFontSpacing() + 2 * danmaku.l;
    }

    public void c(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
    }

    public void d(BaseDanmaku danmaku, String lineText, Canvas canvas, float x, float y, Paint paint) {
        canvas.drawText(lineText, x, y, paint);
    }
}
