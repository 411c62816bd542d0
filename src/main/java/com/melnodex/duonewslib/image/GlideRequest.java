/*
 * Extends Glide's RequestBuilder so that each chained call returns GlideRequest<TranscodeType>
 * instead of the base builder type, letting callers mix loading, listener, thumbnail and
 * per-request option calls in one fluent chain. All option setters share the inherited
 * requestOptions field. Each one reads getMutableOptions(); if that is a GlideOptions, it calls
 * the same-named method on it, and otherwise it first builds a GlideOptions from the current
 * options and then applies the setting. Builder-level overrides such as load, listener, thumbnail,
 * transition and error with a builder delegate to the superclass. They hand back either this
 * builder or the superclass result cast to GlideRequest. New instances come from package-level
 * constructors, a copy constructor used for download-only requests, and clone.
 */
package com.melnodex.duonewslib.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * TranscodeType is the resource class the request finally delivers, for example File for a
 * download-only request. It is fixed at construction and carried into every builder these methods
 * return.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType>
    implements Cloneable {

  /**
   * Copy constructor that builds a request of the given transcode class from another builder's
   * state. getDownloadOnlyRequest uses it with File.class to turn this request into one that
   * yields a file.
   */
  GlideRequest(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
    super(transcodeClass, other);
  }

  /**
   * Package-visible, so requests are created from inside this package rather than by outside
   * callers. The Glide instance, request manager, transcode class and context go straight to the
   * superclass.
   */
  GlideRequest(Glide glide, RequestManager requestManager,
      Class<TranscodeType> transcodeClass,
      Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  /**
   * Overridden only to narrow the return type. super.apply's result is discarded, which is why the
   * CheckResult lint warning is suppressed. Returning this keeps the chain typed as GlideRequest.
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  public GlideRequest<TranscodeType> apply(@NonNull RequestOptions requestOptions) {
    super.apply(requestOptions);
    return this;
  }

  @CheckResult
  public GlideRequest<TranscodeType> centerCrop() {
    // Pattern shared by every option setter below. When the mutable options are already a
    // GlideOptions, the setting is applied to them and the result is stored back into
    // requestOptions, replacing the previous reference.
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).centerCrop();
    } else {
    // Otherwise a new GlideOptions is created and the current requestOptions are applied onto it
    // first, so earlier settings such as a placeholder are carried over before center crop is
    // added. Skipping that apply step would store an options object built without them.
    requestOptions = new GlideOptions().apply(requestOptions).centerCrop();
  }
  // Returns this builder rather than a copy, so each setter changes the same request that later
  // calls and load() act on.
  return this;
}

  @CheckResult
  public GlideRequest<TranscodeType> centerInside() {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).centerInside();
    } else {
    requestOptions = new GlideOptions().apply(requestOptions).centerInside();
  }
  return this;
}

  @CheckResult
  public GlideRequest<TranscodeType> circleCrop() {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).circleCrop();
    } else {
    requestOptions = new GlideOptions().apply(requestOptions).circleCrop();
  }
  return this;
}

  @CheckResult
  public GlideRequest<TranscodeType> decode(@NonNull Class<?> clazz) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).decode(clazz);
    } else {
    requestOptions = new GlideOptions().apply(requestOptions).decode(clazz);
  }
  return this;
}

  @CheckResult
  public GlideRequest<TranscodeType> disallowHardwareConfig() {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).disallowHardwareConfig();
    } else {
    requestOptions = new GlideOptions().apply(requestOptions).disallowHardwareConfig();
  }
  return this;
}

  @CheckResult
  public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).diskCacheStrategy(strategy);
    } else {
    requestOptions = new GlideOptions().apply(requestOptions).diskCacheStrategy(strategy);
  }
  return this;
}

  @CheckResult
  public GlideRequest<TranscodeType> dontAnimate() {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).dontAnimate();
    } else {
    requestOptions = new GlideOptions().apply(requestOptions).dontAnimate();
  }
  return this;
}

  @CheckResult
  public GlideRequest<TranscodeType> dontTransform() {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).dontTransform();
    } else {
    requestOptions = new GlideOptions().apply(requestOptions).dontTransform();
  }
  return this;
}

  @CheckResult
  public GlideRequest<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).downsample(strategy);
    } else {
    requestOptions = new GlideOptions().apply(requestOptions).downsample(strategy);
  }
  return this;
}

  @CheckResult
  public GlideRequest<TranscodeType> encodeFormat(@NonNull Bitmap.CompressFormat format) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).encodeFormat(format);
    } else {
    requestOptions = new GlideOptions().apply(requestOptions).encodeFormat(format);
  }
  return this;
}

  /**
   * The annotation documents a 0 to 100 range, for example 90. This method passes the value on
   * without checking it.
   */
  @CheckResult
  public GlideRequest<TranscodeType> encodeQuality(@IntRange(from = 0, to = 100) int quality) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).encodeQuality(quality);
    } else {
    requestOptions = new GlideOptions().apply(requestOptions).encodeQuality(quality);
  }
  return this;
}

  /**
   * Overload taking a drawable resource id; the next overload takes a nullable Drawable instead.
   * Both route through GlideOptions in the same way.
   */
  @CheckResult
  public GlideRequest<TranscodeType> fallback(@DrawableRes int resourceId) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).fallback(resourceId);
    } else {
    requestOptions = new GlideOptions().apply(requestOptions).fallback(resourceId);
  }
  return this;
}

  @CheckResult
  public GlideRequest<TranscodeType> fallback(@Nullable Drawable drawable) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).fallback(drawable);
    } else {
    requestOptions = new GlideOptions().apply(requestOptions).fallback(drawable);
  }
  return this;
}

  @CheckResult
  public GlideRequest<TranscodeType> fitCenter() {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).fitCenter();
    } else {
    requestOptions = new GlideOptions().apply(requestOptions).fitCenter();
  }
  return this;
}

  @CheckResult
  public GlideRequest<TranscodeType> format(@NonNull DecodeFormat format) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).format(format);
    } else {
    requestOptions = new GlideOptions().apply(requestOptions).format(format);
  }
  return this;
}

  /**
   * The annotation marks value as non-negative. It is forwarded unchanged as a long.
   */
  @CheckResult
  public GlideRequest<TranscodeType> frame(@IntRange(from = 0) long value) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).frame(value);
    } else {
    requestOptions = new GlideOptions().apply(requestOptions).frame(value);
  }
  return this;
}

  @CheckResult
  public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean flag) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).onlyRetrieveFromCache(flag);
    } else {
    requestOptions = new GlideOptions().apply(requestOptions).onlyRetrieveFromCache(flag);
  }
  return this;
}

  /**
   * Each optional variant calls the same-named optional method on GlideOptions rather than the
   * plain one. So switching between centerCrop and optionalCenterCrop only changes which
   * GlideOptions method runs.
   */
  @CheckResult
  public GlideRequest<TranscodeType> optionalCenterCrop() {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).optionalCenterCrop();
    } else {
    requestOptions = new GlideOptions().apply(requestOptions).optionalCenterCrop();
  }
  return this;
}

  @CheckResult
  public GlideRequest<TranscodeType> optionalCenterInside() {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).optionalCenterInside();
    } else {
    requestOptions = new GlideOptions().apply(requestOptions).optionalCenterInside();
  }
  return this;
}

  @CheckResult
  public GlideRequest<TranscodeType> optionalCircleCrop() {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).optionalCircleCrop();
    } else {
    requestOptions = new GlideOptions().apply(requestOptions).optionalCircleCrop();
  }
  return this;
}

  @CheckResult
  public GlideRequest<TranscodeType> optionalFitCenter() {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).optionalFitCenter();
    } else {
    requestOptions = new GlideOptions().apply(requestOptions).optionalFitCenter();
  }
  return this;
}

  @CheckResult
  public GlideRequest<TranscodeType> optionalTransform(@NonNull Transformation<Bitmap> transformation) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).optionalTransform(transformation);
    } else {
    requestOptions = new GlideOptions().apply(requestOptions).optionalTransform(transformation);
  }
  return this;
}

  @CheckResult
  public <T> GlideRequest<TranscodeType> optionalTransform(@NonNull Class<T> clazz, @NonNull Transformation<T> transformation) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).optionalTransform(clazz, transformation);
    } else {
    requestOptions = new GlideOptions().apply(requestOptions).optionalTransform(clazz, transformation);
  }
  return this;
}

  @CheckResult
  public GlideRequest<TranscodeType> override(int size) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).override(size);
    } else {
    requestOptions = new GlideOptions().apply(requestOptions).override(size);
  }
  return this;
}

  @CheckResult
  public GlideRequest<TranscodeType> override(int width, int height) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).override(width, height);
    } else {
    requestOptions = new GlideOptions().apply(requestOptions).override(width, height);
  }
  return this;
}

  @CheckResult
  public GlideRequest<TranscodeType> placeholder(@DrawableRes int resourceId) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).placeholder(resourceId);
    } else {
    requestOptions = new GlideOptions().apply(requestOptions).placeholder(resourceId);
  }
  return this;
}

  @CheckResult
  public GlideRequest<TranscodeType> placeholder(@Nullable Drawable drawable) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).placeholder(drawable);
    } else {
    requestOptions = new GlideOptions().apply(requestOptions).placeholder(drawable);
  }
  return this;
}

  @CheckResult
  public GlideRequest<TranscodeType> priority(@NonNull Priority priority) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).priority(priority);
    } else {
    requestOptions = new GlideOptions().apply(requestOptions).priority(priority);
  }
  return this;
}

  @CheckResult
  public GlideRequest<TranscodeType> skipMemoryCache(boolean flag) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).skipMemoryCache(flag);
    } else {
    requestOptions = new GlideOptions().apply(requestOptions).skipMemoryCache(flag);
  }
  return this;
}

  @CheckResult
  public <T> GlideRequest<TranscodeType> set(@NonNull Option<T> key, @NonNull T value) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).set(key, value);
    } else {
    requestOptions = new GlideOptions().apply(requestOptions).set(key, value);
  }
  return this;
}

  @CheckResult
  public GlideRequest<TranscodeType> signature(@NonNull Key key) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).signature(key);
    } else {
    requestOptions = new GlideOptions().apply(requestOptions).signature(key);
  }
  return this;
}

  @CheckResult
  public GlideRequest<TranscodeType> sizeMultiplier(@FloatRange(from = 0, to = 1) float multiplier) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).sizeMultiplier(multiplier);
    } else {
    requestOptions = new GlideOptions().apply(requestOptions).sizeMultiplier(multiplier);
  }
  return this;
}

  @CheckResult
  public GlideRequest<TranscodeType> theme(@Nullable Resources.Theme theme) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).theme(theme);
    } else {
    requestOptions = new GlideOptions().apply(requestOptions).theme(theme);
  }
  return this;
}

  @CheckResult
  public GlideRequest<TranscodeType> timeout(@IntRange(from = 0) int timeout) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).timeout(timeout);
    } else {
    requestOptions = new GlideOptions().apply(requestOptions).timeout(timeout);
  }
  return this;
}

  @CheckResult
  public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).transform(transformation);
    } else {
    requestOptions = new GlideOptions().apply(requestOptions).transform(transformation);
  }
  return this;
}

  @CheckResult
  public GlideRequest<TranscodeType> transforms(@NonNull Transformation<Bitmap>... transformations) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).transforms(transformations);
    } else {
    requestOptions = new GlideOptions().apply(requestOptions).transforms(transformations);
  }
  return this;
}

  @CheckResult
  public <T> GlideRequest<TranscodeType> transform(@NonNull Class<T> clazz, @NonNull Transformation<T> transformation) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).transform(clazz, transformation);
    } else {
    requestOptions = new GlideOptions().apply(requestOptions).transform(clazz, transformation);
  }
  return this;
}

  @CheckResult
  public GlideRequest<TranscodeType> useAnimationPool(boolean flag) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).useAnimationPool(flag);
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).useAnimationPool(flag);
    }
    return this;

  }

  @CheckResult
  public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean flag) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).useUnlimitedSourceGeneratorsPool(flag);
    } else {
      requestOptions = new GlideOptions().apply(requestOptions).useUnlimitedSourceGeneratorsPool(flag);
    }
    return this;

  }

  @Override
  public GlideRequest<TranscodeType> error(@Nullable RequestBuilder<TranscodeType> builder) {
    super.error(builder);
    return this;
  }

  @CheckResult
  public GlideRequest<TranscodeType> error(@Nullable Drawable drawable) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).error(drawable);
    } else {
    requestOptions = new GlideOptions().apply(requestOptions).error(drawable);
  }
  return this;
}

  @CheckResult
  public GlideRequest<TranscodeType> error(@DrawableRes int resourceId) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).error(resourceId);
    } else {
    requestOptions = new GlideOptions().apply(requestOptions).error(resourceId);
  }
  return this;
}

  @Override
  @CheckResult
  public GlideRequest<TranscodeType> load(@Nullable Bitmap bitmap) {
    return (GlideRequest<TranscodeType>) super.load(bitmap);
  }

  @Override
  @CheckResult
  public GlideRequest<TranscodeType> load(@Nullable Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.load(drawable);
  }

  @Override
  @CheckResult
  public GlideRequest<TranscodeType> load(@Nullable String string) {
    // Here the superclass result is ignored and this is returned, so the chain stays typed as
    // GlideRequest without a cast.
    super.load(string);
    return this;
  }

  @Override
  @CheckResult
  public GlideRequest<TranscodeType> load(@Nullable Uri uri) {
    super.load(uri);
    return this;
  }

  @Override
  @CheckResult
  public GlideRequest<TranscodeType> load(@Nullable File file) {
    super.load(file);
    return this;
  }

  @Override
  @CheckResult
  public GlideRequest<TranscodeType> load(@RawRes @DrawableRes @Nullable Integer resourceId) {
    // resourceId is a boxed Integer, so a null value is accepted and reaches the superclass. As
    // with load(Bitmap), the result is cast rather than replaced by this.
    return (GlideRequest<TranscodeType>) super.load(resourceId);
  }

  /**
   * Marked deprecated, yet it still forwards the URL to the superclass and returns this.
   */
  @CheckResult
  @Deprecated
  @Override
  public GlideRequest<TranscodeType> load(@Nullable URL url) {
    super.load(url);
    return this;
  }

  @Override
  @CheckResult
  public GlideRequest<TranscodeType> load(@Nullable byte[] model) {
    // The byte array is forwarded as is, and the superclass result is cast back to GlideRequest.
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  public GlideRequest<TranscodeType> load(@Nullable Object model) {
    super.load(model);
    return this;
  }

  @Override
  @CheckResult
  public GlideRequest<TranscodeType> listener(
      @Nullable RequestListener<TranscodeType> requestListener) {
    super.listener(requestListener);
    return this;
  }

  @Override
  @SuppressWarnings("CheckResult")
  @CheckResult
  public GlideRequest<TranscodeType> thumbnail(
      @Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
    // The thumbnail builder is forwarded. The superclass result is discarded, hence the suppressed
    // CheckResult warning.
    super.thumbnail(thumbnailRequest);
    return this;
  }

  @SuppressWarnings("CheckResult")
  @SafeVarargs
  @CheckResult
  @Override
  public final GlideRequest<TranscodeType> thumbnail(
      @Nullable RequestBuilder<TranscodeType>... thumbnails) {
    return (GlideRequest<TranscodeType>) super.thumbnail(thumbnails);
  }

  @SuppressWarnings("CheckResult")
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
    super.thumbnail(sizeMultiplier);
    return this;
  }

  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  public GlideRequest<TranscodeType> transition(
      @NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
    super.transition(transitionOptions);
    return this;
  }

  /**
   * Overridden so the download-only request keeps the GlideRequest type. It copies this builder's
   * state into a new GlideRequest<File> through the copy constructor and then applies the
   * inherited DOWNLOAD_ONLY_OPTIONS to that new request.
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  protected GlideRequest<File> getDownloadOnlyRequest() {
    return new GlideRequest<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
  }

  @Override
  @CheckResult
  public GlideRequest<TranscodeType> clone() {
    return (GlideRequest<TranscodeType>) super.clone();
  }
}
