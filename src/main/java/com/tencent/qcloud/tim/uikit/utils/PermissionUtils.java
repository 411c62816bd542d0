/*
 * Wraps AndPermission's runtime request for the storage permission group and forwards its result
 * to a listener.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.content.Context;

import com.melnodex.common.BaseApplicatoin;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.List;

/**
 * Runtime permission requests of the chat screens, through AndPermission.
 */
public class PermissionUtils {

    public interface PermissionListener {
        /**
         * finallyStatus is true when the user chose not to be asked again.
         */
        void onDenied(List<String> deniedList, boolean finallyStatus);

        void onGranted(List<String> grantedList, boolean finallyStatus);
    }

    public static void requestStorage(final PermissionListener listener) {
        // The application context is used, so callers pass no Context of their own.
        final Context context = BaseApplicatoin.getContext();
        AndPermission.with(context).runtime()
                .permission(Permission.Group.STORAGE)
                .onGranted(permissions -> {
                    // onGranted always receives true as its second argument.
                    if (listener != null) listener.onGranted(permissions, true);
                })
                .onDenied(permissions -> {
                    // With a null listener the request still runs, and its result is dropped.
                    if (listener != null) {
                        // hasAlwaysDeniedPermission tells whether any denied permission is blocked
                        // from further prompts.
                        listener.onDenied(permissions, AndPermission.hasAlwaysDeniedPermission(context, permissions));
                    }
                })
                .start();
    }
}
