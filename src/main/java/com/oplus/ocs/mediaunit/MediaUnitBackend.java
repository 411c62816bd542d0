/*
 * Contract MediaApi drives: attach and setClient at construction, then loopback requests and
 * unbind.
 */
package com.oplus.ocs.mediaunit;

import android.content.Context;

public interface MediaUnitBackend {
    void attach(Context context);

    void setClient(MediaApi client);

    int startLoopback();

    int stopLoopback();

    void unbind();
}
