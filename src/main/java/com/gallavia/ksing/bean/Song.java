/*
 * Models one song entry as a set of public fields. It holds accompaniment and recording paths,
 * remote audio and video URLs, sharing flags, scores, slice bounds and a transfer status. The
 * entry moves between three forms: fromJson and toJson map it to a JSONObject with mostly renamed
 * keys, the Parcel constructor and writeToParcel copy it field by field in one fixed order, and
 * clone makes a shallow copy with a fresh identity. mSongStatus drives the instance status checks.
 * The static checks fetch the entries Channel lists for a bzid and ask only the first one the same
 * questions.
 */
package com.gallavia.ksing.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melnodex.common.util.DensityUtils;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Song implements Cloneable, Parcelable {

    /**
     * Rebuilds an entry from a Parcel by reading each value in exactly the order writeToParcel
     * writes it. A field added, removed or moved on one side must change at the same spot on the
     * other, or every later read gets the wrong bytes. Field initializers run before this body, so
     * the four fields that are not parceled come back with defaults: mWeiBo stays null,
     * recommend_face is a new empty object, and mAction and mSongStatus are Refresh and Default.
     */
    protected Song(Parcel in) {
        recordPath = in.readString();
        recordDuration = in.readLong();
        recordate = in.readLong();
        // Booleans travel as one byte each, and any non-zero byte reads back as true.
        isUpload = in.readByte() != 0;
        recordSize = in.readLong();
        bzid = in.readLong();
        banzouPath = in.readString();
        banzouURL = in.readString();
        bzDuration = in.readLong();
        bzSize = in.readLong();
        isDownBz = in.readByte() != 0;
        audioFileURL = in.readString();
        videoFileURL = in.readString();
        isAddedVideo = in.readByte() != 0;
        uid = in.readString();
        baseURL = in.readString();
        name = in.readString();
        singer = in.readString();
        hasOrigin = in.readByte() != 0;
        originUrl = in.readString();
        originPath = in.readString();
        originSize = in.readLong();
        isDownOrigin = in.readByte() != 0;
        lastEditTime = in.readLong();
        tid = in.readString();
        hash = in.readString();
        size = in.readString();
        path = in.readString();
        fullpath = in.readString();
        type = in.readString();
        lyricxUrl = in.readString();
        isDownLyric = in.readByte() != 0;
        lyric = in.readString();
        lyricxSize = in.readLong();
        lyricxPath = in.readString();
        hasLyricx = in.readByte() != 0;
        singer_pic = in.readString();
        is_invite = in.readByte() != 0;
        fcid = in.readString();
        media = in.readString();
        is_delete = in.readByte() != 0;
        r_uid = in.readString();
        r_bzid = in.readString();
        r_content = in.readString();
        is_hechang = in.readByte() != 0;
        is_upload = in.readByte() != 0;
        thumbPath = in.readString();
        uploadEigenFile = in.readString();
        uploadScoreFile = in.readString();
        needWeibo = in.readByte() != 0;
        needSinaWeibo = in.readByte() != 0;
        needTencentWeibo = in.readByte() != 0;
        needTencentQQ = in.readByte() != 0;
        needWeixin = in.readByte() != 0;
        needWeixinFriends = in.readByte() != 0;
        needQQClient = in.readByte() != 0;
        canUpload = in.readByte() != 0;
        delayTime = in.readLong();
        hasException = in.readByte() != 0;
        mSliceSize = in.readInt();
        mLrctype = in.readInt();
        isLocal = in.readByte() != 0;
        mDuration = in.readString();
        uuid = in.readString();
        makeTime = in.readLong();
        uploadedTime = in.readLong();
        isTip = in.readByte() != 0;
        isVideo = in.readByte() != 0;
        userId = in.readString();
        isUseFace = in.readString();
        cut_start_time = in.readLong();
        cut_end_time = in.readLong();
        startLine = in.readInt();
        endLine = in.readInt();
        custom = in.readInt();
        mCrypt = in.readInt();
        mSaveSize = in.readLong();
        hasPitch = in.readByte() != 0;
        pitchPath = in.readString();
        pitchContent = in.readString();
        score = in.readFloat();
        grade = in.readString();
        sentenceScore = in.readString();
        heChangScore = in.readFloat();
        totalScore = in.readFloat();
        is_private = in.readInt();
        longitude = in.readString();
        latitude = in.readString();
        province = in.readString();
        duration = in.readLong();
        mEffectId = in.readInt();
        mRecordType = in.readInt();
        firstFrameImagePath = in.readString();
        eigenUrl = in.readString();
        jietu_position = in.readInt();
        lyricContent = in.readString();
    }

    /**
     * Lets Android rebuild Song objects and arrays from a Parcel; createFromParcel delegates to
     * the Parcel constructor.
     */
    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    /**
     * Returns the entry itself, typed as Object.
     */
    public Object getObj() {
        return this;
    }

    private static final long serialVersionUID = 0;

    public static final String TAG = "Song";
    public boolean isUpload = false;//上传标志
    public int is_private;
    /**
     * Default recording target, built by appending /recording.mp4 to the directory DensityUtils
     * reports. The Parcel constructor overwrites it with the parceled value, and JSON never stores
     * it.
     */
    public String recordPath = DensityUtils.getDirPath() + "/recording.mp4";
    public long recordDuration = -1;
    public long recordate = -1;
    public long recordSize = -1;
    public long bzid = -1; // 伴奏id
    public String banzouPath = null; // 伴奏本地路径
    public String banzouURL = null; // 伴奏地址
    public long bzDuration = -1;
    public long bzSize;
    public boolean isDownBz = false; // 伴奏是否下载过
    public String audioFileURL = null; // 播放地址
    public String videoFileURL = null; // 播放地址
    public boolean isAddedVideo = false;
    public String uid = null;
    public String baseURL = null;
    public String name = null;
    public String singer = null;
    /**
     * sentenceScore and heChangScore travel only through the Parcel. score, totalScore and grade
     * are also saved to JSON.
     */
    public String sentenceScore;
    public float score;
    public float totalScore;
    public String grade;
    public float heChangScore;
    public boolean hasOrigin = false;
    public String originUrl = "";
    public String originPath = "";
    public long originSize;
    public boolean isDownOrigin;
    /**
     * Stays -1 until set, and fromJson also falls back to -1 when lastedittime is absent.
     */
    public long lastEditTime = -1;
    /**
     * Starts empty rather than null, and fromJson keeps that empty default when the key is
     * missing. toJson replaces it with mWeiBo.tid whenever mWeiBo is set.
     */
    public String tid = "";
    public String hash = null;
    public String size = null;
    /**
     * Location fields and duration travel only through the Parcel and are not written by toJson.
     */
    public String longitude;
    public String latitude;
    public String province;
    public long duration;

    public String path = null;
    public String fullpath = null;
    public String type = null;

    public String lyricxUrl = "";
    public boolean isDownLyric = false;
    public String lyric;
    public long lyricxSize;
    public String lyricxPath = null;
    public boolean hasLyricx = false;

    public String singer_pic = null; // 作者头像
    public boolean is_invite = false; // 是否邀请人
    public String fcid = null; // 邀请id
    public String media = null; // 媒体类型：a/v/b/vmv
    public boolean is_delete = false; // 是否被删除

    public String r_uid = null;
    public String r_bzid = null;
    public String r_content = null;

    public boolean is_hechang = false;
    public boolean is_upload = false;

    public String thumbPath = null;
    public String uploadEigenFile = null;
    public String uploadScoreFile = null;

    /**
     * Neither parceled nor written to JSON as a whole; toJson copies only its tid into the tid
     * field.
     */
    public WeiBo mWeiBo = null;

    public boolean needWeibo = false;
    public boolean needSinaWeibo = false;
    public boolean needTencentWeibo = false;
    public boolean needTencentQQ = false;
    public boolean needWeixin = false;// 微信朋友圈
    public boolean needWeixinFriends = false;// 微信好友
    public boolean needQQClient = false;// QQ好友
    public boolean canUpload = false;
    public long delayTime = 0l;

    public boolean hasException;

    public String eigenUrl;

    /*
     * 切片：cut_start_time/cut_end_time 有一个为非 0 即视为切片（见 isSlice / isNotSlice）
     */
    public int mSliceSize = 0;
    /**
     * Defaults to 1, which is also the fallback fromJson uses for a missing lrctype key; copySong
     * carries it over.
     */
    public int mLrctype = 1;
    public boolean isLocal = false;
    public String mDuration = "0";
    /**
     * Each new Song gets a random UUID. clone replaces it with another one and sets hash to the
     * same string, while fromJson and the Parcel constructor overwrite it with the stored value.
     */
    public String uuid = UUID.randomUUID().toString();
    /**
     * A value of 0 means unknown, and getMakeTime then derives the value from the accompaniment
     * file.
     */
    public long makeTime = 0l;
    public long uploadedTime = 0l;
    public boolean isTip = true;
    public boolean isVideo = false;
    public String userId = null;
    /**
     * A fresh empty object on each construction. It is neither parceled nor written to JSON, and
     * clone shares the same instance between source and copy.
     */
    public ChangeFaceList.Content.Result.Face.Zip recommend_face = new ChangeFaceList.Content.Result.Face.Zip();
    public String isUseFace = "";
    public long cut_start_time;
    public long cut_end_time;

    /**
     * startLine, endLine and custom default to -1 and travel only through the Parcel, not through
     * JSON.
     */
    public int startLine = -1;
    public int endLine = -1;
    public int custom = -1;

    /**
     * Only the value 1 counts as encoded in isEncode; JSON stores the value under crypt.
     */
    public int mCrypt = 0;
    public long mSaveSize = 0l;
    public boolean hasPitch = false;
    /**
     * pitchPath is saved to JSON, while pitchContent travels only through the Parcel.
     */
    public String pitchPath;
    public String pitchContent;

    public int jietu_position;
    public String lyricContent;

    /**
     * Asks Channel for the download entries of this bzid and reports whether the first one is
     * Loading. A null or empty list counts as not loading, and entries after the first are never
     * checked.
     */
    public static boolean isDownLoading(String bzid) {
        List<Song> downloadSongs = Channel.getDownloadSongs(bzid);
        if (downloadSongs == null || downloadSongs.size() == 0) {
            return false;
        }
        return downloadSongs.get(0).isLoading();
    }

    /**
     * Same first-entry check as isDownLoading, but against the upload list from Channel.
     */
    public static boolean isUpLoading(String bzid) {
        List<Song> uploadSongs = Channel.getUploadSongs(bzid);
        if (uploadSongs == null || uploadSongs.size() == 0) {
            return false;
        }
        return uploadSongs.get(0).isLoading();
    }

    /**
     * True only when the first download entry for the bzid is Paused; no entries gives false.
     */
    public static boolean isDownloadPaused(String bzid) {
        List<Song> downloadSongs = Channel.getDownloadSongs(bzid);
        if (downloadSongs == null || downloadSongs.size() == 0) {
            return false;
        }
        return downloadSongs.get(0).isPaused();
    }

    /**
     * True only when the first upload entry for the bzid is Paused; a null or empty upload list
     * gives false.
     */
    public static boolean isUploadPaused(String bzid) {
        List<Song> uploadSongs = Channel.getUploadSongs(bzid);
        if (uploadSongs == null || uploadSongs.size() == 0) {
            return false;
        }
        return uploadSongs.get(0).isPaused();
    }

    /**
     * True when the first download entry for the bzid has reached Downloaded; a missing or empty
     * list gives false.
     */
    public static boolean isDownloaded(String bzid) {
        List<Song> downloadSongs = Channel.getDownloadSongs(bzid);
        if (downloadSongs == null || downloadSongs.size() == 0) {
            return false;
        }
        return downloadSongs.get(0).isDownloaded();
    }

    /**
     * Reads the download list from Channel.
     */
    public static boolean isDownloadError(String bzid) {
        // Reports whether the first entry is in DownloadError. A null or empty list gives false
        // rather than an error.
        List<Song> downloadSongs = Channel.getDownloadSongs(bzid);
        if (downloadSongs == null || downloadSongs.size() == 0) {
            return false;
        }
        return downloadSongs.get(0).isDownloadError();
    }

    /**
     * True when the first upload entry for the bzid has reached Uploaded; with no entries the
     * answer is false.
     */
    public static boolean isUploaded(String bzid) {
        List<Song> uploadSongs = Channel.getUploadSongs(bzid);
        if (uploadSongs == null || uploadSongs.size() == 0) {
            return false;
        }
        return uploadSongs.get(0).isUploaded();
    }

    // 本地录音，有uid，没有bzid
    public static final String LOCAL_BZID = "-1";
    /**
     * Separator that joins a user id and a UUID into a local song key; getLocalSongUID splits on
     * its first occurrence.
     */
    public static final String LOCAL_UUID_MID = "-*-";

    /**
     * Builds a local song key by plain concatenation: uid "42" and uuid "abc" give "42-*-abc".
     * Neither part is checked, so a null part becomes the text null.
     */
    public static String makeLocalSongUID(String uid, String uuid) {
        return uid + LOCAL_UUID_MID + uuid;
    }

    /**
     * Returns the text before the first separator, so "42-*-abc" gives "42". A null or empty
     * input, a key without the separator, or one that starts with it (index 0) gives null.
     */
    public static String getLocalSongUID(String bzid) {
        if (!TextUtils.isEmpty(bzid)) {
            int index = bzid.indexOf(Song.LOCAL_UUID_MID);
            if (index > 0) {
                return bzid.substring(0, index);
            }
        }

        return null;
    }

    /**
     * Sets only the accompaniment path and base URL; every other field keeps its initializer
     * value.
     */
    public Song(String banzouPath, String baseURL) {
        this.banzouPath = banzouPath;
        this.baseURL = baseURL;
    }

    public Song() {
    }

    /**
     * Casts the argument to Song and matches when both uids are equal, or when this entry's uid
     * equals LOCAL_BZID ("-1"), in which case any other song matches. A non-Song argument throws
     * ClassCastException. The argument's uid must not be null, since equals is called on it first.
     */
    public boolean match(Object o) {
        Song song = (Song) o;
        return song.uid.equals(uid) || uid.equals(LOCAL_BZID);
    }

    /**
     * Ignores this instance and returns a new Song built from obj, so it can be called on any Song
     * and its result needs a cast. optString turns a missing key into an empty string, so string
     * fields that were null when saved come back as "" rather than null. Renamed keys written by
     * toJson are read back under the same names, for example banzouPath from fileurl and
     * lyricxPath from lrcpath.
     */
    public Object fromJson(JSONObject obj) {
        Song b = new Song(null, null);
        b.uid = obj.optString("uid");
        b.path = obj.optString("path");
        b.banzouPath = obj.optString("fileurl");
        b.audioFileURL = obj.optString("audioFileURL");
        b.videoFileURL = obj.optString("videoFileURL");
        b.baseURL = obj.optString("baseurl");
        b.hash = obj.optString("hash");
        b.size = obj.optString("size");
        // The singer is URL-decoded on read; toJson encodes it, so a stored value loads as saved.
        b.singer = URLDecoder.decode(obj.optString("singer"));
        b.type = obj.optString("type");
        b.name = obj.optString("name");
        b.singer_pic = obj.optString("singerpic");
        b.lyricxPath = obj.optString("lrcpath");

        // A missing status key yields 0 and so Default. toJson never writes status, so a round
        // trip through these two methods always resets the status to Default.
        b.mSongStatus = SongStatus.getStatus(obj.optInt("status"));
        b.fullpath = obj.optString("fullpath");
        b.uuid = obj.optString("uuid");
        // Read as a long. A missing key gives -1, which toJson leaves out.
        b.bzid = obj.optLong("bzid", -1);
        b.fcid = obj.optString("fcid");
        b.is_private = obj.optInt("is_private");
        b.isVideo = obj.optBoolean("isVideo");
        b.isAddedVideo = obj.optBoolean("isAddedVideo");
        b.is_invite = obj.optBoolean("is_invite");

        b.needWeibo = obj.optBoolean("needweibo");
        b.needSinaWeibo = obj.optBoolean("needsinaweibo");
        b.needTencentWeibo = obj.optBoolean("needtencentweibo");
        b.needTencentQQ = obj.optBoolean("needtencentqq");
        // opt returns null for a missing key, so thumbPath keeps its null default instead of
        // becoming an empty string.
        if (obj.opt("upload_cover_img") != null) {
            b.thumbPath = obj.optString("upload_cover_img");
        }
        b.is_hechang = obj.optBoolean("is_hechang", false);
        b.delayTime = obj.optLong("delaytime", 0);

        b.r_content = obj.optString("content");

        b.needWeixin = obj.optBoolean("needweixin", false);
        b.needWeixinFriends = obj.optBoolean("needweixinfriends", false);
        b.needQQClient = obj.optBoolean("needqqclient", false);
        b.mLrctype = obj.optInt("lrctype", 1);

        b.media = obj.optString("media");
        b.makeTime = obj.optLong("maketime", 0);
        // Passing the current tid as the fallback keeps the empty default when the key is absent.
        b.tid = obj.optString("tid", b.tid);
        b.isTip = obj.optBoolean("is_tip", true);
        b.userId = obj.optString("userid");

        b.uploadEigenFile = obj.optString("local_eigen");
        b.uploadScoreFile = obj.optString("local_score");
        b.jietu_position = obj.optInt("jietu_position");
        b.isUseFace = obj.optString("isUseFace");

        b.cut_start_time = obj.optLong("cut_start_time", 0L);
        b.cut_end_time = obj.optLong("cut_end_time", 0L);

        b.mCrypt = obj.optInt("crypt", 0);
        b.mSaveSize = obj.optLong("save_size", 0l);
        b.hasPitch = obj.optBoolean("hasPitch", false);
        b.pitchPath = obj.optString("pitchPath");

        // Scores are stored as JSON numbers and narrowed back to float; absent keys give 0.
        b.score = (float) obj.optDouble("score", 0);
        b.totalScore = (float) obj.optDouble("totalScore", 0);
        b.grade = obj.optString("grade");
        b.hasOrigin = obj.optBoolean("hassong", false);
        b.originUrl = obj.optString("songpath");
        b.originPath = obj.optString("songlocalpath");
        b.lastEditTime = obj.optLong("lastedittime", -1l);

        return b;
    }

    /**
     * Writes most fields under the keys fromJson reads. status, recordPath and the Parcel-only
     * fields are not written. The string fields near the top are put only when non-null; the later
     * puts run unconditionally, and org.json removes a key whose value is null, so a null userId
     * leaves no userid key. A JSONException is printed and the partly filled object is still
     * returned.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            if (uid != null) {
                obj.put("uid", uid);
            }
            if (path != null) {
                obj.put("path", path);
            }
            if (fullpath != null) {
                obj.put("fullpath", fullpath);
            }
            if (banzouPath != null) {
                obj.put("fileurl", banzouPath);
            }
            if (audioFileURL != null) {
                obj.put("audioFileURL", audioFileURL);
            }
            if (videoFileURL != null) {
                obj.put("videoFileURL", videoFileURL);
            }
            if (baseURL != null) {
                obj.put("baseurl", baseURL);
            }
            if (hash != null) {
                obj.put("hash", hash);
            }
            if (size != null) {
                obj.put("size", size);
            }
            if (singer != null) {
                // The one-argument URLEncoder.encode uses the platform default charset, the same
                // one the one-argument decode in fromJson uses.
                obj.put("singer", URLEncoder.encode(singer));
            }
            if (type != null) {
                obj.put("type", type);
            }
            if (name != null) {
                obj.put("name", name);
            }
            if (singer_pic != null) {
                obj.put("singerpic", singer_pic);
            }
            if (lyricxPath != null) {
                obj.put("lrcpath", lyricxPath);
            }

            if (fullpath != null) {
                obj.put("fullpath", fullpath);
            }

            if (uuid != null) {
                obj.put("uuid", uuid);
            }

            if (bzid != -1) {
                obj.put("bzid", bzid);
            }
            if (fcid != null) {
                obj.put("fcid", fcid);
            }
            // From here on, primitives are written even when they hold their defaults, so a reload
            // sees an explicit false, 0 or -1.
            obj.put("is_private", is_private);
            obj.put("isVideo", isVideo);
            obj.put("isAddedVideo", isAddedVideo);
            obj.put("is_invite", is_invite);

            obj.put("needweibo", needWeibo);
            obj.put("needsinaweibo", needSinaWeibo);
            obj.put("needtencentweibo", needTencentWeibo);
            obj.put("needtencentqq", needTencentQQ);
            if (thumbPath != null) {
                obj.put("upload_cover_img", thumbPath);
            }
            obj.put("is_hechang", is_hechang);
            obj.put("delaytime", delayTime);
            obj.put("content", r_content);

            obj.put("needweixin", needWeixin);
            obj.put("needweixinfriends", needWeixinFriends);
            obj.put("needqqclient", needQQClient);
            obj.put("lrctype", mLrctype);

            // When a WeiBo is attached, its tid overwrites this entry's tid field before the put.
            // The change stays on the object after toJson returns.
            if (mWeiBo != null) {
                tid = mWeiBo.tid;
            }
            obj.put("tid", tid);

            if (media != null) {
                obj.put("media", media);
            }
            obj.put("maketime", makeTime);
            obj.put("is_tip", isTip);
            obj.put("userid", userId);

            obj.put("local_eigen", uploadEigenFile);
            obj.put("local_score", uploadScoreFile);
            obj.put("jietu_position", jietu_position);

            obj.put("isUseFace", isUseFace);
            obj.put("cut_start_time", cut_start_time);
            obj.put("cut_end_time", cut_end_time);

            obj.put("crypt", mCrypt);
            obj.put("save_size", mSaveSize);
            obj.put("hasPitch", hasPitch);
            obj.put("pitchPath", pitchPath);

            obj.put("score", score);
            obj.put("totalScore", totalScore);
            obj.put("grade", grade);
            obj.put("hassong", hasOrigin);
            obj.put("songpath", originUrl);
            obj.put("songlocalpath", originPath);
            obj.put("lastedittime", lastEditTime);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Kind of operation attached to an entry through mAction. It defaults to Refresh and is stored
     * in neither JSON nor the Parcel.
     */
    public enum SongActionType {
        Refresh, // 刷新
        Download, // 下载操作
        Upload, // 上传操作
    }

    /**
     * State of an entry. Each constant carries an int code that equals its position in mStatus,
     * which is what lets getStatus turn a stored code back into a constant.
     */
    public enum SongStatus {
        Default(0),// 默认
        Loading(1),// 加载中
        Downloaded(2),// 下载完成
        Uploaded(3),// 上传完成
        Paused(4),// 暂停
        Mixed(5), // 混音
        DownloadError(6),
        ;

        private int mType = 0;

        SongStatus(int t) {
            mType = t;
        }

        public int intValue() {
            return mType;
        }

        /**
         * Lookup table indexed by the int code, so entry n must be the constant whose code is n;
         * for example, index 4 is Paused with code 4. If codes and table order drifted apart,
         * stored statuses would load as a different state.
         */
        public static SongStatus[] mStatus = new SongStatus[]{
                Default,// 默认
                Loading, // 加载中
                Downloaded, // 下载完成
                Uploaded,// 上传完成
                Paused,// 暂停
                Mixed, // 混音
                DownloadError
        };

        /**
         * Maps a stored int back to a constant by array index, so 2 gives Downloaded. Values below
         * 0 or above 6 throw ArrayIndexOutOfBoundsException.
         */
        public static SongStatus getStatus(int n) {
            return mStatus[n];
        }

    }

    public boolean isDefault() {
        return mSongStatus == SongStatus.Default;
    }

    public boolean isLoading() {
        return mSongStatus == SongStatus.Loading;
    }

    public boolean isDownloaded() {
        return mSongStatus == SongStatus.Downloaded;
    }

    public boolean isDownloadError() {
        return mSongStatus == SongStatus.DownloadError;
    }

    public boolean isSlice() {
        return !isNotSlice();
    }

    public boolean isEncode() {
        return mCrypt == 1;
    }

    /**
     * Only exact zero on both bounds counts as not sliced, so negative bounds also make isSlice
     * true.
     */
    public boolean isNotSlice() {
        return cut_start_time == 0 && cut_end_time == 0;
    }

    public boolean isUploaded() {
        return mSongStatus == SongStatus.Uploaded;
    }

    public boolean isPaused() {
        return mSongStatus == SongStatus.Paused;
    }

    /**
     * True only when both is_invite and is_hechang are false.
     */
    public boolean isSingle() {
        return !is_invite && !is_hechang;
    }

    public SongActionType mAction = SongActionType.Refresh;
    /**
     * Starts at Default. fromJson sets it from the status key, the Parcel does not carry it, and
     * initStatus resets it.
     */
    public SongStatus mSongStatus = SongStatus.Default;

    public void initStatus() {
        mSongStatus = SongStatus.Default;
    }

    /**
     * Returns a new entry that carries only bzid, fcid and mLrctype from the source. Every other
     * field, including uuid, gets its fresh default, unlike clone, which copies all fields.
     */
    public static Song copySong(Song song) {
        Song scoreSong = new Song();
        scoreSong.bzid = song.bzid;
        scoreSong.fcid = song.fcid;
        scoreSong.mLrctype = song.mLrctype;
        return scoreSong;
    }

    /**
     * Returns the cached makeTime when positive. Otherwise it derives the value from the
     * last-modified time of the file at banzouPath, converting milliseconds to seconds with
     * integer division (5500 ms gives 5). File.lastModified returns 0 for a missing file, so
     * makeTime stays 0 and the lookup repeats on the next call. A null banzouPath makes the File
     * constructor throw NullPointerException.
     */
    public long getMakeTime() {
        if (makeTime > 0) {
            return makeTime;
        }

        File file = new File(banzouPath);
        makeTime = file.lastModified() / 1000;
        return makeTime;
    }

    /**
     * Compares media case-insensitively: a, v, b and vmv map to their types, and null, empty or
     * any other text falls back to Audio.
     */
    public WeiBo.MediaType getMediaType() {
        if (TextUtils.isEmpty(media) || media.equalsIgnoreCase("a")) {
            return WeiBo.MediaType.Audio;
        } else if (media.equalsIgnoreCase("v")) {
            return WeiBo.MediaType.Video;
        } else if (media.equalsIgnoreCase("b")) {
            return WeiBo.MediaType.Both;
        } else if (media.equalsIgnoreCase("vmv")) {
            return WeiBo.MediaType.VideoHeMissVideo;
        }

        return WeiBo.MediaType.Audio;
    }

    /**
     * Writes the lowercase code that getMediaType reads back, so each of the four handled types
     * survives a set-then-get. Any other constant leaves media unchanged.
     */
    public void setMediaType(WeiBo.MediaType type) {
        switch (type) {
            case Audio:
                media = "a";
                break;
            case Video:
                media = "v";
                break;
            case Both:
                media = "b";
                break;
            case VideoHeMissVideo:
                media = "vmv";
                break;
            default:
                break;
        }
    }

    /**
     * Object.clone copies every field shallowly, so the copy shares mWeiBo and recommend_face with
     * the source. The copy then gets a new random uuid, with hash set to that same uuid, so the
     * two entries no longer share an identity.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        Song song = (Song) super.clone();
        song.uuid = UUID.randomUUID().toString();
        song.hash = song.uuid;
        return song;
    }

    /**
     * Debug text listing most fields. Some labels differ from field names: hasOrigin prints as
     * hasSong, originPath as localSong and originUrl as SongPath. mWeiBo and recommend_face appear
     * through their own toString.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Song{");
        sb.append("is_private='").append(is_private).append('\'');
        sb.append(",recordPath='").append(recordPath).append('\'');
        sb.append(", lastEdit='").append(lastEditTime).append('\'');
        sb.append(", banzouPath='").append(banzouPath).append('\'');
        sb.append(", audioFileURL='").append(audioFileURL).append('\'');
        sb.append(", videoFileURL='").append(videoFileURL).append('\'');
        sb.append(", isAddedVideo='").append(isAddedVideo).append('\'');
        sb.append(", baseURL='").append(baseURL).append('\'');
        sb.append(", uid='").append(uid).append('\'');
        sb.append(", tid='").append(tid).append('\'');
        sb.append(", hash='").append(hash).append('\'');
        sb.append(", hasSong='").append(hasOrigin).append('\'');
        sb.append(", localSong='").append(originPath).append('\'');
        sb.append(", SongPath='").append(originUrl).append('\'');
        sb.append(", singer='").append(singer).append('\'');
        sb.append(", size='").append(size).append('\'');
        sb.append(", path='").append(path).append('\'');
        sb.append(", fullpath='").append(fullpath).append('\'');
        sb.append(", type='").append(type).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", hasLyricx=").append(hasLyricx);
        sb.append(", singer_pic='").append(singer_pic).append('\'');
        sb.append(", lyricxPath='").append(lyricxPath).append('\'');
        sb.append(", is_invite=").append(is_invite);
        sb.append(", bzid='").append(bzid).append('\'');
        sb.append(", fcid='").append(fcid).append('\'');
        sb.append(", media='").append(media).append('\'');
        sb.append(", is_delete=").append(is_delete);
        sb.append(", r_uid='").append(r_uid).append('\'');
        sb.append(", r_bzid='").append(r_bzid).append('\'');
        sb.append(", r_content='").append(r_content).append('\'');
        sb.append(", is_hechang=").append(is_hechang);
        sb.append(", is_upload=").append(is_upload);
        sb.append(", thumbPath='").append(thumbPath).append('\'');
        sb.append(", uploadEigenFile='").append(uploadEigenFile).append('\'');
        sb.append(", uploadScoreFile='").append(uploadScoreFile).append('\'');
        sb.append(", mWeiBo=").append(mWeiBo);
        sb.append(", needWeibo=").append(needWeibo);
        sb.append(", needSinaWeibo=").append(needSinaWeibo);
        sb.append(", needTencentWeibo=").append(needTencentWeibo);
        sb.append(", needTencentQQ=").append(needTencentQQ);
        sb.append(", needWeixin=").append(needWeixin);
        sb.append(", needWeixinFriends=").append(needWeixinFriends);
        sb.append(", needQQClient=").append(needQQClient);
        sb.append(", canUpload=").append(canUpload);
        sb.append(", delayTime=").append(delayTime);
        sb.append(", hasException=").append(hasException);
        sb.append(", mSliceSize=").append(mSliceSize);
        sb.append(", mLrctype=").append(mLrctype);
        sb.append(", isLocal=").append(isLocal);
        sb.append(", mDuration='").append(mDuration).append('\'');
        sb.append(", uuid='").append(uuid).append('\'');
        sb.append(", lyricxUrl='").append(lyricxUrl).append('\'');
        sb.append(", makeTime=").append(makeTime);
        sb.append(", uploadedTime=").append(uploadedTime);
        sb.append(", isTip=").append(isTip);
        sb.append(", isVideo=").append(isVideo);
        sb.append(", userId='").append(userId).append('\'');
        sb.append(", recommend_face=").append(recommend_face);
        sb.append(", isUseFace='").append(isUseFace).append('\'');
        sb.append(", cut_start_time=").append(cut_start_time);
        sb.append(", cut_end_time=").append(cut_end_time);
        sb.append(", startLine=").append(startLine);
        sb.append(", endLine=").append(endLine);
        sb.append(", custom=").append(custom);
        sb.append(", mCrypt=").append(mCrypt);
        sb.append(", mSaveSize=").append(mSaveSize);
        sb.append(", hasPitch=").append(hasPitch);
        sb.append(", pitchPath='").append(pitchPath).append('\'');
        sb.append(", score=").append(score);
        sb.append(", grade='").append(grade).append('\'');
        sb.append(", sentenceScore='").append(sentenceScore).append('\'');
        sb.append(", heChangScore=").append(heChangScore);
        sb.append(", totalScore=").append(totalScore);
        sb.append(", mAction=").append(mAction);
        sb.append(", mSongStatus=").append(mSongStatus);
        sb.append(", eigenUrl='").append(eigenUrl).append('\'');
        sb.append(", jietu_position=").append(jietu_position);
        sb.append(", latitude=").append(latitude);
        sb.append(", longitude=").append(longitude);
        sb.append(", province=").append(province);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Returns 0 because no file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the exact order the Parcel constructor reads them. Strings may be null, and
     * booleans become a 0 or 1 byte. mWeiBo, recommend_face, mAction and mSongStatus are skipped,
     * so a parceled entry arrives with their defaults.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(recordPath);
        dest.writeLong(recordDuration);
        dest.writeLong(recordate);
        dest.writeByte((byte) (isUpload ? 1 : 0));
        dest.writeLong(recordSize);
        dest.writeLong(bzid);
        dest.writeString(banzouPath);
        dest.writeString(banzouURL);
        dest.writeLong(bzDuration);
        dest.writeLong(bzSize);
        dest.writeByte((byte) (isDownBz ? 1 : 0));
        dest.writeString(audioFileURL);
        dest.writeString(videoFileURL);
        dest.writeByte((byte) (isAddedVideo ? 1 : 0));
        dest.writeString(uid);
        dest.writeString(baseURL);
        dest.writeString(name);
        dest.writeString(singer);
        dest.writeByte((byte) (hasOrigin ? 1 : 0));
        dest.writeString(originUrl);
        dest.writeString(originPath);
        dest.writeLong(originSize);
        dest.writeByte((byte) (isDownOrigin ? 1 : 0));
        dest.writeLong(lastEditTime);
        dest.writeString(tid);
        dest.writeString(hash);
        dest.writeString(size);
        dest.writeString(path);
        dest.writeString(fullpath);
        dest.writeString(type);
        dest.writeString(lyricxUrl);
        dest.writeByte((byte) (isDownLyric ? 1 : 0));
        dest.writeString(lyric);
        dest.writeLong(lyricxSize);
        dest.writeString(lyricxPath);
        dest.writeByte((byte) (hasLyricx ? 1 : 0));
        dest.writeString(singer_pic);
        dest.writeByte((byte) (is_invite ? 1 : 0));
        dest.writeString(fcid);
        dest.writeString(media);
        dest.writeByte((byte) (is_delete ? 1 : 0));
        dest.writeString(r_uid);
        dest.writeString(r_bzid);
        dest.writeString(r_content);
        dest.writeByte((byte) (is_hechang ? 1 : 0));
        dest.writeByte((byte) (is_upload ? 1 : 0));
        dest.writeString(thumbPath);
        dest.writeString(uploadEigenFile);
        dest.writeString(uploadScoreFile);
        dest.writeByte((byte) (needWeibo ? 1 : 0));
        dest.writeByte((byte) (needSinaWeibo ? 1 : 0));
        dest.writeByte((byte) (needTencentWeibo ? 1 : 0));
        dest.writeByte((byte) (needTencentQQ ? 1 : 0));
        dest.writeByte((byte) (needWeixin ? 1 : 0));
        dest.writeByte((byte) (needWeixinFriends ? 1 : 0));
        dest.writeByte((byte) (needQQClient ? 1 : 0));
        dest.writeByte((byte) (canUpload ? 1 : 0));
        dest.writeLong(delayTime);
        dest.writeByte((byte) (hasException ? 1 : 0));
        dest.writeInt(mSliceSize);
        dest.writeInt(mLrctype);
        dest.writeByte((byte) (isLocal ? 1 : 0));
        dest.writeString(mDuration);
        dest.writeString(uuid);
        dest.writeLong(makeTime);
        dest.writeLong(uploadedTime);
        dest.writeByte((byte) (isTip ? 1 : 0));
        dest.writeByte((byte) (isVideo ? 1 : 0));
        dest.writeString(userId);
        dest.writeString(isUseFace);
        dest.writeLong(cut_start_time);
        dest.writeLong(cut_end_time);
        dest.writeInt(startLine);
        dest.writeInt(endLine);
        dest.writeInt(custom);
        dest.writeInt(mCrypt);
        dest.writeLong(mSaveSize);
        dest.writeByte((byte) (hasPitch ? 1 : 0));
        dest.writeString(pitchPath);
        dest.writeString(pitchContent);
        dest.writeFloat(score);
        dest.writeString(grade);
        dest.writeString(sentenceScore);
        dest.writeFloat(heChangScore);
        dest.writeFloat(totalScore);
        dest.writeInt(is_private);
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeString(province);
        dest.writeLong(duration);
        // These three fields are declared at the end of the class but are written here, in the
        // same slot where the constructor reads them.
        dest.writeInt(mEffectId);
        dest.writeInt(mRecordType);
        dest.writeString(firstFrameImagePath);
        dest.writeString(eigenUrl);
        dest.writeInt(jietu_position);
        dest.writeString(lyricContent);
    }

    /**
     * mEffectId, mRecordType and firstFrameImagePath travel only through the Parcel, not through
     * JSON; the two ints default to 0.
     */
    public int mEffectId;
    public int mRecordType;
    public String firstFrameImagePath;//用于歌曲详情或是首次打开作品时的展示封面图
}
