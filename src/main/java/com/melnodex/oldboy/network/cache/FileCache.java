/*
 * Stores cached strings, byte arrays and copied files on disk under cacheDir, in one directory per
 * category, an optional subdirectory named by the key's hash, and a file named by the name's hash.
 * Every overwrite and delete goes through removeFile, which moves old files aside as .delay files
 * that deleteDelayedFiles erases later. Expiry times exist only in the in-memory expireTimes map,
 * keyed by the name's hash; saveExpireTimes writes that map as a cache entry of its own and
 * loadExpireTimes reads it back. Until loadExpireTimes has run, isExpired reports true and
 * removeExpired removes every data file it finds.
 */
package com.melnodex.oldboy.network.cache;

import android.util.SparseArray;

import com.melnodex.core.data.DuoDate;
import com.melnodex.oldboy.storage.StoragePaths;

import com.melnodex.common.util.FileUtils;
import com.melnodex.common.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Random;

/**
 * 本地文件缓存
 *
 */
public class FileCache {
   /**
    * Ends with a separator so category names can be appended directly; it is static, so all
    * instances share one root.
    */
   private static String cacheDir = StoragePaths.getDirPath(3) + File.separator;
   /**
    * Keyed only by name.hashCode(); category and key are not part of the map key, so one name
    * stored under two categories shares a single expiry entry.
    */
   private SparseArray<DuoDate> expireTimes = new SparseArray<>();
   private static String dataSuffix = ".dat";
   private static String delaySuffix = ".delay";
   private static String[] dataSuffixes = { dataSuffix };
   private static String[] delaySuffixes = { delaySuffix };

   /**
    * Used only to pick the random .delay names in removeFile.
    */
   private Random random = new Random(System.currentTimeMillis());

    /**
     * Creates the category directory and the key's hash subdirectory; the name part is the file
     * itself, so it is not created here.
     */
    private void ensureDirectory(String category, String key) {
        StringBuilder sb = new StringBuilder(cacheDir);
        sb.append(category);
        if (!StringUtils.isEmpty(key)) {
            sb.append(File.separator).append(key.hashCode());
        }
        FileUtils.createDirs(sb.toString());
    }

   /**
    * Example: category "HTTP_CACHE", key "k", name "n" gives cacheDir + "HTTP_CACHE/107/110",
    * since "k".hashCode() is 107 and "n".hashCode() is 110. A null or empty key or name drops its
    * part, so a null name resolves to the key directory.
    */
   private String buildPath(String category, String key, String name) {
      StringBuilder sb = new StringBuilder(cacheDir);
      sb.append(category);
      if (!StringUtils.isEmpty(key)) {
         sb.append(File.separator).append(key.hashCode());
      }
      if (!StringUtils.isEmpty(name))
         sb.append(File.separator).append(name.hashCode());
      return sb.toString();
   }

   private DuoDate getExpireTime(String name) {
      int hashcode = name.hashCode();
      return expireTimes.get(hashcode);
   }

   /**
    * Returns null when nothing is at the path; with an empty name the result can be a directory.
    */
   private File findFile(String category, String key, String name) {
      String path = buildPath(category, key, name);
      File file = new File(path);
      if (file.exists())
         return file;
      else
         return null;
   }

   /**
    * The expiry table is stored as an ordinary entry with category and name both "expireTime" and
    * no key.
    */
   private static String expireFileName = "expireTime";
   private static String expireFileKey = "expireTime";

   /**
    * Nothing is deleted here: files are renamed to a random .delay name for deleteDelayedFiles.
    * Directories are walked through all of their entries.
    */
   private void removeFile(String name) {
      FileUtils.prepareDelete(name);
      File file = new File(name);
      if (file.exists()) {
         if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
               for (File f : files) {
                  removeFile(f.getPath());
               }
            }
         }
         else {
            // 重命名为 .delay 文件，稍后统一删除
            String path = FileUtils.getParentPath(name) + File.separator;
            // If the candidate already exists, another random number is prepended to it, so the
            // name keeps growing until it is free.
            String suffix = random.nextInt() + FileCache.delaySuffix;
            while (FileUtils.exists(path + suffix)) {
               suffix = random.nextInt() + suffix;
            }
            file.renameTo(new File(path + suffix));
         }
      }
   }

   /**
    * Encodes with the platform default charset; an OutOfMemoryError while encoding or writing is
    * swallowed, and then nothing is saved.
    */
   public void saveString(String category, String key, int expireLength, int expireType, String name,
                          String content) {
      try {
         byte[] bytes = content.getBytes();
         saveBytes(category, key, expireLength, expireType, name, bytes);
      } catch (OutOfMemoryError e) {
      }
   }

   public void saveBytes(String category, String key, int expireLength, int expireType, String name,
                         byte[] content) {
      // Order matters: the directories must exist before createNewFile, and the old file is moved
      // aside first so the new one gets the same path.
      ensureDirectory(category, key);

      File file = findFile(category, key, name);
      if (file != null && FileUtils.exists(file.getPath())) {
         removeFile(file.getPath());
      }

      String path = buildPath(category, key, name);
      File newfile = new File(path);
      try {
         newfile.createNewFile();
         FileOutputStream out = new FileOutputStream(newfile);
         try {
            out.write(content);
         } finally {
            out.close();
         }
         // The expiry is recorded only after a successful write and is counted from now by
         // DuoDate.increase; after an IOException the partial file is moved aside and any earlier
         // entry stays.
         expireTimes.put(name.hashCode(), new DuoDate().increase(expireLength, expireType));
      } catch (IOException ex) {
         ex.printStackTrace();
         removeFile(path);
      }

   }

   public String saveFile(String category, String key, int expireLength, int expireType, String name,
                        String srcPath) {
      // Same steps as saveBytes, but the content comes from copying srcPath; the returned path is
      // where the cached copy lives.
      ensureDirectory(category, key);

      File file = findFile(category, key, name);
      if (file != null && FileUtils.exists(file.getPath())) {
         removeFile(file.getPath());
      }

      String path = buildPath(category, key, name);
      FileUtils.copyFile(srcPath, path);
      expireTimes.put(name.hashCode(), new DuoDate().increase(expireLength, expireType));
      return path;
   }

   /**
    * Rewrites only an entry that already exists and leaves its expiry time unchanged; when the
    * file is absent it does nothing.
    */
   public void updateString(String category, String key, String name, String content) {
      ensureDirectory(category, key);

      File file = findFile(category, key, name);
      if (file == null) {
         return;
      }

      if (FileUtils.exists(file.getPath())) {
         removeFile(file.getPath());
         String path = buildPath(category, key, name);
         File newfile = new File(path);
         try {
            newfile.createNewFile();
            FileOutputStream out = new FileOutputStream(newfile);
            try {
               out.write(content.getBytes());
            } finally {
               out.close();
            }

         } catch (IOException ex) {
            ex.printStackTrace();
            removeFile(path);
         }
      }
   }

   public void delete(String category, String key, String name) {
      File file = findFile(category, key, name);
      if (file == null) {
         return;
      }

      if (FileUtils.exists(file.getPath()))
         removeFile(file.getPath());
   }

   /**
    * With a null name, findFile resolves to the key directory, so all its files are moved aside
    * while the directory itself stays.
    */
   public void delete(String category, String key) {
      File file = findFile(category, key, null);
      if (file == null) {
         return;
      }

      if (FileUtils.exists(file.getPath()))
         removeFile(file.getPath());
   }

   /**
    * An empty category targets cacheDir itself, which also covers the stored expiry table.
    */
   public void clearCategory(String category) {
      String path = cacheDir;
      if (!StringUtils.isEmpty(category)) {
         path = new StringBuilder(path).append(category).toString();
      }
      removeFile(path);
   }

   /**
    * This looks in each category directory and in the key directories inside it.
    */
   public void deleteDelayedFiles() {
      // Goes only two levels deep, matching the category/key layout that buildPath produces.
      for (File file : FileUtils.listSubDirs(cacheDir)) {
         File[] delayedFiles = FileUtils.listFiles(file.getPath(), delaySuffixes);
         for (File f : delayedFiles) {
            f.delete();
         }
         for (File sub : FileUtils.listSubDirs(file.getPath())) {
            for (File f : FileUtils.listFiles(sub.getPath(), delaySuffixes)) {
               f.delete();
            }
         }

      }
   }

   /**
    * Checks every non-.delay file in every category, at any depth.
    */
   public void removeExpired() {
      for (File file : FileUtils.listSubDirs(cacheDir)) {
         removeExpiredIn(file);
      }
   }

   private void removeExpiredIn(File dir) {
      File[] files = dir.listFiles();
      if (files == null) {
         return;
      }
      for (File f : files) {
         if (f.isDirectory()) {
            removeExpiredIn(f);
         } else if (!f.getName().endsWith(delaySuffix)) {
            Date expTime = null;
            try {
               // File names are the name hash in decimal, so parsing one gives back the map key; a
               // name that is not a number gets no time and is removed.
               expTime = expireTimes.get(Integer.parseInt(f.getName()));
            } catch (NumberFormatException e) {
            }
            if (expTime == null || expTime.before(new DuoDate())) {
               removeFile(f.getPath());
            }
         }
      }
   }

   /**
    * Null when the file is missing or no expiry time has been recorded for the name.
    */
   public DuoDate getExpireDate(String category, String key, String name) {
      File file = findFile(category, key, name);
      if (file == null) {
         return null;
      }

      if (FileUtils.exists(file.getPath()))
         return getExpireTime(name);
      else
         return null;
   }

   public String getFilePath(String category, String key, String name) {
      File file = findFile(category, key, name);
      if (file == null) {
         return null;
      }

      if (FileUtils.exists(file.getPath()))
         return file.getPath();
      else
         return null;
   }

   /**
    * Expects lines of "hash*datetime" separated by CRLF; lines that are malformed are skipped, and
    * parsed entries overwrite any in the map with the same hash.
    */
   public void loadExpireTimes() {
      byte[] bytes = readBytes(expireFileName, null, expireFileKey);
      if (bytes == null || bytes.length == 0) {
         return;
      }
      String time = new String(bytes);
      String[] lines = time.split("\r\n");
      if (lines != null) {
         for (String line : lines) {
            try {
               String[] vals = line.split("\\*");
               if (vals.length > 1) {
                  int key = Integer.parseInt(vals[0]);
                  expireTimes.put(key, new DuoDate(vals[1]));
               }
            } catch (Exception e) {
            }
         }
      }
   }

   public boolean hasFile(String category, String key, String name) {
      File file = findFile(category, key, name);
      if (file == null)
         return false;

      return FileUtils.exists(file.getPath());
   }

   /**
    * True when the file is missing, has no recorded time, or its time is already past.
    */
   public boolean isExpired(String category, String key, String name) {
      boolean isExpired = true;
      File file = findFile(category, key, name);
      if (file != null && file.exists()) {
         Date expTime = getExpireTime(name);
         DuoDate curTime = new DuoDate();
         if (expTime == null || expTime.before(curTime))
            isExpired = true;
         else
            isExpired = false;
      } else {
         isExpired = true;
      }
      return isExpired;
   }

   /**
    * An empty map writes nothing, so any table saved before is left in place.
    */
   public void saveExpireTimes() {
      if (expireTimes.size() == 0) {
         return;
      }
      StringBuffer time = new StringBuffer();
      for (int index = 0; index < expireTimes.size(); index++) {
         int key = expireTimes.keyAt(index);

         DuoDate date = expireTimes.get(key);
         if (date == null) {
            continue;
         }

         time.append(key).append("*").append(date.toDateTimeString()).append("\r\n");
      }
      // Goes through saveBytes, which also adds an entry for "expireTime".hashCode() to the map,
      // so later saves list the table's own expiry.
      saveBytes(expireFileName, null, 365 * 24 * 3600, 2, expireFileKey, time
            .toString().getBytes());
   }

   /**
    * Decodes with the platform default charset; null when the entry is missing or decoding runs
    * out of memory.
    */
   public String readString(String category, String key, String name) {
      String strResult = null;
      byte[] contents = readBytes(category, key, name);
      if (contents == null) {
         return null;
      }

      try {
         strResult = new String(contents);
      } catch (OutOfMemoryError e) {
      }

      return strResult;
   }

   /**
    * Null when the file is missing or reading throws; errors are only printed.
    */
   public byte[] readBytes(String category, String key, String name) {
      byte[] result = null;
      File file = findFile(category, key, name);
      if (file != null && FileUtils.exists(file.getPath())) {
         try {
            FileInputStream in = new FileInputStream(file.getPath());
            try {
               int length = in.available();
               result = new byte[length];
               in.read(result);
            } finally {
               in.close();
            }
         } catch (Throwable e) {
            e.printStackTrace();
         }
      }
      return result;
   }
}
