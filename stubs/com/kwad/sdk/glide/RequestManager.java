/* Stand-in for the image loader bundled in the Kuaishou content SDK (com.kwad.sdk.glide), which is not served: builders and options record what the callers set; no image is loaded. */
package com.kwad.sdk.glide;

import android.content.Context;

import com.kwad.sdk.glide.kwai.Lifecycle;
import com.kwad.sdk.glide.kwai.RequestManagerTreeNode;
import com.kwad.sdk.glide.request.RequestOptions;

/** Starts requests for one screen, with default options. */
public class RequestManager {
    protected final Glide glide;
    protected final Lifecycle lifecycle;
    protected final RequestManagerTreeNode treeNode;
    protected final Context context;
    protected RequestOptions requestOptions = new RequestOptions();

    public RequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        this.glide = glide;
        this.lifecycle = lifecycle;
        this.treeNode = treeNode;
        this.context = context;
    }

    /** Sets the default options of this manager's requests. */
    public void a(RequestOptions options) {
        requestOptions = options;
    }

    /** A new request that decodes to the given class. */
    public RequestBuilder h(Class cls) {
        return new RequestBuilder(glide, this, cls, context);
    }
}
