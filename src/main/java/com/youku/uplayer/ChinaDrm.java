/*
 * Copies selected asset files into the app's private data directory, builds a JSON description of
 * the device, and passes both to the native init call. This happens once per process. getInstance
 * keeps the one instance in a static field, so the Context given on the first call is the one
 * retained. Later calls ignore their argument. Inside the constructor, the copy step runs before
 * native_init.
 */
package com.youku.uplayer;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ChinaDrm {

    private static String TAG = "ChinaDrm";
    private Context mContext;
    private DeviceInfo mDeviceInfo;
    private String mSecurePath;
    private static ChinaDrm ourInstance;

    private ChinaDrm(Context context) {
        this.mContext = context;
        // The secure path keeps a trailing slash, e.g. package "com.x" gives "/data/data/com.x/".
        this.mSecurePath = "/data/data/" + mContext.getPackageName() + "/";
        this.mDeviceInfo = new DeviceInfo(this);

        // The files are copied before native_init runs, so they already sit under mSecurePath when
        // the native layer receives that path.
        copyConfigFiles(this.mContext, this.mSecurePath);

        native_init(mSecurePath, mDeviceInfo.toJsonString(), mContext.getApplicationContext());
    }

    public static ChinaDrm getInstance(Context context) {
        // The instance is created lazily, and every later call returns that first instance
        // whatever context is passed.
        if (ourInstance == null) {
            ourInstance = new ChinaDrm(context);
        }
        return ourInstance;
    }

    private native int native_init(String csecure_path, String deviceInfo, Context mContext);

    private native int native_startup(String csecure_path, String deviceInfo);

    private native int native_shutdown();

    /**
     * 把配置文件拷贝到/data/data/packagename目录下
     */
    private void copyConfigFiles(Context context, String securePath) {
        String[] filelist = null;
        try {
            // If listing the "data" asset folder throws, filelist stays null, nothing is copied,
            // and construction still continues.
            filelist = context.getAssets().list("data");
        } catch (Exception e) {

        }
        if (filelist != null) {
            for (String fileName : filelist) {
                // Matching uses startsWith, so a name like "acv.dat.bak" would also be copied.
                if (fileName.startsWith("acv.dat") || fileName.startsWith("cdrm_config.dat")) {
                    String srcPath = "data/" + fileName;
                    String destPath = securePath + "/" + fileName;
                    try {
                        // A failed copy is only printed, and the loop goes on to the next asset.
                        copyFile(context, srcPath, destPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void copyFile(Context context, String srcPath, String destPath) throws IOException {
        Log.d(TAG, "copy file " + srcPath + " to " + destPath);
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            inputStream = context.getAssets().open(srcPath);
            fileOutputStream = new FileOutputStream(destPath);
            // Reads use a 4096-byte buffer, and each write covers only byteRead bytes, because the
            // last read is usually short.
            byte[] buffer = new byte[1024 * 4];
            int byteRead = 0;
            while ((byteRead = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, byteRead);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        }
    }

    /**
     * 传给DRM初始化的设备信息（JSON）.
     */
    static class DeviceInfo {
        final ChinaDrm drm;

        DeviceInfo(ChinaDrm drm) {
            this.drm = drm;
        }

        /**
         * Puts four keys taken from Build into a JSON object. If a put throws, the keys added so
         * far are kept and that partial object is returned as text.
         */
        String toJsonString() {
            JSONObject json = new JSONObject();
            try {
                json.put("manufacturer", Build.MANUFACTURER);
                json.put("model", Build.MODEL);
                json.put("os_version", Build.VERSION.RELEASE);
                json.put("sdk_int", Build.VERSION.SDK_INT);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }
    }
}
