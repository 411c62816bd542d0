/*
 * Copies a raw resource byte for byte into a file, or decodes a drawable resource and writes it as
 * a JPEG at full quality, deleting any existing file first in both cases.
 */
package com.melnodex.oldboy.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourcesUtil {
    private static final String TAG = "ResourcesUtil";

    public static void saveRawResource(Resources res, int resId, File fileToSave) throws IOException {
        InputStream in = res.openRawResource(resId);
        if (fileToSave.exists()){
            fileToSave.delete();
        }
        FileOutputStream out = new FileOutputStream(fileToSave);

        try {
            byte[] buff = new byte[1024];
            int read;
            // Copies through a 1 KB buffer until read returns -1 at the end of the stream.
            while ((read=in.read(buff))>0){
                out.write(buff,0,read);
            }
        } catch (IOException e){
            // A read or write error is logged and rethrown to the caller.
            Log.e(TAG, String.format("Saving raw resource failed.%s",e.getMessage()));
            throw e;
        } finally {
            // Runs on both success and failure, so the streams are closed even when the copy
            // throws.
            in.close();
            out.flush();
            out.close();
        }
    }

    public static void saveResourceAsJpeg(Resources res, int resId, File fileToSave) throws IOException {
        // decodeResource returns null for a resource it cannot decode as an image, and compress
        // below would then throw NullPointerException.
        Bitmap bmp = BitmapFactory.decodeResource(res,resId);
        if (fileToSave.exists()){
            //如果存在则先删除
            fileToSave.delete();
        }
        //创建文件输出流
        FileOutputStream out = new FileOutputStream(fileToSave);
        //将bitmap压缩写入到文件中，采用JPEG格式，质量为100%
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.flush();
        out.close();
    }

}
