/*
 * Keeps one user's message list in a JSON file cache that expires after 30 minutes. The
 * constructor fixes the directory and file name from the uid and lastMsgId. loadJson returns null
 * once FileCache reports the entry expired, and storeJson writes the list through
 * MessageListParser. FileCache.save records the write time only when storeJson returns true.
 */
package com.melnodex.oldboy.data.cache;

import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.storage.StoragePaths;
import com.melnodex.oldboy.data.list.MessageBeanList;
import com.melnodex.oldboy.data.parser.MessageListParser;

import com.melnodex.common.util.FileUtils2;

import java.io.File;

import org.json.JSONObject;

public class AttentionLoader extends FileCache<MessageBeanList> {
    private static final String TAG4 = "b";
    private int messageType;

    public AttentionLoader(int lastMsgId, int uid) {
        // Example: uid 42 and lastMsgId 7 give the file user_42_message_7.list.tmp inside
        // HTTP_CACHE under storage directory 3, so each uid and lastMsgId pair has its own file.
        super(StoragePaths.getDirPath(3) + File.separatorChar + "HTTP_CACHE", "user_" + uid + "_message_" + lastMsgId + ".list.tmp");
        messageType = lastMsgId;
        setMaxAgeMinutes(30);
    }


    private String getCacheFilePath() {
        return cachePath + File.separatorChar + cacheName;
    }

    @Override
    protected JSONObject loadJson() {
        try {
            // Expiry is checked before the file is read, so a stale file is never parsed;
            // FileCache.getJson itself does no such check.
            if (isExpired()) {
                return null;
            }
            byte[] datas = FileUtils2.readBytes(getCacheFilePath());
            if (datas == null) {
                return null;
            }
            return new JSONObject(new String(datas));
        } catch (Exception e) {
            Logger.error(TAG4, "onReadCache: " + e.getMessage());
        }
        return null;
    }

    @Override
    protected boolean storeJson(MessageBeanList data) {
        if (data == null) {
            return false;
        }
        try {
            File file = new File(cachePath);
            if (!file.exists()) {
                // The directory must exist before the write; mkdirs also creates any missing
                // parents.
                file.mkdirs();
            }
            JSONObject json = MessageListParser.getInstance().toJson(data);
            if (json == null) {
                return false;
            }
            return FileUtils2.writeString(getCacheFilePath(), json.toString());
        } catch (Exception e) {
            Logger.error(TAG4, "onWriteCache: " + e.getMessage());
        }
        return false;
    }

}
