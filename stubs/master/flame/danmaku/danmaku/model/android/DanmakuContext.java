package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku): the display settings, set through
 * chained calls: y style, B duplicate merging, M scroll speed factor, L text scale, v renderer
 * and its hook, H maximum lines per type, r overlapping per type. A makes the items.
 */
public class DanmakuContext {
    public final DanmakuFactory A = new DanmakuFactory(this);
    /**
     * The view reads only the renderer, its hook and the scroll speed factor, so the other
     * settings are stored here without any effect, whereas the library applies them when it lays
     * out and draws items.
     */
    int style;
    boolean duplicateMerging;
    float scrollSpeedFactor = 1.0f;
    float textScale = 1.0f;
    float textSize;
    SpannedCacheStuffer renderer;
    master.flame.danmaku.danmaku.model.android.BaseCacheStuffer.Proxy rendererProxy;
    Map<Integer, Integer> maxLines = new HashMap<>();
    Map<Integer, Boolean> overlapping = new HashMap<>();

    public static DanmakuContext d() {
        return new DanmakuContext();
    }

    public DanmakuContext y(int style) {
        this.style = style;
        return this;
    }

    public DanmakuContext B(boolean enabled) {
        duplicateMerging = enabled;
        return this;
    }

    public DanmakuContext M(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    public DanmakuContext L(float scale) {
        textScale = scale;
        return this;
    }

    public DanmakuContext v(SpannedCacheStuffer renderer, master.flame.danmaku.danmaku.model.android.BaseCacheStuffer.Proxy proxy) {
        this.renderer = renderer;
        this.rendererProxy = proxy;
        return this;
    }

    public DanmakuContext H(Map<Integer, Integer> maxLines) {
        this.maxLines = maxLines;
        return this;
    }

    public DanmakuContext r(Map<Integer, Boolean> overlapping) {
        this.overlapping = overlapping;
        return this;
    }

    public SpannedCacheStuffer getRenderer() {
        return renderer;
    }

    public master.flame.danmaku.danmaku.model.android.BaseCacheStuffer.Proxy getRendererProxy() {
        return rendererProxy;
    }

    public float getScrollSpeedFactor() {
        return scrollSpeedFactor;
    }
}
