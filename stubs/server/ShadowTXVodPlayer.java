/*
 * Stand-in for the playing engine of the served LiteAV SDK's on-demand player (com.tencent.rtmp
 * TXVodPlayer), whose decoder (its bundled ijk player's native library) has no JVM build.
 * Registered in robolectric.properties, so under Robolectric (tests and the start runner) starting
 * a file answers as the SDK does when it accepts the address (0) and plays nothing: no picture, no
 * sound, no player events.
 */
package server;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.tencent.rtmp.TXVodPlayer")
public class ShadowTXVodPlayer {

    @Implementation
    public int startPlay(String playUrl) {
        // Any non-empty address gives 0 without being fetched; the SDK fetches it.
        return playUrl == null || playUrl.isEmpty() ? -1 : 0;
    }
}
