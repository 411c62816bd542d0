/*
 * Saves one CommonBean to a file named by a key under a storage directory and reads it back.
 * onWriteCache wraps the bean's JSON under a "data" field of a JSON object and writes that object
 * as text. onReadCache opens the file, and parseContent reads the whole stream, takes the "data"
 * value and turns it back into a CommonBean. Reading gives null instead of throwing when the file
 * is missing or the JSON is malformed.
 */
package com.melnodex.oldboy.data.bean.list;

import com.melnodex.common.util.FileUtil2;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.storage.StoragePaths;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.utils.JsonUtils2;
import com.melnodex.oldboy.utils.StreamUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class EpVideoListCache {

    private static final String TAG = "EpVideoListCache";
    // 缓存文件路径
    private String saveFile = "";

    public EpVideoListCache(String key) {
        // The key becomes the file name, so two caches built with the same key read and write the
        // same file.
        saveFile = StoragePaths.getDir(5) + "/" + key;
    }

    public CommonBean onReadCache() {
        CommonBean epBean = null;
        try {
            epBean = parseContent(new FileInputStream(saveFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        // Stays null when the file is missing, when parsing fails or when an
        // ArrayIndexOutOfBoundsException occurs while reading.
        return epBean;
    }

    /**
     * Returns false for a null bean or for any exception during serialization or writing;
     * otherwise returns what FileUtil2.writeText reports.
     */
    public boolean onWriteCache(CommonBean commonBean) {
        if (commonBean == null) {
            return false;
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("data", JsonUtils2.toJson(commonBean));
            return FileUtil2.writeText(saveFile, obj.toString());
        } catch (Exception e) {
            Logger.error(TAG, "onWriteCache: " + e.getMessage());
            return false;
        }
    }

    private CommonBean parseContent(FileInputStream in) {
        CommonBean bean = null;
        String str = StreamUtil.readString(in);
        try {
            JSONObject obj = new JSONObject(str);
            // JSONObject.get throws JSONException for a missing "data" key, so a file without that
            // field also yields null.
            bean = JsonUtils2.fromJson(obj.get("data").toString(), CommonBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }
}
