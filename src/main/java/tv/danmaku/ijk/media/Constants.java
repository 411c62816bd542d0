/*
 * Holds only broadcast action names in a nested class; the private constructors stop either class
 * from being instantiated.
 */
package tv.danmaku.ijk.media;

/**
 * 播放器发出的广播.
 */
public final class Constants {
    private Constants() {
    }

    public static final class ActionName {
        /** 播放完成 */
        public static final String FLOATIJKPLAYER_PLAY_COMPELE = "floatijkplayer_play_compele";
        /** 点击画面：由播放的一方决定播放或暂停 */
        public static final String FLOATIJKPLAYER_PLAY_OR_PAUSE = "floatijkplayer_play_or_pause";

        private ActionName() {
        }
    }
}
