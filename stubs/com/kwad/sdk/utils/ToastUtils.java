/* Stand-in for a piece of the Kuaishou content SDK (com.kwad), which is not served: it keeps the state the callers use and loads no content; a load ends with a network error, as with no network. */
package com.kwad.sdk.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void showNetworkErrorToast(Context context) {
        show(context, "网络错误");
    }

    public static void showLoadErrorToast(Context context) {
        show(context, "加载失败");
    }

    private static void show(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
