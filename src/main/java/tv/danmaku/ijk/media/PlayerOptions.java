/*
 * Keeps one int of option bits per player in a static weak map: setOption replaces the whole
 * value, setFlag ORs one more bit into it, and getOption masks the stored value with a key. All
 * three lock on the class, so callers on different threads see one consistent value.
 */
package tv.danmaku.ijk.media;

import java.util.Map;
import java.util.WeakHashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 每个播放器的选项位：setOption设定全部选项位，setFlag加上一位，getOption读出key所选的位.
 * 按播放器保存，播放器回收后随之清除.
 */
final class PlayerOptions {
    /**
     * Weak keys let an entry disappear once its player is no longer reachable elsewhere; a missing
     * entry reads as 0.
     */
    private static final Map<IMediaPlayer, Integer> OPTIONS = new WeakHashMap<>();

    private PlayerOptions() {
    }

    static synchronized void setOption(IMediaPlayer mp, int mode) {
        if (mp != null) {
            OPTIONS.put(mp, mode);
        }
    }

    static synchronized void setFlag(IMediaPlayer mp, int flag) {
        if (mp != null) {
            Integer options = OPTIONS.get(mp);
            OPTIONS.put(mp, (options == null ? 0 : options) | flag);
        }
    }

    static synchronized int getOption(IMediaPlayer mp, int key) {
        Integer options = mp == null ? null : OPTIONS.get(mp);
        // Returns the masked bits themselves, not 0 or 1: stored 6 with key 4 gives 4. A null
        // player gives 0.
        return options == null ? 0 : options & key;
    }
}
