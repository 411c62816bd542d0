/*
 * Options subclass whose b(BaseRequestOptions) and clone keep the WebpRequestOptions type by
 * delegating to RequestOptions and casting; WebpRequestManager.a uses applyToRequest to copy plain
 * options into a fresh instance.
 */
package com.kwad.sdk.glide.webp.kwai;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

import com.kwad.sdk.glide.request.BaseRequestOptions;
import com.kwad.sdk.glide.request.RequestOptions;

public final class WebpRequestOptions extends RequestOptions implements Cloneable {
  @Override
  @NonNull
  @CheckResult
  public final BaseRequestOptions b(@NonNull BaseRequestOptions drawableOptions) {
    return applyToRequest(drawableOptions);
  }

  @NonNull
  @CheckResult
  public final WebpRequestOptions applyToRequest(@NonNull BaseRequestOptions<?> drawableOptions) {
    // The cast succeeds only if super.b returns a WebpRequestOptions, such as this object.
    return (WebpRequestOptions) super.b(drawableOptions);
  }

  @Override
  @CheckResult
  public final Object clone() {
    // Copies through super.vW() rather than Object.clone, then casts the result.
    return (WebpRequestOptions) super.vW();
  }
}
