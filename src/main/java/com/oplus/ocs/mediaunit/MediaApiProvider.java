/*
 * Public way in for other packages, since MediaApi.getInstance is protected.
 */
package com.oplus.ocs.mediaunit;

import android.content.Context;

public class MediaApiProvider {
    public static MediaApi get(Context context) {
        return MediaApi.getInstance(context);
    }
}
