// Stand-in for the OPlus OCS base SDK's BaseClient (not served): a client of one OCS service,
// named by u().
package com.oplus.ocs.base.common.api;

import android.content.Context;
import android.os.Looper;

public abstract class BaseClient implements b.f_2 {
    protected final Context context;
    protected final Looper looper;

    protected BaseClient(Context context, Looper looper) {
        this.context = context;
        this.looper = looper;
    }

    public abstract String u();
}
