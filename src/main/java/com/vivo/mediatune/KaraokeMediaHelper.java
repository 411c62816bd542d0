/*
 * Wraps the Android AudioManager parameter channel to read and write a fixed set of karaoke
 * settings as "key=value" strings. Reads go through getKTVParam or one of the boolean checks,
 * which query the HAL, split the reply on "=" and return a value only when the reply's key matches
 * the one asked for. Writes go through setters that first re-query the mode switch, drop the write
 * with a debug log when it is off, and otherwise send the pair under mParamLock. openKTVDevice
 * must therefore run before any setter has an effect. On models whose name lacks the fixed marker
 * string, every read returns 0 or false.
 */
package com.vivo.mediatune;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import java.util.StringTokenizer;

public class KaraokeMediaHelper {
    /**
     * Each key is both the query passed to getParameters and the left side of the "key=value" pair
     * written by a setter; readers compare the reply's first token against it.
     */
    private static final String KEY_EXT_SPKR = "vivo_ktv_ext_speaker";
    private static final String KEY_FB_DLY = "vivo_ktv_fb_dly";
    private static final String KEY_FB_GAIN = "vivo_ktv_fb_gain";
    private static final String KEY_KEY_CTRL = "vivo_ktv_key_control";
    private static final String KEY_KTV_MODE = "vivo_ktv_mode";
    private static final String KEY_KTV_NS_MODE = "vivo_ktv_ns_mode";
    private static final String KEY_KTV_WFD_MODE = "vivo_ktv_wfd_mode";
    private static final String KEY_MEQ_BAND_1 = "vivo_ktv_miceq_band1";
    private static final String KEY_MEQ_BAND_2 = "vivo_ktv_miceq_band2";
    private static final String KEY_MEQ_BAND_3 = "vivo_ktv_miceq_band3";
    private static final String KEY_MEQ_BAND_4 = "vivo_ktv_miceq_band4";
    private static final String KEY_MEQ_BAND_5 = "vivo_ktv_miceq_band5";
    private static final String KEY_MIC_SRC = "vivo_ktv_rec_source";
    private static final String KEY_MIC_TYPE = "vivo_ktv_mic_type";
    private static final String KEY_PLAY_SRC = "vivo_ktv_play_source";
    private static final String KEY_PRESET = "vivo_ktv_preset_effect";
    private static final String KEY_ROOM_TYPE = "vivo_ktv_room_type";
    private static final String KEY_VOCAL_CNCL = "vivo_ktv_vocal_cancel";
    private static final String KEY_VOCAL_DTC = "vivo_ktv_vocal_detect";
    private static final String KEY_VOL_ECHO = "vivo_ktv_volume_echo";
    private static final String KEY_VOL_MIC = "vivo_ktv_volume_mic";
    private static final String KEY_VOL_MUSIC = "vivo_ktv_volume_music";
    private static final String TAG = "KaraokeMediaHelper";
    /**
     * Fetched once in the constructor; setters skip their write when it is null, but getters and
     * mode checks call it directly.
     */
    private AudioManager mAudioManager;
    private Context mContext;
    /**
     * Serializes setParameters writes made by setters of this instance; reads, openKTVDevice and
     * closeKTVDevice do not take it.
     */
    private final Object mParamLock = new Object();

    public KaraokeMediaHelper(Context context) {
        this.mContext = context;
        // "audio" is the value of Context.AUDIO_SERVICE.
        this.mAudioManager = (AudioManager) this.mContext.getSystemService("audio");
    }

    /**
     * Queries the HAL on every call rather than caching, so a mode change made elsewhere is seen
     * by the next setter.
     */
    private boolean enforceKTVMode() {
        if (isKTVMode()) {
            return true;
        }
        Log.d(TAG, "KTV Mode switch is not open!");
        return false;
    }

    /**
     * Returns 0 for a wrong model, a reply that is not exactly two tokens, or a key mismatch, so a
     * stored value of 0 cannot be told apart from a failed read.
     */
    private int getKTVParam(String paramKey) {
        // Only models whose Build.MODEL contains the marker string are queried; any other model
        // short-circuits to 0.
        if (Build.MODEL.trim().contains("vivo")) {
            // The audio HAL answers in the form "key=value"
            String result = this.mAudioManager.getParameters(paramKey);
            Log.v(TAG, "getKTVParam: " + result);
            // For "vivo_ktv_volume_mic=12" this yields the tokens "vivo_ktv_volume_mic" and "12",
            // and the method returns 12. StringTokenizer skips empty tokens, so
            // "vivo_ktv_volume_mic=" gives one token and an empty reply gives none; both return 0.
            // "a=b=c" gives three tokens and also returns 0.
            StringTokenizer st = new StringTokenizer(result, "=");
            if (st.countTokens() != 2) {
                Log.e(TAG, "isKTVMode: malformated string " + result);
            } else {
                // Guards against the HAL answering with a different key than the one asked for.
                if (!paramKey.equals(st.nextToken())) {
                    return 0;
                }

                // The value is trimmed before parsing, so "= 12 " still parses; a non-numeric
                // value makes parseInt throw NumberFormatException out of every getter.
                return Integer.parseInt(st.nextToken().trim());
            }
        }
        return 0;
    }

    /**
     * Like all getters below, passes the raw integer from the HAL through with no range check, and
     * 0 also stands for any failed read.
     */
    public int getCurrentMicState() {
        return getKTVParam(KEY_VOCAL_DTC);
    }

    public int getEchoVolParam() {
        return getKTVParam(KEY_VOL_ECHO);
    }

    public int getExtSpeakerParam() {
        return getKTVParam(KEY_EXT_SPKR);
    }

    public int getFbDlyParam() {
        return getKTVParam(KEY_FB_DLY);
    }

    public int getFbGainParam() {
        return getKTVParam(KEY_FB_GAIN);
    }

    public int getKTVNSModeParam() {
        return getKTVParam(KEY_KTV_NS_MODE);
    }

    public int getKTVWFDModeParam() {
        return getKTVParam(KEY_KTV_WFD_MODE);
    }

    public int getKeyCtrlParam() {
        return getKTVParam(KEY_KEY_CTRL);
    }

    public int getMicEQBind1Param() {
        return getKTVParam(KEY_MEQ_BAND_1);
    }

    public int getMicEQBind2Param() {
        return getKTVParam(KEY_MEQ_BAND_2);
    }

    public int getMicEQBind3Param() {
        return getKTVParam(KEY_MEQ_BAND_3);
    }

    public int getMicEQBind4Param() {
        return getKTVParam(KEY_MEQ_BAND_4);
    }

    public int getMicEQBind5Param() {
        return getKTVParam(KEY_MEQ_BAND_5);
    }

    public int getMicTypeParam() {
        return getKTVParam(KEY_MIC_TYPE);
    }

    public int getMicVolParam() {
        return getKTVParam(KEY_VOL_MIC);
    }

    public int getMusicVolParam() {
        return getKTVParam(KEY_VOL_MUSIC);
    }

    public int getPlayFeedbackParam() {
        return getKTVParam(KEY_PLAY_SRC);
    }

    public int getPreModeParam() {
        return getKTVParam(KEY_PRESET);
    }

    public int getRoomTypeParam() {
        return getKTVParam(KEY_ROOM_TYPE);
    }

    public int getVioceCancelParam() {
        return getKTVParam(KEY_VOCAL_CNCL);
    }

    public int getVoiceOutParam() {
        return getKTVParam(KEY_MIC_SRC);
    }

    /**
     * Reads the same key as getKTVWFDModeParam, so both return the same value.
     */
    public int getWFDModeParam() {
        return getKTVParam(KEY_KTV_WFD_MODE);
    }

    /**
     * Accepts a mode value of 0 or 1, so a device with the switch off still counts as supporting
     * karaoke; any other value, a key mismatch or a reply that does not split into two tokens
     * gives false.
     */
    public boolean isDeviceSupportKaraoke() {
        if (Build.MODEL.trim().contains("vivo")) {
            StringTokenizer st = new StringTokenizer(this.mAudioManager.getParameters(KEY_KTV_MODE), "=");
            if (st.countTokens() != 2) {
                return false;
            }
            if (st.nextToken().equals(KEY_KTV_MODE)) {
                // Unlike getKTVParam this does not trim, so a value with surrounding whitespace
                // makes parseInt throw NumberFormatException.
                int param = Integer.parseInt(st.nextToken());
                if (param == 1 || param == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when the mode key reads back exactly 1; a value of 0 or any other number gives
     * false.
     */
    public boolean isKTVMode() {
        if (Build.MODEL.trim().contains("vivo")) {
            String strKtvMode = this.mAudioManager.getParameters(KEY_KTV_MODE);
            Log.v(TAG, "isKTVMode: result = " + strKtvMode);
            StringTokenizer st = new StringTokenizer(strKtvMode, "=");
            if (st.countTokens() != 2) {
                Log.e(TAG, "isKTVMode: malformated string " + strKtvMode);
            } else if (st.nextToken().equals(KEY_KTV_MODE)) {
                return Integer.parseInt(st.nextToken()) == 1;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * True only when the vocal-cancel key reads back exactly 2; for example
     * "vivo_ktv_vocal_cancel=1" gives false.
     */
    public boolean isVoCalRemove() {
        if (Build.MODEL.trim().contains("vivo")) {
            String result = this.mAudioManager.getParameters(KEY_VOCAL_CNCL);
            Log.v(TAG, "isVocalRemove: " + result);
            StringTokenizer st = new StringTokenizer(result, "=");
            if (st.countTokens() != 2) {
                Log.e(TAG, "isKTVMode: malformated string " + result);
            } else if (st.nextToken().equals(KEY_VOCAL_CNCL)) {
                return 2 == Integer.parseInt(st.nextToken());
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Writes the mode key directly, without the mode check or mParamLock, so it works whatever the
     * current mode is.
     */
    public void closeKTVDevice() {
        this.mAudioManager.setParameters("vivo_ktv_mode=0");
    }

    /**
     * Must precede any setter: each setter reads the mode key back and drops its write unless the
     * HAL reports 1.
     */
    public void openKTVDevice() {
        this.mAudioManager.setParameters("vivo_ktv_mode=1");
    }

    /**
     * Each setter follows this pattern: check the mode, take the lock, then send "key=value"; for
     * example setEchoVolParam(5) sends "vivo_ktv_volume_echo=5". When the mode is off the write is
     * lost and only a debug log records it.
     */
    public void setEchoVolParam(int param) {
        if (enforceKTVMode()) {
            // The mode check runs outside the lock, so the mode can change between the check and
            // the write.
            synchronized (this.mParamLock) {
                if (this.mAudioManager != null) {
                    this.mAudioManager.setParameters(KEY_VOL_ECHO + "=" + param);
                }
            }
        }
    }

    public void setExtSpeakerParam(int param) {
        if (enforceKTVMode()) {
            synchronized (this.mParamLock) {
                if (this.mAudioManager != null) {
                    this.mAudioManager.setParameters(KEY_EXT_SPKR + "=" + param);
                }
            }
        }
    }

    public void setFbDlyParam(int param) {
        if (enforceKTVMode()) {
            synchronized (this.mParamLock) {
                if (this.mAudioManager != null) {
                    this.mAudioManager.setParameters(KEY_FB_DLY + "=" + param);
                }
            }
        }
    }

    public void setFbGainParam(int param) {
        if (enforceKTVMode()) {
            synchronized (this.mParamLock) {
                if (this.mAudioManager != null) {
                    this.mAudioManager.setParameters(KEY_FB_GAIN + "=" + param);
                }
            }
        }
    }

    /**
     * Writes the key that getKTVNSModeParam reads.
     */
    public void setKTVNSMode(int param) {
        if (enforceKTVMode()) {
            synchronized (this.mParamLock) {
                if (this.mAudioManager != null) {
                    this.mAudioManager.setParameters(KEY_KTV_NS_MODE + "=" + param);
                }
            }
        }
    }

    /**
     * Writes the key read by both getKTVWFDModeParam and getWFDModeParam.
     */
    public void setKTVWFDModeParam(int param) {
        if (enforceKTVMode()) {
            synchronized (this.mParamLock) {
                if (this.mAudioManager != null) {
                    this.mAudioManager.setParameters(KEY_KTV_WFD_MODE + "=" + param);
                }
            }
        }
    }

    public void setKeyCtrlParam(int param) {
        if (enforceKTVMode()) {
            synchronized (this.mParamLock) {
                if (this.mAudioManager != null) {
                    this.mAudioManager.setParameters(KEY_KEY_CTRL + "=" + param);
                }
            }
        }
    }

    /**
     * The five band setters differ only in the key they write; each band is stored separately and
     * read back by the matching getMicEQBindNParam.
     */
    public void setMicEQBind1Param(int param) {
        if (enforceKTVMode()) {
            synchronized (this.mParamLock) {
                if (this.mAudioManager != null) {
                    this.mAudioManager.setParameters(KEY_MEQ_BAND_1 + "=" + param);
                }
            }
        }
    }

    public void setMicEQBind2Param(int param) {
        if (enforceKTVMode()) {
            synchronized (this.mParamLock) {
                if (this.mAudioManager != null) {
                    this.mAudioManager.setParameters(KEY_MEQ_BAND_2 + "=" + param);
                }
            }
        }
    }

    public void setMicEQBind3Param(int param) {
        if (enforceKTVMode()) {
            synchronized (this.mParamLock) {
                if (this.mAudioManager != null) {
                    this.mAudioManager.setParameters(KEY_MEQ_BAND_3 + "=" + param);
                }
            }
        }
    }

    public void setMicEQBind4Param(int param) {
        if (enforceKTVMode()) {
            synchronized (this.mParamLock) {
                if (this.mAudioManager != null) {
                    this.mAudioManager.setParameters(KEY_MEQ_BAND_4 + "=" + param);
                }
            }
        }
    }

    public void setMicEQBind5Param(int param) {
        if (enforceKTVMode()) {
            synchronized (this.mParamLock) {
                if (this.mAudioManager != null) {
                    this.mAudioManager.setParameters(KEY_MEQ_BAND_5 + "=" + param);
                }
            }
        }
    }

    public void setMicTypeParam(int param) {
        if (enforceKTVMode()) {
            synchronized (this.mParamLock) {
                if (this.mAudioManager != null) {
                    this.mAudioManager.setParameters(KEY_MIC_TYPE + "=" + param);
                }
            }
        }
    }

    public void setMicVolParam(int param) {
        if (enforceKTVMode()) {
            synchronized (this.mParamLock) {
                if (this.mAudioManager != null) {
                    this.mAudioManager.setParameters(KEY_VOL_MIC + "=" + param);
                }
            }
        }
    }

    public void setMusicVolParam(int param) {
        if (enforceKTVMode()) {
            synchronized (this.mParamLock) {
                if (this.mAudioManager != null) {
                    this.mAudioManager.setParameters(KEY_VOL_MUSIC + "=" + param);
                }
            }
        }
    }

    /**
     * Writes the play-source key, which getPlayFeedbackParam reads back.
     */
    public void setPlayFeedbackParam(int param) {
        if (enforceKTVMode()) {
            synchronized (this.mParamLock) {
                if (this.mAudioManager != null) {
                    this.mAudioManager.setParameters(KEY_PLAY_SRC + "=" + param);
                }
            }
        }
    }

    public void setPreModeParam(int param) {
        if (enforceKTVMode()) {
            synchronized (this.mParamLock) {
                if (this.mAudioManager != null) {
                    this.mAudioManager.setParameters(KEY_PRESET + "=" + param);
                }
            }
        }
    }

    public void setRoomTypeParam(int param) {
        if (enforceKTVMode()) {
            synchronized (this.mParamLock) {
                if (this.mAudioManager != null) {
                    this.mAudioManager.setParameters(KEY_ROOM_TYPE + "=" + param);
                }
            }
        }
    }

    /**
     * isVoCalRemove reports true only when this key reads back as 2.
     */
    public void setVoiceCancelParam(int param) {
        if (enforceKTVMode()) {
            synchronized (this.mParamLock) {
                if (this.mAudioManager != null) {
                    this.mAudioManager.setParameters(KEY_VOCAL_CNCL + "=" + param);
                }
            }
        }
    }

    /**
     * Writes the record-source key, the same key getVoiceOutParam reads.
     */
    public void setVoiceOutParam(int param) {
        if (enforceKTVMode()) {
            synchronized (this.mParamLock) {
                if (this.mAudioManager != null) {
                    this.mAudioManager.setParameters(KEY_MIC_SRC + "=" + param);
                }
            }
        }
    }
}
