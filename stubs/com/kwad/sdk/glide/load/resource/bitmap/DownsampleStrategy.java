/* Stand-in for the image loader bundled in the Kuaishou content SDK (com.kwad.sdk.glide), which is not served: builders and options record what the callers set; no image is loaded. */
package com.kwad.sdk.glide.load.resource.bitmap;

/**
 * Glide's strategies compute a scale factor; these instances compute nothing.
 */
public class DownsampleStrategy {
    public static final DownsampleStrategy FIT_CENTER = new DownsampleStrategy();
    public static final DownsampleStrategy CENTER_INSIDE = new DownsampleStrategy();
    public static final DownsampleStrategy CENTER_OUTSIDE = new DownsampleStrategy();
    public static final DownsampleStrategy NONE = new DownsampleStrategy();
}
