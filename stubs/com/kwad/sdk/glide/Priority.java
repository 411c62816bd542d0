/* Stand-in for the image loader bundled in the Kuaishou content SDK (com.kwad.sdk.glide), which is not served: builders and options record what the callers set; no image is loaded. */
package com.kwad.sdk.glide;

public enum Priority {
    IMMEDIATE, HIGH, NORMAL, LOW
}
