/*
 * Static helpers wrapping the AndPermission library for permission checks, runtime requests,
 * settings pages and notification-permission checks. Check methods ask the library whether every
 * listed permission is held. Request methods first call onGranted(list, false) when everything is
 * already held; otherwise they start a runtime request whose rationale step continues immediately,
 * and they report the library's result to a PermissionListener. Many public methods are aliases
 * that route into requestStoragePermissions, requestPermissions or openPermissionSettings. Most
 * helpers use App.getContext() rather than the caller's context.
 */
package com.melnodex.oldboy.utils;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import com.melnodex.common.permission.PermissionDialog;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.utils.notification.NotifyChannel;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 基于 Yanzhenjie Permission 库的权限管理工具类
 */
public class PermissionUtils2 {

    // 请求码常量
    private static final int REQUEST_CODE = 1;

    // 默认申请的权限：存储空间和设备信息
    private static final String[] DEFAULT_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * 检查通知渠道是否已启用（Android 8.0+）
     *
     * @return true 如果通知渠道已启用
     */
    private static boolean isNotificationChannelEnabled() {
        // Notification channels exist only from API 26, so older versions count as enabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        NotificationManager mNotificationManager = (NotificationManager)
                App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotifyChannel mChannel = NotifyChannel.MEDIA_PLAY;
        NotificationChannel notificationChannel =
                mNotificationManager.getNotificationChannel(mChannel.getChannelId());
        // Creates the MEDIA_PLAY channel at default importance if it is missing, then re-reads it
        // so the importance reflects what the system stored. A check can therefore create a
        // channel as a side effect.
        if (notificationChannel == null) {
            notificationChannel = new NotificationChannel(
                    mChannel.getChannelId(), mChannel.getChannelName(), NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(notificationChannel);
            notificationChannel = mNotificationManager.getNotificationChannel(mChannel.getChannelId());
        }
        // A channel counts as disabled only at IMPORTANCE_NONE, which is the level a user sets by
        // blocking it.
        return notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }

    /**
     * 打开应用的通知设置页面
     *
     * @param activity 上下文
     */
    public static void openNotificationSettings(Context activity) {
        try {
            Intent localIntent = new Intent();
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Chooses the intent by API level. From API 26 it uses the Settings extra keys, from
            // API 21 to 25 the literal "app_package" and "app_uid" extras, and below that the app
            // details page addressed by a package URI. FLAG_ACTIVITY_NEW_TASK lets a non-activity
            // context start it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                localIntent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                localIntent.putExtra(Settings.EXTRA_CHANNEL_ID, activity.getApplicationInfo().uid);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                localIntent.putExtra("app_package", activity.getPackageName());
                localIntent.putExtra("app_uid", activity.getApplicationInfo().uid);
            } else {
                localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            }
            activity.startActivity(localIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查是否拥有所有指定权限
     *
     * @param context     上下文
     * @param permissions 权限列表
     * @return true 如果拥有所有权限
     */
    public static boolean hasAllPermissions(Context context, List<String> permissions) {
        // Converts the list to an array for the library's varargs API. Duplicate entries are
        // passed through as they are.
        return AndPermission.hasPermissions(context, permissions.toArray(new String[0]));
    }

    /**
     * 检查是否拥有存储权限（读取和写入）
     *
     * @param context 上下文
     * @return true 如果拥有存储权限
     */
    public static boolean hasStoragePermissions(Context context) {
        // The literal strings equal the Manifest storage constants, so this matches
        // hasStoragePermissionsGranted.
        List<String> storagePermissions = new ArrayList<>();
        storagePermissions.add("android.permission.READ_EXTERNAL_STORAGE");
        storagePermissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        return AndPermission.hasPermissions(context, storagePermissions.toArray(new String[0]));
    }

    /**
     * 检查通知权限是否允许（考虑厂商系统问题）
     *
     * @param context 上下文
     * @return true 如果通知权限允许
     */
    public static boolean isNotificationAllowed(Context context) {
        // Only on devices that CommonUtils reports as Vivo or Oppo is anything checked. There the
        // result is true when both the MEDIA_PLAY channel and app-level notifications are enabled,
        // or when DataManager says no check is needed. Every other device gets true.
        if (CommonUtils.isVivo() || CommonUtils.isOppo()) {
            return (isNotificationChannelEnabled()
                    && NotificationManagerCompat.from(context).areNotificationsEnabled())
                    || !DataManager.shouldCheckNotification();
        } else {
            return true;
        }
    }

    /**
     * 检查指定权限是否已授予
     *
     * @param context     上下文
     * @param permissions 权限列表
     * @return true 如果所有权限已授予
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        return AndPermission.hasPermissions(context, permissions);
    }

    /**
     * 检查是否拥有默认权限（存储空间和设备信息）
     *
     * @return true 如果所有默认权限已授予
     */
    public static boolean hasPermissions() {
        // Checks the three DEFAULT_PERMISSIONS: read storage, write storage and phone state.
        return hasPermissions(App.getContext(), DEFAULT_PERMISSIONS);
    }

    /**
     * 检查是否拥有存储权限
     *
     * @return true 如果拥有存储权限
     */
    public static boolean hasStoragePermission() {
        return hasStoragePermissions(App.getContext());
    }

    /**
     * 打开应用的权限设置页面
     *
     * @param context 上下文
     */
    public static void openPermissionSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查权限组是否已授予
     *
     * @param context     上下文
     * @param permissions 权限组数组
     * @return true 如果所有权限组已授予
     */
    public static boolean hasPermissionGroups(Context context, String[]... permissions) {
        // Each inner array is one permission group, and all groups are handed to the library
        // unchanged.
        return AndPermission.hasPermissions(context, permissions);
    }


    /**
     * 检查是否拥有电话状态权限
     *
     * @return true 如果拥有权限
     */
    public static boolean hasPhoneStatePermission() {
        return hasPermissions(App.getContext(), Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * 检查是否拥有相机和录音权限
     *
     * @return true 如果拥有两个权限
     */
    public static boolean hasCameraAndAudioPermission() {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        return hasPermissions(App.getContext(), permissions);
    }

    /**
     * 检查是否拥有存储权限
     *
     * @return true 如果拥有存储权限
     */
    public static boolean hasStoragePermissionsGranted() {
        return hasPermissions(App.getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }


    /**
     * 申请相机权限
     *
     * @param listener 权限回调监听器
     */
    public static void requestCameraPermission(PermissionListener listener) {
        requestPermissions(listener, Manifest.permission.CAMERA);
    }

    /**
     * 通用权限请求方法；不指定权限时申请默认的存储和设备信息权限
     */
    public static void requestPermissions(final PermissionListener listener, String... permissions) {
        // Calling with no permissions, such as requestPermissions(listener), requests the two
        // storage permissions plus phone state.
        if (permissions.length == 0) {
            permissions = DEFAULT_PERMISSIONS;
        }
        // If every permission is already held, onGranted runs synchronously on the calling thread
        // with the requested list and false, and no library request starts.
        if (hasPermissions(App.getContext(), permissions)) {
            if (listener != null) {
                listener.onGranted(Arrays.asList(permissions), false);
            }
            return;
        }

        // Start time used by the onDenied callback to tell a cancel from a real denial.
        final long currentTime = System.currentTimeMillis();

        AndPermission.with(App.getContext())
                .runtime()
                .permission(permissions)
                .rationale(new RationaleHandler())
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        if (listener != null) {
                            listener.onGranted(data, true);
                        }
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(@android.support.annotation.NonNull List<String> data) {
                        // isCancel is true only when the denial arrives less than 500 ms after the
                        // request began and the reported permissions are by then all held. For
                        // example, a callback 300 ms in with everything granted gives true, while
                        // one at 800 ms gives false whatever the grants are.
                        boolean isCancel = System.currentTimeMillis() - currentTime < 500 && hasAllPermissions(App.getContext(), data);
                        if (listener != null) {
                            listener.onDenied(data, isCancel);
                        }
                    }
                })
                .start();
    }

    /**
     * 通过权限库发起请求码为 1 的请求
     *
     * @param activity 上下文
     */
    public static void requestInstallPermission(Activity activity) {
        // Opens the library's permission settings flow rather than a runtime dialog, tagged with
        // REQUEST_CODE 1.
        AndPermission.with(activity)
                .runtime()
                .setting()
                .start(REQUEST_CODE);
    }

    /**
     * 权限监听器接口
     */
    public interface PermissionListener {
        /**
         * 权限授予回调
         *
         * @param permissions 已授予的权限列表
         * @param isAllGranted 是否经本次申请后授予（申请前已拥有时为 false）
         */
        void onGranted(List<String> permissions, boolean isAllGranted);

        /**
         * 权限拒绝回调
         *
         * @param permissions 被拒绝的权限列表
         * @param isCancel 是否取消操作
         */
        void onDenied(List<String> permissions, boolean isCancel);
    }

    /**
     * 申请相机和录音权限
     *
     * @param listener 权限回调监听器
     */
    public static void requestCameraAndAudio(PermissionListener listener) {
        requestPermissions(listener, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * 申请存储权限
     *
     * @param listener 权限回调监听器
     */
    public static void requestStoragePermissions(PermissionListener listener) {
        requestPermissions(listener,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 申请存储权限（带埋点）
     *
     * @param listener 权限回调监听器
     */
    public static void requestStorageWithAnalytics(final PermissionListener listener) {
        // Follows the same flow as requestPermissions but sends analytics events. When the
        // permissions are already held, it returns before any event is sent.
        String[] storagePermissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        if (hasPermissions(App.getContext(), storagePermissions)) {
            if (listener != null) {
                listener.onGranted(Arrays.asList(storagePermissions), false);
            }
            return;
        }

        final long currentTime = System.currentTimeMillis();

        AndPermission.with(App.getContext())
                .runtime()
                .permission(storagePermissions)
                .rationale(new RationaleHandler())
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        // 统计存储权限被同意
                        AnalyticsManager.Ins_Analytics.sendEvent(
                                "event_down_permission",
                                "granted");

                        if (listener != null) {
                            listener.onGranted(data, true);
                        }
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(@android.support.annotation.NonNull List<String> data) {
                        boolean isCancel = System.currentTimeMillis() - currentTime < 500
                                && hasAllPermissions(App.getContext(), data);

                        // A denial classified as a cancel is not counted. Every library grant
                        // sends the "granted" event before the listener runs.
                        if (!isCancel) {
                            // 统计存储权限被拒绝
                            AnalyticsManager.Ins_Analytics.sendEvent(
                                    "event_down_permission",
                                    "denied");
                        }

                        if (listener != null) {
                            listener.onDenied(data, isCancel);
                        }
                    }
                })
                .start();
    }

    /**
     * 权限请求说明回调，直接继续请求
     */
    public static class RationaleHandler implements Rationale<List<String>> {
        /**
         * Because execute is called straight away, the library goes on to the system request
         * without showing any explanation.
         */
        @Override
        public void showRationale(Context context, List<String> strings, RequestExecutor request) {
            // 不显示说明，直接执行请求
            request.execute();
        }
    }

    // The pages call the requests and checks above under these names.
    public static void requestStoragePermission(PermissionListener listener) {
        requestStoragePermissions(listener);
    }

    public static void requestReadPermission(PermissionListener listener) {
        // requestStoragePermission, requestReadPermission, requestWritePermission and
        // requestPlayPermission all request read and write storage together.
        requestStoragePermissions(listener);
    }

    public static void requestWritePermission(PermissionListener listener) {
        requestStoragePermissions(listener);
    }

    public static void requestPlayPermission(PermissionListener listener) {
        requestStoragePermissions(listener);
    }

    /** 下载前申请存储权限（带埋点） */
    public static void requestDownloadPermission(PermissionListener listener) {
        // Unlike the plain storage aliases, this one records grant and denial analytics.
        requestStorageWithAnalytics(listener);
    }

    public static void requestRecordPermission(PermissionListener listener) {
        // Requests only RECORD_AUDIO, through the general request path.
        requestRecordAudio(listener);
    }

    public static boolean hasRecordPermission() {
        return hasPermissions(App.getContext(), Manifest.permission.RECORD_AUDIO);
    }

    public static boolean hasPhonePermission() {
        // Same check as hasPhoneStatePermission: READ_PHONE_STATE only.
        return hasPhoneStatePermission();
    }

    public static void openSettings(Context context) {
        // openSettings and openAppSettings both open the app details page, not the notification
        // settings page.
        openPermissionSettings(context);
    }

    public static void openAppSettings(Context context) {
        openPermissionSettings(context);
    }

    /**
     * 申请录音权限
     *
     * @param listener 权限回调监听器
     */
    public static void requestRecordAudio(PermissionListener listener) {
        requestPermissions(listener, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * 根据Android版本申请存储权限
     * Android 10 及以上只申请存储权限，更低版本同时申请电话状态权限
     *
     * @param listener 权限回调监听器
     */
    public static void requestStoragePermissionsAdaptive(PermissionListener listener) {
        // Below API 29 the requested set equals DEFAULT_PERMISSIONS, so this matches
        // requestPermissions called with no permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            requestStoragePermissions(listener);
        } else {
            requestPermissions(listener,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE);
        }
    }

    /**
     * 显示类型为 3 的权限对话框（Context版本）
     *
     * @param context 上下文
     */
    public static void showPermissionDialogForContext(Context context) {
        // These three dialog helpers differ only in the type number passed to the builder, which
        // decides what the dialog shows.
        new PermissionDialog.PermissionDialogBuilder(context)
                .setPermissionType(3)
                .show();
    }

    /**
     * 显示类型为 2 的权限对话框
     *
     * @param activity Activity上下文
     */
    public static void showPermissionRationale(Activity activity) {
        new PermissionDialog.PermissionDialogBuilder(activity)
                .setPermissionType(2)
                .show();
    }

    /**
     * 显示类型为 1 的权限对话框
     *
     * @param activity Activity上下文
     */
    public static void showPermissionSettings(Activity activity) {
        new PermissionDialog.PermissionDialogBuilder(activity)
                .setPermissionType(1)
                .show();
    }
}
