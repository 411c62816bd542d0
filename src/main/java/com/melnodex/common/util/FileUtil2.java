/*
 * Forwards existence checks, renames, copies and text writes to FileUtils2 under several alias
 * names. It also does its own I/O in two places: saving a Bitmap as JPEG and computing a file's
 * MD5. Both of these close their stream through IoUtils.closeQuietly in finally. Both report
 * failure as false or null instead of throwing.
 */
package com.melnodex.common.util;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件工具类，做法同FileUtils2，另有保存图片和计算MD5
 */
public class FileUtil2 {

    private static Application application;

    /**
     * 在Application启动时调用，保存Application
     */
    public static void init(Application app) {
        application = app;
    }

    public static boolean isFileExists(String path) {
        return FileUtils2.exists(path);
    }

    public static boolean exists(String path) {
        return FileUtils2.exists(path);
    }

    public static boolean isValidPath(String path) {
        return FileUtils2.isValidPath(path);
    }

    public static boolean deleteFile(String path) {
        return FileUtils2.delete(path);
    }

    public static boolean rename(String from, String to) {
        return FileUtils2.rename(from, to);
    }

    public static boolean renameFile(String from, String to) {
        return FileUtils2.rename(from, to);
    }

    public static boolean copyFile(File from, File to) {
        return FileUtils2.copyFile(from, to);
    }

    public static boolean writeString(String path, String text) {
        return FileUtils2.writeString(path, text);
    }

    public static boolean writeText(String path, String text) {
        return FileUtils2.writeString(path, text);
    }

    public static boolean writeToFile(String path, String text) {
        return FileUtils2.writeString(path, text);
    }

    /**
     * 把图片以JPEG格式保存为dir下的fileName，quality为0-100的压缩质量
     */
    public static boolean saveBitmap(Bitmap bitmap, String dir, String fileName, int quality) {
        // Returns false before touching disk when there is nothing to write; compress would throw
        // on a recycled bitmap.
        if (bitmap == null || bitmap.isRecycled() || TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName)) {
            return false;
        }
        // createDir also succeeds when dir already exists, so only a failed mkdirs stops the save
        // here.
        if (!FileUtils2.createDir(dir)) {
            return false;
        }
        File file = new File(dir, fileName);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // A false result from compress is returned as is; only an IOException reaches the
            // delete below.
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            // Removes the partly written JPEG so a failed save leaves no truncated file behind.
            file.delete();
            return false;
        } finally {
            // Runs on every exit, including the normal return; out is still null if opening the
            // stream threw, which closeQuietly tolerates.
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * 文件内容的MD5(小写十六进制)，文件不存在或读取失败时为null
     */
    public static String getFileMd5(File file) {
        // Directories and missing files give null rather than a digest.
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            // MD5 is a standard algorithm name, but its absence is still mapped to null by the
            // catch below.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reads 8 KB at a time, so a large file is hashed without being loaded whole.
            byte[] buffer = new byte[8 * 1024];
            int len;
            // Only the len bytes actually read are fed to the digest; the rest of the buffer may
            // hold stale data from the previous read.
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            // digest() returns the 16-byte hash and resets the MessageDigest; HashUtil.toHex turns
            // it into a string.
            return HashUtil.toHex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
