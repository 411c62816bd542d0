/*
 * Request manager for the WebP module that hands out WebpRequestBuilder instances from h(Class)
 * and converts incoming options into WebpRequestOptions in a(RequestOptions) before passing them
 * to the superclass.
 */
package com.kwad.sdk.glide.webp.kwai;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

import com.kwad.sdk.glide.Glide;
import com.kwad.sdk.glide.RequestBuilder;
import com.kwad.sdk.glide.RequestManager;
import com.kwad.sdk.glide.kwai.Lifecycle;
import com.kwad.sdk.glide.kwai.RequestManagerTreeNode;
import com.kwad.sdk.glide.request.RequestOptions;

public final class WebpRequestManager extends RequestManager {
  public WebpRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  // Options that are not already WebpRequestOptions are copied into a new WebpRequestOptions first.
  @Override
  public final void a(@NonNull RequestOptions requestOptions) {
    // The instanceof check passes options that already have the WebP type through as the same
    // reference, so super.a always receives a WebpRequestOptions.
    if (requestOptions instanceof WebpRequestOptions) {
      super.a(requestOptions);
    } else {
      super.a(new WebpRequestOptions().applyToRequest(requestOptions));
    }
  }

  @Override
  @NonNull
  @CheckResult
  public final RequestBuilder h(@NonNull Class cls) {
    // glide and context are fields inherited from RequestManager; this manager itself is passed as
    // the builder's RequestManager argument.
    return new WebpRequestBuilder(glide, this, cls, context);
  }
}
