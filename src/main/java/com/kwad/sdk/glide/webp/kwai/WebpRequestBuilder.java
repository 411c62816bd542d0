/*
 * WebP-module request builder whose overrides each delegate to a RequestBuilder or
 * BaseRequestOptions method and cast the result back to WebpRequestBuilder, so a chain of option
 * calls keeps this builder type. WebpRequestManager.h creates the instances. Both option-merging
 * entry points, a(BaseRequestOptions) and b(BaseRequestOptions), pass through the private
 * applyToRequest. The three copy methods vV, vW and clone all go through super.vV().
 */
package com.kwad.sdk.glide.webp.kwai;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.kwad.sdk.glide.Glide;
import com.kwad.sdk.glide.Priority;
import com.kwad.sdk.glide.RequestBuilder;
import com.kwad.sdk.glide.RequestManager;
import com.kwad.sdk.glide.load.DecodeFormat;
import com.kwad.sdk.glide.load.Key;
import com.kwad.sdk.glide.load.Option;
import com.kwad.sdk.glide.load.Transformation;
import com.kwad.sdk.glide.load.engine.DiskCacheStrategy;
import com.kwad.sdk.glide.load.resource.bitmap.DownsampleStrategy;
import com.kwad.sdk.glide.request.BaseRequestOptions;
import com.kwad.sdk.glide.request.RequestListener;

public final class WebpRequestBuilder<TranscodeType> extends RequestBuilder implements Cloneable {
  /**
   * Package-private, so instances are made inside this package, as WebpRequestManager.h does; all
   * four arguments pass unchanged to RequestBuilder.
   */
  WebpRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class cls, @NonNull Context context) {
    super(glide, requestManager, cls, context);
  }

  @NonNull
  @CheckResult
  private WebpRequestBuilder<TranscodeType> applyToRequest(@NonNull BaseRequestOptions<?> drawableOptions) {
    // The cast holds only if super.a returns this object or another WebpRequestBuilder; any other
    // RequestBuilder would raise ClassCastException here, and the same rule applies to every cast
    // below.
    return (WebpRequestBuilder) super.a(drawableOptions);
  }

  @Override
  @NonNull
  @CheckResult
  public final RequestBuilder a(@NonNull BaseRequestOptions drawableOptions) {
    // The public merge override is routed through applyToRequest; b(BaseRequestOptions) at the end
    // of the class takes the same path.
    return applyToRequest(drawableOptions);
  }

  @Override
  @NonNull
  @CheckResult
  public final RequestBuilder a(@Nullable RequestListener listener) {
    // Listener overloads a and b each forward the nullable listener to their own superclass method
    // without inspecting it.
    return (WebpRequestBuilder) super.a(listener);
  }

  @Override
  @NonNull
  @CheckResult
  public final RequestBuilder b(@Nullable RequestListener listener) {
    return (WebpRequestBuilder) super.b(listener);
  }

  @Override
  @NonNull
  @CheckResult
  public final RequestBuilder bW(@Nullable String str) {
    // The String, byte[] and Object overloads bW, g and j each forward their nullable argument to
    // the matching superclass method.
    return (WebpRequestBuilder) super.bW(str);
  }

  @Override
  @NonNull
  @CheckResult
  public final RequestBuilder g(@Nullable byte[] bArr) {
    return (WebpRequestBuilder) super.g(bArr);
  }

  @Override
  @NonNull
  @CheckResult
  public final RequestBuilder j(@Nullable Object obj) {
    return (WebpRequestBuilder) super.j(obj);
  }

  @Override
  @CheckResult
  public final RequestBuilder vV() {
    // vV is the shared copy path: vW and clone below also call super.vV(), so all three yield the
    // same kind of object.
    return (WebpRequestBuilder) super.vV();
  }

  @Override
  @CheckResult
  public final BaseRequestOptions vW() {
    // Declared to return BaseRequestOptions, but it calls super.vV() and casts, so callers of vW
    // still get a WebpRequestBuilder.
    return (WebpRequestBuilder) super.vV();
  }

  @Override
  @CheckResult
  public final Object clone() {
    // clone goes through super.vV() rather than Object.clone, so its result is whatever vV
    // produces, cast to WebpRequestBuilder.
    return (WebpRequestBuilder) super.vV();
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions J(@FloatRange(from = 0.0d, to = 1.0d) float f) {
    // The annotation limits f to the range 0.0 through 1.0; this method passes the value on
    // without checking it.
    return (WebpRequestBuilder) super.J(f);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions b(@Nullable Drawable drawable) {
    return (WebpRequestBuilder) super.b(drawable);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions c(@Nullable Drawable drawable) {
    return (WebpRequestBuilder) super.c(drawable);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions d(@Nullable Drawable drawable) {
    return (WebpRequestBuilder) super.d(drawable);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions v(int i, int i2) {
    return (WebpRequestBuilder) super.v(i, i2);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions b(@NonNull Priority priority) {
    return (WebpRequestBuilder) super.b(priority);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions b(@NonNull Transformation transformation) {
    return (WebpRequestBuilder) super.b(transformation);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions a(@NonNull Transformation transformation) {
    return (WebpRequestBuilder) super.a(transformation);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions av(boolean z) {
    return (WebpRequestBuilder) super.av(z);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions a(@NonNull DiskCacheStrategy diskCacheStrategy) {
    return (WebpRequestBuilder) super.a(diskCacheStrategy);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions xP() {
    return (WebpRequestBuilder) super.xP();
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions a(@NonNull DownsampleStrategy downsampleStrategy) {
    return (WebpRequestBuilder) super.a(downsampleStrategy);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions xQ() {
    return (WebpRequestBuilder) super.xQ();
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions xR() {
    return (WebpRequestBuilder) super.xR();
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions b(@NonNull Option option, @NonNull Object value) {
    return (WebpRequestBuilder) super.b(option, value);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions g(@NonNull Key key) {
    return (WebpRequestBuilder) super.g(key);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions a(@NonNull DecodeFormat decodeFormat) {
    return (WebpRequestBuilder) super.a(decodeFormat);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions v(@NonNull Class cls) {
    // A different overload from v(int, int) above: this one takes a Class and forwards it to
    // super.v(Class).
    return (WebpRequestBuilder) super.v(cls);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions au(boolean z) {
    return (WebpRequestBuilder) super.au(z);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions a(@NonNull Class cls, @NonNull Transformation transformation) {
    // Pairs a Class with a Transformation in one call, unlike the single-argument
    // a(Transformation) and b(Transformation) above.
    return (WebpRequestBuilder) super.a(cls, transformation);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions a(@NonNull Transformation[] transformationArr) {
    return (WebpRequestBuilder) super.a(transformationArr);
  }

  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions b(@NonNull BaseRequestOptions bVar) {
    // b(BaseRequestOptions) is routed to applyToRequest, which calls super.a rather than super.b,
    // so both merge overloads end in the same superclass method.
    return applyToRequest(bVar);
  }
}
