// Stand-in for the OPlus OCS base SDK's OplusApi (a phone maker's service SDK, not served). The
// OCS authentication service is not here: the client is made locally from the api's builder, and
// c() reports the connection to its callback at once.
package com.oplus.ocs.base.common.api;

import android.content.Context;
import android.os.Looper;

public abstract class OplusApi<O, T extends OplusApi<O, T>> {
    protected final Context context;
    private final b<O> api;
    private final O options;
    private final com.oplus.ocs.base.c.a settings;
    private b.f_2 client;
    private e_2 failedCallback;

    protected OplusApi(Context context, b<O> api, O options, com.oplus.ocs.base.c.a settings) {
        this.context = context;
        this.api = api;
        this.options = options;
        this.settings = settings;
    }

    /** Connects if needed, then calls back. */
    public void c(f_2 callback) {
        if (client == null) {
            client = api.getBuilder().b(context, Looper.getMainLooper(), settings, options);
        }
        t();
        if (callback != null) {
            callback.a();
        }
    }

    /**
     * Keeps the connection-failed callback. The client is made locally and always connects, so it
     * is never called here.
     */
    public void a(e_2 callback) {
        this.failedCallback = callback;
    }

    /** Drops the client. */
    protected void v() {
        client = null;
    }

    /** Ends the session: nothing is held beyond the client. */
    protected void e() {
    }

    protected abstract void t();

    public abstract int r();

    public abstract boolean s(String pkg);
}
