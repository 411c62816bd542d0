/*
 * Opens a screen where the user can grant this app's permissions, picking the target by the device
 * manufacturer string. The only public entry, jumpPermissionPage, dispatches to a vendor routine.
 * That routine either starts a vendor-specific activity, launches the launcher activity of a
 * vendor package, or goes straight to the standard app-details settings page. A failed start falls
 * back to that details page, except in the version-based routine, which only shows a toast. Every
 * start goes through BaseApplicatoin.getContext() with FLAG_ACTIVITY_NEW_TASK set, which lets it
 * run from a non-activity context.
 */
package com.melnodex.common.permission;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.melnodex.common.BaseApplicatoin;
import com.melnodex.common.log.AppLog2;
import com.melnodex.common.util.AppUtil;
import com.melnodex.common.util.ToastUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class PermissionPageUtil {

    private static final String TAG = "PermissionPageUtil";

    /**
     * 打开权限管理界面
     */
    public static void jumpPermissionPage() {
        String name = android.os.Build.MANUFACTURER;
        AppLog2.debug(TAG, "jumpPermissionPage --- name : " + name);
        // Matching is exact and case-sensitive, so a manufacturer string spelled differently from
        // these labels takes the default branch to the details page.
        switch (name) {
            case "HUAWEI":
                jumpHuaweiPermissionPage();
                break;
            case "Meizu":
                jumpMeizuPermissionPage();
                break;
            case "OPPO":
                jumpOppoPermissionPage();
                break;
            case "vivo":
                jumpVivoPermissionPage();
                break;
            case "Xiaomi":
                jumpXiaomiPermissionPage();
                break;
            case "Sony":
                jumpSonyPermissionPage();
                break;
            case "LG":
                jumpLgPermissionPage();
                break;
            case "samsung":
                jumpSamsungPermissionPage();
                break;
            case "Coolpad":
                jumpCoolpadPermissionPage();
                break;
            default:
                jumpAppDetailsSettings();
                break;
        }
    }

    /**
     * 跳转到权限管理页面
     */
    private static void jumpHuaweiPermissionPage() {
        try {
            // The intent's action is the app package name; the explicit component is what actually
            // selects the activity. Any exception, such as ActivityNotFoundException when that
            // component is absent, leads to the details page.
            Intent i = new Intent(AppUtil.getPackageName(BaseApplicatoin.getContext()));
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
            i.setComponent(comp);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplicatoin.getContext().startActivity(i);
        } catch (Exception e) {
            jumpAppDetailsSettings();
        }
    }

    /**
     * 跳转到权限管理页面
     * 魅族
     */
    private static void jumpMeizuPermissionPage() {
        try {
            Intent i = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Tells the vendor security screen which app to show, through the packageName extra.
            i.putExtra("packageName", AppUtil.getPackageName(BaseApplicatoin.getContext()));
            BaseApplicatoin.getContext().startActivity(i);
        } catch (Exception e) {
            jumpAppDetailsSettings();
        }
    }

    /**
     * 跳转到权限管理页面
     */
    private static void jumpOppoPermissionPage() {
        launchPackageMainActivity("com.coloros.safecenter");
    }

    /**
     * 跳转到权限管理页面
     * sony
     */
    private static void jumpSonyPermissionPage() {
        try {
            Intent i = new Intent(AppUtil.getPackageName(BaseApplicatoin.getContext()));
            ComponentName comp = new ComponentName("com.sonymobile.cta", "com.sonymobile.cta.SomcCTAMainActivity");
            i.setComponent(comp);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplicatoin.getContext().startActivity(i);
        } catch (Exception e) {
            jumpAppDetailsSettings();
        }
    }

    /**
     * 跳转到权限管理页面
     * LG
     */
    private static void jumpLgPermissionPage() {
        try {
            Intent i = new Intent(AppUtil.getPackageName(BaseApplicatoin.getContext()));
            ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.Settings$AccessLockSummaryActivity");
            i.setComponent(comp);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplicatoin.getContext().startActivity(i);
        } catch (Exception e) {
            jumpAppDetailsSettings();
        }
    }

    /**
     * 跳转到权限管理页面
     * 小米
     */
    private static void jumpXiaomiPermissionPage() {
        // A version string read from a system property decides the target; a null or unlisted
        // value skips the vendor screen.
        String rom = readMiuiVersion();
        AppLog2.debug(TAG, "goMiaoMiMainager --- rom : " + rom);
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The two version pairs differ only in the editor activity class. For example, "V8" picks
        // PermissionsEditorActivity, while "V10" or null goes to the details page and returns
        // without starting anything here.
        if ("V6".equals(rom) || "V7".equals(rom)) {
            intent.setAction("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", AppUtil.getPackageName(BaseApplicatoin.getContext()));
        } else if ("V8".equals(rom) || "V9".equals(rom)) {
            intent.setAction("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", AppUtil.getPackageName(BaseApplicatoin.getContext()));
        } else {
            jumpAppDetailsSettings();
            return;
        }
        try {
            BaseApplicatoin.getContext().startActivity(intent);
        } catch (Exception e) {
            ToastUtil.show("打开页面失败");
        }
    }

    /**
     * 跳转到权限管理页面
     * vivo
     */
    private static void jumpVivoPermissionPage() {
        launchPackageMainActivity("com.bairenkeji.icaller");
    }

    /**
     * 跳转到权限管理页面
     */
    private static void jumpSamsungPermissionPage() {
        // No vendor screen is tried for this manufacturer; it goes directly to the standard
        // details page.
        jumpAppDetailsSettings();
    }

    /**
     * 跳转到权限管理页面
     * Coolpad
     */
    private static void jumpCoolpadPermissionPage() {
        launchPackageMainActivity("com.yulong.android.security:remote");
    }

    /**
     * 跳转到原生的应用详情页
     */
    private static void jumpAppDetailsSettings() {
        try {
            Intent intentS = new Intent();
            intentS.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intentS.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Builds the package-scheme URI for this app, which
            // ACTION_APPLICATION_DETAILS_SETTINGS uses to choose whose details page to open.
            Uri uri = Uri.fromParts("package", BaseApplicatoin.getContext().getPackageName(), null);
            intentS.setData(uri);
            BaseApplicatoin.getContext().startActivity(intentS);
        } catch (Exception e) {
            // Last resort: the details page is itself the fallback target, so a failure here only
            // shows a toast.
            ToastUtil.show("打开页面失败");
        }
    }

    /**
     * 启动指定应用的主界面，失败时跳转到应用详情页
     */
    private static void launchPackageMainActivity(String pkg) {
        PackageInfo pkgInfo = null;
        try {
            // Flag 0 requests only basic package info. A package that is not installed throws
            // NameNotFoundException, which leaves pkgInfo null.
            pkgInfo = BaseApplicatoin.getContext().getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A package that is not installed goes to the details page instead of a launch attempt.
        if (pkgInfo == null) {
            jumpAppDetailsSettings();
            return;
        }
        try{
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(pkgInfo.packageName);
            // Lists the package's launcher activities, of which only the first is started.
            List<ResolveInfo> apps = BaseApplicatoin.getContext().getPackageManager().queryIntentActivities(resolveIntent, 0);
            AppLog2.debug(TAG, "resolveinfoList" + apps.size());
            // On an empty list next() throws NoSuchElementException; the catch below turns it into
            // the details-page fallback.
            ResolveInfo ri = apps.iterator().next();
            if (ri != null) {
                String packageName = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                ComponentName cn = new ComponentName(packageName, className);
                intent.setComponent(cn);
                BaseApplicatoin.getContext().startActivity(intent);
            }
        }
        catch (Exception e) {
            jumpAppDetailsSettings();
        }

    }

    /**
     * 读取miui版本
     */
    private static String readMiuiVersion(){
        String line = null;
        BufferedReader input = null;

        try {
            // Runs the getprop command for ro.miui.ui.version.name and reads only the first line
            // of its output.
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + "ro.miui.ui.version.name");
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // Closing the reader also closes the process output stream; a close error is ignored
            // because the line is already read.
            if(input != null){
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Null when the command throws IOException or prints nothing, which the caller treats as
        // an unlisted version.
        return line;
    }

}
