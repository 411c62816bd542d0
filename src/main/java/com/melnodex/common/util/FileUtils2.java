/*
 * Does the path-based file work that the other file classes forward to. Each public method first
 * rejects a null or empty path and returns false, 0, null or an empty array instead of throwing.
 * rename, copyFile and writeString create any missing parent directories through createParentDir
 * before opening the target. Stream methods always close through IoUtils.closeQuietly in finally.
 * listFilesBySuffix, listSubDirs and deleteRecursively all build on listFiles, which turns the
 * null of File.listFiles into an empty array.
 */
package com.melnodex.common.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件工具类：按路径判断、读写、复制、删除和列出文件
 */
public class FileUtils2 {

    /**
     * Chunk size for copyFile, so memory use stays fixed whatever the file size.
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * 路径非空且文件或目录存在
     */
    public static boolean exists(String path) {
        // Also true for directories; use isFile when a regular file is required.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isFileExists(String path) {
        return exists(path);
    }

    public static boolean isFileExist(String path) {
        return exists(path);
    }

    public static boolean fileExists(String path) {
        return exists(path);
    }

    /**
     * 路径非空且指向存在的文件(不是目录)，如本地缩略图是否可用
     */
    public static boolean isValidPath(String path) {
        return isFile(path);
    }

    public static boolean isFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * 文件大小(字节)，文件不存在时为0
     */
    public static long getFileSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        // File.length returns 0 for a missing file, so no existence check is needed; for a
        // directory the value is unspecified.
        return new File(path).length();
    }

    public static long fileSize(String path) {
        return getFileSize(path);
    }

    /**
     * 创建目录及其上级目录，已存在时返回true
     */
    public static boolean createDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        // An existing directory succeeds without calling mkdirs, which returns false when it
        // creates nothing. A regular file already at path makes both checks false.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * 上级目录的路径，没有上级时为null
     */
    public static String getParentPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // Works on the string only: "a/b/c.txt" gives "a/b" and "c.txt" gives null.
        return new File(path).getParent();
    }

    /**
     * 扩展名(不含点)，如"a/b.mp4"为"mp4"，没有扩展名时为""
     */
    public static String getFileExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String name = new File(path).getName();
        // Only the last segment is searched, so dots in folder names are ignored: "dir.v2/file"
        // gives "", "x.tar.gz" gives "gz", and ".hidden" gives "hidden".
        int pos = name.lastIndexOf('.');
        return pos >= 0 ? name.substring(pos + 1) : "";
    }

    /**
     * 目录下的文件和子目录，不是目录时为空数组
     */
    public static File[] listFiles(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return new File[0];
        }
        File[] files = new File(dir).listFiles();
        // File.listFiles returns null when dir is not a readable directory; the empty array lets
        // callers loop without a null check.
        return files == null ? new File[0] : files;
    }

    /**
     * 目录下名字以其中一个后缀结尾的文件，没有时为空数组
     */
    public static File[] listFilesBySuffix(String dir, String[] suffixes) {
        List<File> result = new ArrayList<>();
        for (File file : listFiles(dir)) {
            String name = file.getName();
            // suffixes must not be null. The break stops at the first matching suffix, so a file
            // that matches two suffixes is added only once.
            for (String suffix : suffixes) {
                if (name.endsWith(suffix)) {
                    result.add(file);
                    break;
                }
            }
        }
        // The order is whatever listFiles returned; File does not sort its entries.
        return result.toArray(new File[0]);
    }

    /**
     * 目录下的子目录，没有时为空数组
     */
    public static File[] listSubDirs(String dir) {
        List<File> result = new ArrayList<>();
        for (File file : listFiles(dir)) {
            if (file.isDirectory()) {
                result.add(file);
            }
        }
        return result.toArray(new File[0]);
    }

    /**
     * 删除文件或空目录，不存在时也返回true
     */
    public static boolean delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // A missing path counts as deleted, so repeated calls keep returning true. A non-empty
        // directory makes File.delete return false.
        return !file.exists() || file.delete();
    }

    public static boolean deleteFile(String path) {
        return delete(path);
    }

    /**
     * 删除目录及其中的全部内容
     */
    public static boolean deleteDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return deleteRecursively(new File(path));
    }

    private static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            // Children go first because File.delete refuses a non-empty directory. Their results
            // are ignored, so a child that cannot be removed shows up only as the final delete
            // returning false.
            for (File child : listFiles(file.getPath())) {
                deleteRecursively(child);
            }
        }
        // Same rule as delete: a file that is already gone counts as success.
        return !file.exists() || file.delete();
    }

    /**
     * 改名(可移到同一存储的其他目录)，目标已存在时先删除
     */
    public static boolean rename(String from, String to) {
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
            return false;
        }
        File src = new File(from);
        if (!src.exists()) {
            return false;
        }
        File dest = new File(to);
        // An existing target is removed first, and a failed removal stops before the rename. By
        // the time renameTo runs, the old target no longer exists.
        if (dest.exists() && !dest.delete()) {
            return false;
        }
        // Creates missing folders so a move into a new directory can work; a failed mkdirs
        // surfaces as renameTo returning false.
        createParentDir(dest);
        // File.renameTo moves without copying, so moving between different storage volumes returns
        // false.
        return src.renameTo(dest);
    }

    private static void createParentDir(File file) {
        File parent = file.getParentFile();
        // Creates the folders only when they are missing; the mkdirs result is dropped, and the
        // later open or rename is what reports the failure.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    public static boolean copyFile(String from, String to) {
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
            return false;
        }
        return copyFile(new File(from), new File(to));
    }

    /**
     * 复制文件，目标已存在时覆盖；失败时删除写了一半的目标
     */
    public static boolean copyFile(File from, File to) {
        // Refuses a directory or missing source; an existing target file is allowed and gets
        // overwritten.
        if (from == null || to == null || !from.isFile()) {
            return false;
        }
        createParentDir(to);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            // Opened without append, so an existing target is truncated and written from the
            // start.
            out = new FileOutputStream(to);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            // Removes a partial copy; this is also reached when opening either stream failed, in
            // which case to may not exist.
            to.delete();
            return false;
        } finally {
            // Each stream is closed on its own and null is tolerated, so a failure opening out
            // still closes in.
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * 以UTF-8写入文字，覆盖原内容
     */
    public static boolean writeString(String path, String text) {
        // An empty text is accepted and produces an empty file; only null text is refused.
        if (TextUtils.isEmpty(path) || text == null) {
            return false;
        }
        // Encoded as UTF-8, so a character such as "é" takes 2 bytes.
        return writeBytes(path, text.getBytes(java.nio.charset.Charset.forName("UTF-8")));
    }

    private static boolean writeBytes(String path, byte[] bytes) {
        File file = new File(path);
        createParentDir(file);
        OutputStream out = null;
        try {
            // Truncates any existing content; if a write fails afterwards the method returns false
            // and the file keeps whatever was written.
            out = new FileOutputStream(file);
            out.write(bytes);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * 读出文件的全部内容，文件不存在或读取失败时为null
     */
    public static byte[] readBytes(String path) {
        // isFile rejects empty paths, missing files and directories, so file.length below is a
        // real file size.
        if (!isFile(path)) {
            return null;
        }
        File file = new File(path);
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The array is sized from the current length; a file too large for memory raises
            // OutOfMemoryError, caught below.
            byte[] bytes = new byte[(int) file.length()];
            int offset = 0;
            int len;
            // read can return fewer bytes than requested, so offset moves forward by each len
            // until the array is full or the stream ends.
            while (offset < bytes.length && (len = in.read(bytes, offset, bytes.length - offset)) != -1) {
                offset += len;
            }
            return bytes;
        } catch (IOException | OutOfMemoryError e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
