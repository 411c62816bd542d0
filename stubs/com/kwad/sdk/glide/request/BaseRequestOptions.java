/* Stand-in for the image loader bundled in the Kuaishou content SDK (com.kwad.sdk.glide), which is not served: builders and options record what the callers set; no image is loaded. */
package com.kwad.sdk.glide.request;

import android.graphics.drawable.Drawable;

import com.kwad.sdk.glide.Priority;
import com.kwad.sdk.glide.load.DecodeFormat;
import com.kwad.sdk.glide.load.Key;
import com.kwad.sdk.glide.load.Option;
import com.kwad.sdk.glide.load.Transformation;
import com.kwad.sdk.glide.load.engine.DiskCacheStrategy;
import com.kwad.sdk.glide.load.resource.bitmap.DownsampleStrategy;

import java.util.HashMap;
import java.util.Map;

/** Request options; each setter records its value and returns these options. */
public class BaseRequestOptions<T extends BaseRequestOptions<T>> implements Cloneable {
    protected float sizeMultiplier = 1f;
    protected Drawable placeholder;
    protected Drawable errorPlaceholder;
    protected Drawable fallback;
    protected int overrideWidth = -1;
    protected int overrideHeight = -1;
    protected Priority priority = Priority.NORMAL;
    protected Transformation transformation;
    protected Transformation[] multiTransformation;
    protected Map<Class, Transformation> transformations = new HashMap<>();
    protected boolean skipMemoryCache;
    protected boolean onlyRetrieveFromCache;
    protected DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.AUTOMATIC;
    protected DownsampleStrategy downsampleStrategy = DownsampleStrategy.FIT_CENTER;
    protected String scaleType;
    protected Key signature;
    protected DecodeFormat decodeFormat = DecodeFormat.PREFER_ARGB_8888;
    protected Class resourceClass = Object.class;
    protected Map<Option, Object> options = new HashMap<>();

    public BaseRequestOptions J(float multiplier) {
        sizeMultiplier = multiplier;
        return this;
    }

    public BaseRequestOptions b(Drawable drawable) {
        placeholder = drawable;
        return this;
    }

    public BaseRequestOptions c(Drawable drawable) {
        errorPlaceholder = drawable;
        return this;
    }

    public BaseRequestOptions d(Drawable drawable) {
        fallback = drawable;
        return this;
    }

    public BaseRequestOptions v(int width, int height) {
        overrideWidth = width;
        overrideHeight = height;
        return this;
    }

    public BaseRequestOptions b(Priority priority) {
        this.priority = priority;
        return this;
    }

    public BaseRequestOptions b(Transformation transformation) {
        this.transformation = transformation;
        return this;
    }

    public BaseRequestOptions a(Transformation transformation) {
        this.transformation = transformation;
        return this;
    }

    /** A transformation for resources of the given class. */
    public BaseRequestOptions a(Class cls, Transformation transformation) {
        transformations.put(cls, transformation);
        return this;
    }

    /** Several transformations applied in order. */
    public BaseRequestOptions a(Transformation[] transformations) {
        this.transformation = transformations.length == 0 ? null : transformations[transformations.length - 1];
        this.multiTransformation = transformations;
        return this;
    }

    /** Skip the memory cache. */
    public BaseRequestOptions av(boolean skip) {
        skipMemoryCache = skip;
        return this;
    }

    /** Load only from the cache. */
    public BaseRequestOptions au(boolean onlyCache) {
        onlyRetrieveFromCache = onlyCache;
        return this;
    }

    public BaseRequestOptions a(DiskCacheStrategy strategy) {
        diskCacheStrategy = strategy;
        return this;
    }

    public BaseRequestOptions a(DownsampleStrategy strategy) {
        downsampleStrategy = strategy;
        return this;
    }

    /** Center crop. */
    public BaseRequestOptions xP() {
        scaleType = "center_crop";
        return this;
    }

    /** Center inside. */
    public BaseRequestOptions xQ() {
        scaleType = "center_inside";
        return this;
    }

    /** Circle crop. */
    public BaseRequestOptions xR() {
        scaleType = "circle_crop";
        return this;
    }

    public BaseRequestOptions b(Option option, Object value) {
        options.put(option, value);
        return this;
    }

    public BaseRequestOptions g(Key key) {
        signature = key;
        return this;
    }

    public BaseRequestOptions a(DecodeFormat format) {
        decodeFormat = format;
        return this;
    }

    public BaseRequestOptions v(Class cls) {
        resourceClass = cls;
        return this;
    }

    /** Copies the values of the given options into these. */
    public BaseRequestOptions b(BaseRequestOptions other) {
        // Every field is copied, defaults included, so a value already set here is overwritten by
        // the other's default. Glide merges only the fields the other options set.
        sizeMultiplier = other.sizeMultiplier;
        placeholder = other.placeholder;
        errorPlaceholder = other.errorPlaceholder;
        fallback = other.fallback;
        overrideWidth = other.overrideWidth;
        overrideHeight = other.overrideHeight;
        priority = other.priority;
        transformation = other.transformation;
        skipMemoryCache = other.skipMemoryCache;
        onlyRetrieveFromCache = other.onlyRetrieveFromCache;
        diskCacheStrategy = other.diskCacheStrategy;
        downsampleStrategy = other.downsampleStrategy;
        scaleType = other.scaleType;
        signature = other.signature;
        decodeFormat = other.decodeFormat;
        resourceClass = other.resourceClass;
        multiTransformation = other.multiTransformation;
        transformations.putAll(other.transformations);
        options.putAll(other.options);
        return this;
    }

    /** A copy of these options. */
    public BaseRequestOptions vW() {
        try {
            BaseRequestOptions copy = (BaseRequestOptions) super.clone();
            copy.options = new HashMap<>(options);
            copy.transformations = new HashMap<>(transformations);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
