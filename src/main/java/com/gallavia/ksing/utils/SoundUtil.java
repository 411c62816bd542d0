/*
 * Plays short sound files through one SoundPool of up to five streams on the music stream, and
 * caches each sample under the MD5 hex of its path. play looks up that key. A sample already
 * marked loaded is played at once. An unknown path is only queued with SoundPool.load. The
 * load-complete listener later maps the returned sample id back to the key through pathById and
 * flags the entry as loaded. So a file is heard only on a play call made after its load finishes.
 * release frees the pool, after which play returns at once.
 */
package com.gallavia.ksing.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;

import com.melnodex.common.util.HashUtil;
import com.melnodex.oldboy.log.Logger;

import java.io.File;
import java.util.HashMap;

public class SoundUtil {


    SoundPool soundPool = null;

    private int[] streamIds = new int[3];
    private static final String TAG = "SoundUtil";

    /**
     * Each constant carries a fixed int: ZhangSheng 0, ShangMai 1, Kiss 2. IntValue maps null to
     * -1.
     */
    public static enum SoundType {ZhangSheng(0), ShangMai(1), Kiss(2);
        int mType = 0;

        SoundType(int i) {
            this.mType = i;
        }

        static public int IntValue(SoundType st) {
            if (st != null) {
                return st.value();
            } else {
                return -1;
            }
        }

        public int value() {
            return this.mType;
        }
    }

    class SoundEntry {
        private int soundId = 0;
        private boolean loaded = false;

        public SoundEntry(int soundId) {
            this.soundId = soundId;
            this.loaded = false;
        }

        public int getSoundId() {
            return soundId;
        }

        public boolean isLoaded() {
            return loaded;
        }

        public void setLoaded(boolean loaded) {
            this.loaded = loaded;
        }
    }

    HashMap<String, SoundEntry> soundEntries;
    HashMap<String, String> pathById;
    HashMap<String, String> idByKey;


    public SoundUtil() {
        resetPool();
    }

    /**
     * Releases any earlier pool and empties its maps before building new ones, so sample ids from
     * a released pool never remain in pathById or soundEntries.
     */
    private void resetPool() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
            soundEntries.clear();
            soundEntries = null;
            pathById.clear();
            pathById = null;
        }
        pathById = new HashMap<String, String>();
        soundEntries = new HashMap<String, SoundEntry>();
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        if (soundPool == null) {
            return;
        }
        soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                Logger.log(TAG, "sampleId: " + sampleId);
                // sampleId is the value load returned, so its decimal string finds the MD5 key
                // that play stored in pathById.
                String idstr = idToString(sampleId);
                String k = pathById.get(idstr);
                soundEntries.get(k).setLoaded(true);
            }

        });
    }

    public void validateType(SoundType type) {
        if (type == null || soundPool == null) {
            return;
        }
        type.value();
    }

    public String idToString(int id) {
        return "" + id;
    }

    public void play(Context context, String path, SoundType type) {
        if (soundPool == null || soundEntries == null || pathById == null) {
            return;
        }

        final File file = new File(path);
        if (!file.exists()) {
            validateType(type);
            return;
        }
        // Hashing the path gives one key per distinct path string, so the same file path always
        // reaches the same entry.
        String k = HashUtil.md5Hex(path);

        SoundEntry entry = soundEntries.get(k);
        Logger.log(TAG, "file: " + file);

        // The arguments are left and right volume 0.5, priority 0, loop 0 (play once) and rate 1
        // (normal speed).
        if (entry != null && entry.isLoaded()) {//已经加载
            soundPool.play(entry.getSoundId(),
                        0.5f, 0.5f, 0, 0, 1);
        } else {
            // An entry that exists but is not yet loaded skips this block and does nothing, so
            // repeated calls during loading do not queue the file twice.
            if (entry == null) {//尚未加载
                if (idByKey == null) {
                    idByKey = new HashMap<String, String>();
                }
                int soundId = soundPool.load(path, 1);
                SoundEntry sEntry = new SoundEntry(soundId);
                soundEntries.put(k, sEntry);
                // The map is keyed by the sample id as a string because the listener receives only
                // the id. For example, if load returns 3, then "3" maps to the MD5 key.
                pathById.put(idToString(soundId), k);
                idByKey.put(idToString(soundId), idToString(soundId));
            }
        }
    }


    /**
     * Only the pool is freed; the maps keep their entries. play then returns early because
     * soundPool is null.
     */
    public void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }
}
