/*
 * Static Android helpers shared across the app: main-thread dispatch, keyboard show and hide,
 * adding saved images and videos to the MediaStore, queuing DownloadManager downloads and reading
 * device facts such as ABIs, brand, carrier and model. runOnMainThread, postDelayed and both
 * keyboard helpers go through one lazily created Handler on the main looper, so their work always
 * runs on the UI thread. The MediaStore path forks on API 29. Older releases skip paths already
 * indexed, insert a row and broadcast a scan. Newer ones insert a pending row on a background
 * executor, copy the bytes in, then clear the pending flag. The fast-click check keeps one static
 * timestamp that every caller shares.
 */
package com.melnodex.oldboy.utils;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.AppExecutors;
import com.melnodex.common.log.AppLog2;
import com.melnodex.common.file.FileUriProvider;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.device.dlna.errors.TextHelper;
import com.melnodex.oldboy.download.DownloadPathRegistry;
import com.nostra13.universalimageloader.utils.L;

import com.melnodex.common.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class CommonUtils {
    private static final String LOG_TAG = "CommonUtils";
    private static final String ARM64_ABI = "arm64-v8a";

    /**
     * Built by getMainHandler on first use and then reused; it is bound to the main looper, so
     * anything posted through it runs on the UI thread whichever thread posted it.
     */
    private static Handler mainHandler;

    /**
     * True only on the UI thread; a thread with no Looper gets null from myLooper() and so returns
     * false.
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * On the main thread the task runs synchronously and has finished when this returns; from any
     * other thread it is only queued and runs later, so callers must not rely on its effects right
     * after the call.
     */
    public static void runOnMainThread(final @NonNull Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            // if not on the main thread, post a message to the main thread message queue
            getMainHandler().post(runnable);
        }
    }

    /**
     * Returns Handler.postDelayed's result, which is false when the message could not be queued,
     * for example while the main looper is quitting.
     */
    public static boolean postDelayed(final Runnable r, long delayMillis) {
        return getMainHandler().postDelayed(r, delayMillis);
    }

    private static Handler getMainHandler() {
        // The Handler is tied to Looper.getMainLooper() explicitly rather than to the calling
        // thread's looper, so it may be created from any thread.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Picks one of six level styles by checking thresholds from the highest down, so the first
     * match wins: 46 and up is level 6, 25 to 45 is level 5, 19 to 24 is level 4, 15 to 18 is
     * level 3, 9 to 14 is level 2, and anything below 9, negatives included, is level 1. For
     * example mood 20 fails 46 and 25, passes 19 and gets level 4. The text always shows the raw
     * number.
     */
    public static void setLevelViews(int mood, View backgroundView, TextView levelTx, ImageView moodIv) {
        levelTx.setText(mood + "");
        if (mood >= 46) {
            backgroundView.setBackgroundResource(R.drawable.fst_level6_bg);
            moodIv.setImageResource(R.drawable.fst_level6);
        } else if (mood >= 25) {
            backgroundView.setBackgroundResource(R.drawable.fst_level5_bg);
            moodIv.setImageResource(R.drawable.fst_level5);
        } else if (mood >= 19) {
            backgroundView.setBackgroundResource(R.drawable.fst_level4_bg);
            moodIv.setImageResource(R.drawable.fst_level4);
        } else if (mood >= 15) {
            backgroundView.setBackgroundResource(R.drawable.fst_level3_bg);
            moodIv.setImageResource(R.drawable.fst_level3);
        } else if (mood >= 9) {
            backgroundView.setBackgroundResource(R.drawable.fst_level2_bg);
            moodIv.setImageResource(R.drawable.fst_level2);
        } else {
            backgroundView.setBackgroundResource(R.drawable.fst_level1_bg);
            moodIv.setImageResource(R.drawable.fst_leve1);
        }
    }

    /**
     * The work is deferred 50 ms through the main Handler, so it runs on the UI thread after the
     * current message finishes. A null activity turns the task into a no-op. A null EditText only
     * skips the focus steps.
     */
    public static void showSoftInput(final EditText et, final Activity activity) {
        postDelayed(() -> {
            if (activity == null) {
                return;
            }
            if (et != null) {
                //让输入框获取焦点
                et.setFocusable(true);
                et.setFocusableInTouchMode(true);
                et.requestFocus();
            }
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.showSoftInput(et, 0);
            }
        }, 50);
    }

    /**
     * A null or missing file does nothing. On API 29 and up the copy into MediaStore runs on
     * AppExecutors' serial executor, off the caller's thread. Older releases register the file
     * inline on the caller's thread and drop the boolean result.
     */
    public static void scanMediaFile(final File f, final boolean isVideo) {
        if (f == null || !f.exists()) {
            return;
        }
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            AppExecutors.getInstance().getSerialExecutor().execute(() -> sysMediaScanFileAndroidQ(f, isVideo));
        } else {
            sysMediaScanFile(f, isVideo);
        }
    }

    /**
     * 使用系统api 将文件放入到媒体库并通知媒体扫描
     *
     * @param file 要加入媒体库的文件
     */
    private static boolean sysMediaScanFile(final File file, final boolean isVideo) {
        String path;
        Uri localUri = null;
        // Each branch first queries for a row whose DATA matches this path and returns true at
        // once if one exists, so repeat calls do not insert duplicates. Only a new path reaches
        // the insert and the scan broadcast.
        if (isVideo) {
            ContentValues values = buildVideoContentValues(file, System.currentTimeMillis());
            try {
                Cursor cursor = App.getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Video.Media.DATA}, MediaStore.Video.Media.DATA + " LIKE ?",
                        new String[]{file.getPath()}, MediaStore.Video.Media.DATE_ADDED + " DESC");
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.close();
                        return true;
                    }
                    cursor.close();
                }
                localUri = App.getContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ContentValues values = buildImageContentValues(file, System.currentTimeMillis());
            try {
                //判断是否已经存在
                Cursor cursor = getAppContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media.DATA + " LIKE ?",
                        new String[]{file.getPath()}, MediaStore.Images.Media.DATE_ADDED + " DESC"
                );
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.close();
                        return true;
                    }
                    cursor.close();
                }
                localUri = getAppContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only images get a second attempt: when the row insert returned no URI or threw,
            // insertImage is tried. Videos go straight to the failure check below.
            if (localUri == null) {
                try {
                    path = MediaStore.Images.Media.insertImage(getAppContext().getContentResolver(), file.getPath(), file.getName(), null);
                } catch (Exception e) {
                    path = null;
                    e.printStackTrace();
                }
                if (path == null) {
                    AppLog2.error(LOG_TAG, "sysMediaScanFile1 insertImage: failed");
                } else {
                    localUri = FileUriProvider.getUri(new File(path));
                }
            }
        }
        // Returns false when no URI was obtained or the broadcast threw. It returns true both for
        // a fresh insert with a broadcast and for a path that was already indexed.
        if (localUri == null) {
            AppLog2.error(LOG_TAG, "sysMediaScanFile1 failed! isVideo = " + isVideo);
            return false;
        } else {
            try {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mediaScanIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // The MIME type is fixed by kind, matching the values set in
                // buildImageContentValues and buildVideoContentValues.
                mediaScanIntent.setDataAndType(localUri, isVideo ? "video/mp4" : "image/jpeg");
                getAppContext().sendBroadcast(mediaScanIntent);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Scoped-storage path: it inserts a row that buildImageContentValues or
     * buildVideoContentValues marked IS_PENDING=1, streams the file into the row's file descriptor
     * in 2 KB chunks, then sets IS_PENDING to 0 so the item becomes visible to other apps. Every
     * exception is caught and printed, and nothing is returned to the caller.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private static void sysMediaScanFileAndroidQ(File file, boolean isVideo) {
        try {
            ContentResolver cr = App.getContext().getContentResolver();
            ContentValues values = isVideo ? buildVideoContentValues(file, System.currentTimeMillis()) : buildImageContentValues(file, System.currentTimeMillis());
            Uri uri = cr.insert(isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values);
            if (uri != null) {
                long startTime = System.currentTimeMillis();
                try (ParcelFileDescriptor pfd = cr.openFileDescriptor(uri, "w", null)) {
                    InputStream is = new BufferedInputStream(new FileInputStream(file));
                    OutputStream os = new BufferedOutputStream(new ParcelFileDescriptor.AutoCloseOutputStream(pfd));
                    byte[] buffer = new byte[2048];
                    int count = 0;
                    // read() returns -1 at end of file, which ends the loop; each chunk is written
                    // with the count actually read, so a short final read writes only its bytes.
                    while ((count = is.read(buffer)) >= 0) {
                        os.write(buffer, 0, count);
                        os.flush();
                    }
                    is.close();
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // values is reused for the update, so it is cleared first and only IS_PENDING=0 is
                // sent; the Video constant names the same media column that image rows carry.
                values.clear();
                values.put(MediaStore.Video.Media.IS_PENDING, 0);
                cr.update(uri, values, null, null);
                AppLog2.info(LOG_TAG, "sysMediaScanFileAndroidQ duration : " + (System.currentTimeMillis() - startTime));
            } else {
                AppLog2.error(LOG_TAG, "sysMediaScanFileAndroidQ failed! uri = null isVideo = " + isVideo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftInput(final Activity activity) {
        // Uses the same 50 ms deferral as showSoftInput. The keyboard is hidden only when the
        // input method is active and the activity has a focused view, because the window token
        // comes from that view. Any exception is logged and ignored.
        postDelayed(() -> {
            if (activity == null) {
                return;
            }
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                try {
                    if (imm.isActive() && activity.getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } catch (Exception e) {
                    AppLog2.info("", "关闭键盘异常");
                }
            }
        }, 50);
    }


    /**
     * Does nothing when context is null or url is blank. The file goes to the public Downloads
     * folder under a name guessed from the url, Content-Disposition and MIME type, then
     * URL-encoded as UTF-8; for example "my file.pdf" is saved as "my+file.pdf". Any exception is
     * printed and swallowed.
     */
    public static void downloadFile(Context context, String url, String contentDisposition, String mimetype) {

        if (!(context == null || TextHelper.isNullOrBlank(url))) {
            try {
                DownloadManager.Request localRequest = new DownloadManager.Request(Uri.parse(url));
                //设置是否能被扫描
                localRequest.allowScanningByMediaScanner();
                //在通知栏中显示
                localRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                //文件描述
                localRequest.setDescription(contentDisposition);
                localRequest.setMimeType(mimetype);
                if (android.os.Build.VERSION.SDK_INT >= 16)
                    localRequest.setAllowedOverMetered(true);
                if (android.os.Build.VERSION.SDK_INT >= 24)
                    localRequest.setRequiresCharging(false);//不等充电，立即下载
                localRequest.setVisibleInDownloadsUi(true);
                localRequest.setAllowedOverRoaming(true);//允许漫游时下载
                // Both flags are OR-ed into one mask, so either Wi-Fi or mobile data may carry the
                // download.
                int CAN_DOWNLOAD_ON_WIFI_AND_MOBLIE = (DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                localRequest.setAllowedNetworkTypes(CAN_DOWNLOAD_ON_WIFI_AND_MOBLIE);
                String mFileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
                try {
                    mFileName = URLEncoder.encode(mFileName, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                AppLog2.debug(LOG_TAG, mFileName);
                //设置下载路径以及文件名
                localRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, mFileName);
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                long downloadId = 0;
                if (downloadManager != null) {
                    // The path is built from the same encoded file name as the destination, so the
                    // registry key names the file DownloadManager writes. A path already
                    // registered is reported as downloading and not queued again; otherwise the
                    // new download id is recorded against the path.
                    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + mFileName;
                    if (DownloadPathRegistry.getInstance().isPathInUse(path)) {
                        CustomToast.showText("正在下载");
                    } else {
                        downloadId = downloadManager.enqueue(localRequest);
                        CustomToast.showText("开始下载...");
                        AppLog2.debug(LOG_TAG, path);
                        DownloadPathRegistry.getInstance().putPath(downloadId, path);
                    }
                }
                // Logs 0 when nothing was queued, either because there was no DownloadManager or
                // because the path was already in use.
                AppLog2.debug(LOG_TAG, downloadId + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * API 21 and up return the platform's ordered ABI list. Older releases build the list from
     * CPU_ABI, plus CPU_ABI2 when that is non-empty, so it holds one or two entries.
     */
    public static String[] getSupportedAbis() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            return android.os.Build.SUPPORTED_ABIS;
        }
        final String cpuAbi = android.os.Build.CPU_ABI;
        final String cpuAbi2 = android.os.Build.CPU_ABI2;
        String[] abis = TextUtils.isEmpty(cpuAbi2) ? new String[]{cpuAbi} : new String[]{cpuAbi, cpuAbi2};
        return abis;
    }

    /**
     * Returns the package names of all launcher activities, sorted by display label, as a JSON
     * array string such as ["com.a","com.b"]. A package with several launcher activities appears
     * once per activity. An empty string is returned when DeviceInfo.CONTEXT, the PackageManager
     * or the query result is null.
     */
    public static String getLauncherPackageNames() {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        Context ctx = DeviceInfo.CONTEXT;
        if (ctx != null) {
            final PackageManager pm = ctx.getPackageManager();
            if (pm != null) {
                final List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
                if (activities != null) {
                    Collections.sort(activities, new ResolveInfo.DisplayNameComparator(pm));
                    org.json.JSONArray list = new JSONArray();
                    for (ResolveInfo resolveInfo : activities) {
                        list.put(resolveInfo.activityInfo.packageName);
                    }
                    return list.toString();
                }
            }
        }
        return "";
    }

    private static Context getAppContext() {
        return App.getContext();
    }

    /**
     * Returns null when the package is not installed, because NameNotFoundException is caught
     * here, or when it has no versionName.
     */
    public static String getAppVersionName(String packageName) {
        PackageInfo info = null;
        try {
            info = App.getContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (info == null) {
            return null;
        }
        return info.versionName;
    }

    /**
     * Compares two version names part by part at the dots: numbers by value, other parts as text
     * ignoring case, so "1.10" is newer than "1.9". Returns below, at or above 0 as a is older,
     * the same or newer.
     */
    public static int compareVersions(String a, String b) {
        String[] as = a.split("\\."), bs = b.split("\\.");
        for (int i = 0; i < as.length && i < bs.length; i++) {
            // Only parts of 1 to 18 digits are compared as longs, which keeps parseLong within
            // range; for example "1.10" against "1.9" compares 10 with 9 and returns a positive
            // value. Longer digit runs and mixed parts such as "2b" compare as case-insensitive
            // text.
            int c = as[i].matches("\\d{1,18}") && bs[i].matches("\\d{1,18}")
                    ? Long.compare(Long.parseLong(as[i]), Long.parseLong(bs[i])) : as[i].compareToIgnoreCase(bs[i]);
            if (c != 0) {
                return c;
            }
        }
        // When every shared part is equal, the name with more parts counts as newer; "1.2" against
        // "1.2.0" gives 2 - 3 = -1.
        return as.length - bs.length;
    }

    /**
     * The brand is lowercased and compared exactly, so "OPPO" or "Oppo" match but a brand that
     * only contains oppo does not; isVivo follows the same rule.
     */
    public static boolean isOppo() {
        return Build.BRAND.toLowerCase().equals("oppo"); //$NON-NLS-1$
    }

    /**
     * VIVO品牌
     */
    public static boolean isVivo() {
        return Build.BRAND.toLowerCase().equals("vivo"); //$NON-NLS-1$
    }

    /**
     * 按正则判断文本是否匹配广告配置，未配置正则时视为匹配
     */
    public static boolean matchesAdRegex(String text) {
        // matches() requires the whole text to fit the server-configured pattern, not just a part
        // of it; the pattern is compiled again on every call.
        String regex = AdManager.getInstance().getAdMatchRegex();
        if (TextUtils.isEmpty(regex)) {
            return true;
        }
        return Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(text).matches();
    }

    /**
     * Build.BRAND is compared with each listed name ignoring case, and the first match sets the
     * label. An unlisted or null brand keeps the default label.
     */
    public static String getPhoneBrandName() {
        String brand = android.os.Build.BRAND;
        String phoneName = "火星机友";
        if ("smartisan".equalsIgnoreCase(brand)) {
            phoneName = "锤子机友";
        } else if ("HUAWEI".equalsIgnoreCase(brand)) {
            phoneName = "华为机友";
        } else if ("Honor".equalsIgnoreCase(brand)) {
            phoneName = "华为荣耀机友";
        } else if ("OPPO".equalsIgnoreCase(brand)) {
            phoneName = "Oppo机友";
        } else if ("htc".equalsIgnoreCase(brand)) {
            phoneName = "htc机友";
        } else if ("GIONEE".equalsIgnoreCase(brand)) {
            phoneName = "金立机友";
        } else if ("Coolpad".equalsIgnoreCase(brand)) {
            phoneName = "酷派机友";
        } else if ("Xiaomi".equalsIgnoreCase(brand)) {
            phoneName = "小米机友";
        } else if ("TCL".equalsIgnoreCase(brand)) {
            phoneName = "TCL机友";
        } else if ("Lenovo".equalsIgnoreCase(brand)) {
            phoneName = "联想机友";
        } else if ("ZTE".equalsIgnoreCase(brand)) {
            phoneName = "中兴机友";
        } else if ("samsung".equalsIgnoreCase(brand)) {
            phoneName = "三星机友";
        } else if ("vivo".equalsIgnoreCase(brand)) {
            phoneName = "vivo机友";
        } else if ("LeEco".equalsIgnoreCase(brand)) {
            phoneName = "乐视机友";
        } else if ("asus".equalsIgnoreCase(brand)) {
            phoneName = "华硕机友";
        } else if ("Hisense".equalsIgnoreCase(brand)) {
            phoneName = "海信机友";
        } else if ("lephone".equalsIgnoreCase(brand)) {
            phoneName = "联想LePhone机友";
        } else if ("nubia".equalsIgnoreCase(brand)) {
            phoneName = "中兴Nobia机友";
        } else if ("yulong".equalsIgnoreCase(brand)) {
            phoneName = "酷派机友";
        } else if ("MOTO".equalsIgnoreCase(brand)) {
            phoneName = "Moto机友";
        } else if ("Meizu".equalsIgnoreCase(brand)) {
            phoneName = "魅族机友";
        } else if ("Dazen".equalsIgnoreCase(brand)) {
            phoneName = "酷派大神机友";
        }
        return phoneName;
    }

    /**
     * On API 29 and up the row starts pending; sysMediaScanFileAndroidQ clears the flag once the
     * copy is done. DATA records the source path and SIZE its current length, so the file must
     * already exist. Every date column gets the same dateTaken value.
     */
    private static ContentValues buildImageContentValues(File file, long dateTaken) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, file.getName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, dateTaken);
        values.put(MediaStore.Images.Media.DATE_ADDED, dateTaken);
        values.put(MediaStore.Images.Media.ORIENTATION, 0);
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.SIZE, file.length());
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            values.put(MediaStore.Video.Media.IS_PENDING, 1);
        }
        return values;
    }

    /**
     * Same fields as the image builder but for video rows, without the ORIENTATION column.
     */
    private static ContentValues buildVideoContentValues(File file, long dateTaken) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, dateTaken);
        values.put(MediaStore.Video.Media.DATE_ADDED, dateTaken);
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        values.put(MediaStore.Video.Media.SIZE, file.length());
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            values.put(MediaStore.Video.Media.IS_PENDING, 1);
        }
        return values;
    }

    /**
     * Returns the 16-byte MD5 digest of data, or null if the MD5 algorithm is unavailable.
     */
    public static byte[] md5(byte[] data) {
        byte[] ret = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data);
            ret = md.digest();
        } catch (NoSuchAlgorithmException e) {
            L.e(e);
        }
        return ret;
    }

    /**
     * Removes all whitespace from Build.MODEL, so "Pixel 7 Pro" becomes "Pixel7Pro"; a null model
     * gives an empty string.
     */
    public static String getDeviceModel() {

        String res = android.os.Build.MODEL;
        if (res != null) {
            res = res.trim();
            return res.replaceAll("\\s*", "");
        }
        return "";
    }

    /**
     * Returns null when the ConnectivityManager is missing or when no network is active.
     */
    public static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService
                (Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        return cm.getActiveNetworkInfo();
    }

    /**
     * The subscriber ID is read only when the phone-state permission is granted, and handed to
     * SubscriberIdProxy; any prefix not listed falls through to "unknown".
     */
    public static String getCarrierName() {
        TelephonyManager tm
                = (TelephonyManager) App.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "unknown";
        }
        String mobileName = "unknown";
        String imsi = null;
        try {
            if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(App.getContext(), Manifest.permission.READ_PHONE_STATE)) {
                imsi = SubscriberIdProxy.getSafeSubscriberId(tm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // No permission, a caught exception or a null subscriber ID all end here as "unknown".
        if (imsi == null) {
            return "unknown";
        }
        // Matched by the leading five digits only, so an ID starting "46001" gives the second
        // label; any other prefix leaves "unknown".
        if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
            //中国移动
            mobileName = "中国移动";
        } else if (imsi.startsWith("46001")) {
            //中国联通
            mobileName = "中国联通";
        } else if (imsi.startsWith("46003")) {
            //中国电信
            mobileName = "中国电信";
        }
        return mobileName;
    }

    /**
     * Decodes params with StringUtils.decode, splits on '&' and returns the last two fields when
     * there are at least three and both parse as ints. A decoded "v=1&1280&720" gives
     * {"1280","720"}. Fewer than three fields, a null input or a non-integer field gives null. The
     * fields come back as the original strings, so "+5" stays "+5".
     */
    public static String[] parseLastTwoIntParams(String params) {
        String[] numbers = null;
        if (null == params) {
            return null;
        }
        params = StringUtils.decode(params);
        String[] splitParams = params.split("&");
        if (splitParams.length < 3) {
            return null;
        }
        String video_width = splitParams[splitParams.length - 2];
        String video_height = splitParams[splitParams.length - 1];
        try {
            Integer.parseInt(video_width);
            Integer.parseInt(video_height);
        } catch (Exception e) {
            return null;
        }

        numbers = new String[]{video_width, video_height};

        return numbers;
    }
   /**
    * Shared by every caller of isFastClick and isFastClickWithin, so a tap on one view can block a
    * tap on another within the window. It moves forward only when a click is allowed.
    */
   private static long lastClickTime=0;
    public static boolean isFastClick() {
        return isFastClickWithin(500);
    }
    /**
     * Example: a click allowed at t=1000 stores 1000. A click at t=1300 with duration 500 gives
     * 300 < 500 and is rejected without moving the timestamp, so the next allowed click is at 1500
     * or later.
     */
    public static boolean isFastClickWithin(long duration) {
        long time = System.currentTimeMillis();
        if(time - lastClickTime < duration) {
            AppLog2.info(LOG_TAG,"isFastClick");
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /* 判断一个字符串是否全是数字 */
    public static boolean isNumeric(String strNum){
        // [0-9]* also matches the empty string, so "" counts as numeric; signs, spaces and decimal
        // points make it fail.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(strNum);
        if(!isNum.matches()){
            return false;
        }
        return true;
    }

    /**
     * Returns "" when the attribute is absent or its value is null, so callers get a non-null
     * string.
     */
    public static String getNodeAttribute(NamedNodeMap namedNodeMap, String nodeName) {
        String defaultValue = "";
        Node node = namedNodeMap.getNamedItem(nodeName);
        if (null == node) {
            return defaultValue;
        }
        String value = node.getNodeValue();
        if (null == value) {
            return defaultValue;
        }
        return value;
    }

    /**
     * True when any reported ABI equals arm64-v8a, ignoring case; an empty or null list gives
     * false.
     */
    public static boolean isArm64Supported() {
        String[] abis = getSupportedAbis();
        if (abis == null || abis.length == 0) {
            return false;
        }
        for (int i = 0; i < abis.length; i++) {
            if (ARM64_ABI.equalsIgnoreCase(abis[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * A package counts as installed when getPackageInfo finds it; NameNotFoundException is printed
     * and gives false. The method is synchronized on the class, so concurrent calls run one at a
     * time.
     */
    public static synchronized boolean isPackageInstalled(String pkgName){
        final PackageManager packageManager = App.getContext().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo != null;
    }

    /**
     * Checks a phone number against the server's phone pattern; without one every number passes.
     */
    public static boolean isPhoneNumber(String phone) {
        // An empty or missing pattern accepts every number; otherwise the whole string must match,
        // ignoring case, with the pattern compiled on each call.
        String pattern = AdManager.getInstance().getPhoneRegex();
        return TextUtils.isEmpty(pattern) || java.util.regex.Pattern.compile(pattern,
                java.util.regex.Pattern.CASE_INSENSITIVE).matcher(phone).matches();
    }
}
