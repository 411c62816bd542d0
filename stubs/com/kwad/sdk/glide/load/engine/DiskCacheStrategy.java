/* Stand-in for the image loader bundled in the Kuaishou content SDK (com.kwad.sdk.glide), which is not served: builders and options record what the callers set; no image is loaded. */
package com.kwad.sdk.glide.load.engine;

/**
 * Glide's strategies decide what gets cached; these instances decide nothing.
 */
public final class DiskCacheStrategy {
    public static final DiskCacheStrategy ALL = new DiskCacheStrategy();
    public static final DiskCacheStrategy NONE = new DiskCacheStrategy();
    public static final DiskCacheStrategy DATA = new DiskCacheStrategy();
    public static final DiskCacheStrategy RESOURCE = new DiskCacheStrategy();
    public static final DiskCacheStrategy AUTOMATIC = new DiskCacheStrategy();
}
