package mtopsdk.network.util;

import java.io.Closeable;

/** Stand-in for the Taobao mtop SDK's network helpers. */
public class NetworkUtils {
    /** Closes the stream if there is one, ignoring any error. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
