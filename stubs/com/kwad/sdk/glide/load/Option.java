/* Stand-in for the image loader bundled in the Kuaishou content SDK (com.kwad.sdk.glide), which is not served: builders and options record what the callers set; no image is loaded. */
package com.kwad.sdk.glide.load;

/** A named decode option with a default value. */
public final class Option<T> {
    private final String key;
    private final T defaultValue;

    /**
     * Unlike Glide's Option, options with equal keys are not equal here.
     */
    public Option(String key, T defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public String getKey() {
        return key;
    }

    public T getDefaultValue() {
        return defaultValue;
    }
}
