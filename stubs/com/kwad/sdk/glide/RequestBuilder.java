/* Stand-in for the image loader bundled in the Kuaishou content SDK (com.kwad.sdk.glide), which is not served: builders and options record what the callers set; no image is loaded. */
package com.kwad.sdk.glide;

import android.content.Context;

import com.kwad.sdk.glide.request.BaseRequestOptions;
import com.kwad.sdk.glide.request.RequestListener;

import java.util.ArrayList;
import java.util.List;

/** A request for one image: its source and options. The stand-in records them; nothing loads. */
public class RequestBuilder<T> extends BaseRequestOptions<RequestBuilder<T>> {
    protected final Glide glide;
    protected final RequestManager requestManager;
    protected final Class<T> transcodeClass;
    protected final Context context;
    protected Object model;
    protected List<RequestListener> listeners = new ArrayList<>();

    public RequestBuilder(Glide glide, RequestManager requestManager, Class<T> transcodeClass, Context context) {
        // The builder starts from the defaults of BaseRequestOptions, not from requestManager's
        // requestOptions. Glide's builder applies its manager's default options.
        this.glide = glide;
        this.requestManager = requestManager;
        this.transcodeClass = transcodeClass;
        this.context = context;
    }

    /** Applies the given options. */
    public RequestBuilder a(BaseRequestOptions options) {
        b(options);
        return this;
    }

    /** Adds a listener. */
    public RequestBuilder a(RequestListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        return this;
    }

    /** Replaces the listeners with this one. */
    public RequestBuilder b(RequestListener listener) {
        listeners.clear();
        return a(listener);
    }

    /** Loads from a url or path. */
    public RequestBuilder bW(String url) {
        model = url;
        return this;
    }

    public RequestBuilder g(byte[] bytes) {
        model = bytes;
        return this;
    }

    public RequestBuilder j(Object source) {
        model = source;
        return this;
    }

    /** A copy of this request. */
    public RequestBuilder vV() {
        RequestBuilder copy = (RequestBuilder) super.vW();
        copy.listeners = new ArrayList<>(listeners);
        return copy;
    }

    @Override
    public BaseRequestOptions vW() {
        return vV();
    }
}
