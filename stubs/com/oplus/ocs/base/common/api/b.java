// Stand-in for the OPlus OCS base SDK's Api descriptor (shrunk name b; not served): a name, the
// builder that makes its client and the key the client is kept under. Its nested types keep the
// SDK's shrunk names: a the client builder, f_2 a client, g_2 a client key, d_2.b_2 no options.
package com.oplus.ocs.base.common.api;

import android.content.Context;
import android.os.Looper;

public class b<O> {
    private final String name;
    private final a<?, O> builder;
    private final g_2<?> key;

    public <C extends f_2> b(String name, a<C, O> builder, g_2<C> key) {
        this.name = name;
        this.builder = builder;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public a<?, O> getBuilder() {
        return builder;
    }

    public g_2<?> getKey() {
        return key;
    }

    public interface f_2 {
        String u();
    }

    public static class g_2<C extends f_2> {
    }

    public abstract static class a<C extends f_2, O> {
        public abstract f_2 b(Context context, Looper looper, com.oplus.ocs.base.c.a settings, O options);
    }

    public interface d_2 {
        final class b_2 {
        }
    }
}
