// Stand-in for AndroidVideoCache's com.danikula.videocache.ProxyCacheException (not served).
package com.danikula.videocache;

public class ProxyCacheException extends Exception {
    public ProxyCacheException(String message) {
        // Message kept as given; the library appends version text.
        super(message);
    }

    public ProxyCacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
