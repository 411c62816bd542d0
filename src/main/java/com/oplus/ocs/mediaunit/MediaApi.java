/*
 * Keeps one process-wide MediaApi that owns a MediaUnitBackend and forwards loopback start and
 * stop requests to it. The static API descriptor ties MediaClientFactory to a client key.
 * Construction attaches the backend, which begins service binding, and then registers this object
 * as the backend's client.
 */
package com.oplus.ocs.mediaunit;

import android.content.Context;

import com.oplus.ocs.base.common.api.OplusApi;
import com.oplus.ocs.mediaunit.impl.MediaUnitBackendImpl;

import java.util.ArrayList;

public final class MediaApi extends OplusApi<com.oplus.ocs.base.common.api.b.d_2.b_2, MediaApi> {
    private static volatile MediaApi instance;
    private static final com.oplus.ocs.base.common.api.b.g_2<MediaUnitClient> clientKey = new com.oplus.ocs.base.common.api.b.g_2<>();
    private static final com.oplus.ocs.base.common.api.b.a<MediaUnitClient, com.oplus.ocs.base.common.api.b.d_2.b_2> clientBuilder = new MediaClientFactory();
    public static final com.oplus.ocs.base.common.api.b<com.oplus.ocs.base.common.api.b.d_2.b_2> API = new com.oplus.ocs.base.common.api.b<>("MediaClient.API", clientBuilder, clientKey);
    private MediaUnitBackend backend = null;

    private MediaApi(Context context, MediaUnitBackend unitBackend) {
        super(context, API, null, new com.oplus.ocs.base.c.a(context.getPackageName(), 1, new ArrayList()));
        backend = unitBackend;
        // attach triggers binding, and setClient must follow before any binder death, because the
        // backend's death recipient calls methods on the client.
        unitBackend.attach(context);
        backend.setClient(this);
    }

    protected static MediaApi getInstance(Context context) {
        // This is double-checked locking on a volatile field. Only the first caller's context is
        // used; contexts passed later are ignored.
        if (instance == null) {
            synchronized (MediaApi.class) {
                if (instance == null) {
                    MediaUnitBackendImpl impl = new MediaUnitBackendImpl(context);
                    instance = new MediaApi(context, impl);
                }
            }
        }
        return instance;
    }


    public final void disconnect() {
        v();
        e();
    }

    @Override
    protected final void t() {

    }

    @Override
    public final int r() {
        return 0;
    }

    @Override
    public final boolean s(String pkg) {
        // This accepts every package name.
        return true;
    }



    public final int stopLoopback() {
        this.backend.stopLoopback();
        // The backend's result is discarded, and 0 is returned in every case.
        return 0;
    }

    public final void release() {
        // This goes through the static instance rather than this.
        instance.backend.unbind();
    }

    public final int startLoopback() {
        this.backend.startLoopback();
        return 0;
    }

}
