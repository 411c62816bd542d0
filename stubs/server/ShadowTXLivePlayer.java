/*
 * Stand-in for the playing engine of the served LiteAV SDK's live player (com.tencent.rtmp
 * TXLivePlayer), whose native decoder and renderer have no JVM build. Registered in
 * robolectric.properties, so under Robolectric (tests and the start runner) starting a stream
 * answers as the SDK does when it accepts the address (0) and plays nothing: no picture, no
 * sound, no player events (the SDK's own Java part would poll the absent native engine's status).
 */
package server;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.tencent.rtmp.TXLivePlayer")
public class ShadowTXLivePlayer {

    /**
     * playType is ignored, though the SDK picks the protocol by it.
     */
    @Implementation
    public int startPlay(String playUrl, int playType) {
        return playUrl == null || playUrl.isEmpty() ? -1 : 0;
    }
}
