/*
 * Client object produced by MediaClientFactory. u() returns the fixed label "MEDIA_CLIENT".
 */
package com.oplus.ocs.mediaunit;

import android.content.Context;
import android.os.Looper;

import com.oplus.ocs.base.common.api.BaseClient;

public class MediaUnitClient extends BaseClient {
    protected MediaUnitClient(Context context, Looper looper) {
        super(context, looper);
    }

    @Override // com.oplus.ocs.base.common.api.BaseClient
    public String u() {
        return "MEDIA_CLIENT";
    }
}
