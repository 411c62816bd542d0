// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer (not served; its native
// libijkplayer is not in the project). Plays through the platform player; the native options and
// log/profile calls are kept but have no engine to act on.
package tv.danmaku.ijk.media.player;

import java.util.HashMap;
import java.util.Map;

public final class IjkMediaPlayer extends AndroidMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Map<String, Object> mOptions = new HashMap<>();

    public IjkMediaPlayer() {
        super();
    }

    /**
     * Empty here, while ijkplayer loads its native player libraries through the given loader.
     */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_setLogLevel(int level) {
    }

    public void setOption(int category, String name, String value) {
        mOptions.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, long value) {
        mOptions.put(category + ":" + name, value);
    }
}
