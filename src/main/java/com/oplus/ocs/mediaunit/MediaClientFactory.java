/*
 * Builds the MediaUnitClient for MediaApi.API from context and looper. The settings and options
 * arguments go unused.
 */
package com.oplus.ocs.mediaunit;

import android.content.Context;
import android.os.Looper;

public final class MediaClientFactory extends com.oplus.ocs.base.common.api.b.a {
    @Override // com.oplus.ocs.base.common.api.b.a
    public final com.oplus.ocs.base.common.api.b.f_2 b(Context context, Looper looper, com.oplus.ocs.base.c.a settings, Object options) {
        return new MediaUnitClient(context, looper);
    }
}
