/*
 * Stores per-video playback records in two private SharedPreferences files, one mapping a video
 * key to its last play position and the other mapping it to its last episode index. Every getter
 * and setter builds the key through getStorageKey, so a save and a later read for the same bean
 * meet on one entry. Reads return 0 for a null bean or an unsaved key.
 */
package com.melnodex.oldboy.video;

import android.content.Context;

import com.melnodex.oldboy.App;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.type.SourceType;
import com.melnodex.oldboy.log.Logger;

public class PlayRecordUtils {
    private static final String TAG = "a";
    private static final String PLAY_POSITION_PREFS = "VIDEO_PLAYER_PLAY_POSITION";
    private static final String EPISODES_PREFS = "VIDEO_PLAYER_PLAY_EPISODES";

    public static void clearPlayPositions() {
        // Only the position file is cleared; saved episode indices stay.
        App.getContext().getSharedPreferences(PLAY_POSITION_PREFS, Context.MODE_PRIVATE)
                .edit().clear().apply();
    }

    public static int getPlayEpisode(CommonBean bean) {
        if (bean== null) {
            return 0;
        }
        Logger.debug("videoplayUtils===" + getStorageKey(bean), "aaaaaaaa");
        return App.getContext().getSharedPreferences(EPISODES_PREFS, Context.MODE_PRIVATE)
                .getInt(getStorageKey(bean), 0);
    }

    public static int getPlayPosition(CommonBean bean) {
        if (bean== null) {
            return 0;
        }
        Logger.debug("videoplayUtils===" + getStorageKey(bean), "aaaaaaaa");
        return App.getContext().getSharedPreferences(PLAY_POSITION_PREFS, Context.MODE_PRIVATE)
                .getInt(getStorageKey(bean), 0);
    }

    /** Same as getPlayEpisode: the saved episode index of an album. */
    public static int getPlayIndex(CommonBean bean) {
        return getPlayEpisode(bean);
    }

    /** Same as getPlayPosition: the saved play position. */
    public static int getPlayRecord(CommonBean bean) {
        return getPlayPosition(bean);
    }

    /**
     * Beans of the SourceType checked here are keyed by mThirdPartyId, all others by mRid as text
     * (mRid 42 gives "42"); the bean must be non-null.
     */
    private static String getStorageKey(CommonBean bean) {
        String ridStr =  bean.mRid +"";
        return bean.mResSrc == SourceType.Youku? bean.mThirdPartyId : ridStr;
    }

    public static void savePlayEpisode(CommonBean bean, int episode) {
        if (bean== null) {
            return;
        }
        Logger.debug("videoplayUtils===" + getStorageKey(bean), episode + "");
        // apply() updates the in-memory preferences at once, so a following get sees the value,
        // while the disk write happens later.
        App.getContext().getSharedPreferences(EPISODES_PREFS, Context.MODE_PRIVATE).edit()
                .putInt(getStorageKey(bean), episode).apply();
    }

    public static void savePlayPosition(CommonBean bean, int position) {
        if (bean== null) {
            return;
        }
        Logger.debug("videoplayUtils===" + getStorageKey(bean), position + "");
        App.getContext().getSharedPreferences(PLAY_POSITION_PREFS, Context.MODE_PRIVATE).edit()
                .putInt(getStorageKey(bean), position).apply();
    }
}
