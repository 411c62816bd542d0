/* Stand-in for the Baidu face liveness SDK (com.baidu.idl.face.platform), which is not served: no camera detection runs; a liveness check reports that no face was found in its time. */
package com.baidu.idl.face.platform.utils;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    public static String readAssetFileUtf8String(AssetManager assets, String fileName) throws IOException {
        InputStream in = assets.open(fileName);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
