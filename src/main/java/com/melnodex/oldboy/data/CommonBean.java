/*
 * A mutable holder for one media or list item, with public fields for identity, display, download,
 * playback, ad and user-page data. It travels three ways: through a Parcel (writeToParcel paired
 * with the Parcel constructor), through a Bundle (toBundle paired with getBeanFmBundle, which use
 * the same string keys), and through a reflective copy. Each path carries a different subset of
 * fields, so a field set before a round trip may come back as its default. getFormat and
 * isDownloading derive values from these fields.
 */
package com.melnodex.oldboy.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.melnodex.oldboy.data.bean.WebUploaderBean;
import com.melnodex.oldboy.data.type.ListType;
import com.melnodex.oldboy.data.type.ResType;
import com.melnodex.oldboy.data.type.SourceType;
import com.melnodex.oldboy.download.DownloadState;
import com.melnodex.oldboy.media.PlayerEvents.CommonBeanCallback;

import com.melnodex.common.util.StringUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CommonBean implements Parcelable {

    /**
     * True only for WAITING, PREPARING and DOWNLODING; the Null state, a null reference or any
     * other state gives false.
     */
    public Boolean isDownloading(){
        return mDownloadState== DownloadState.WAITING ||mDownloadState== DownloadState.PREPARING ||
                mDownloadState== DownloadState.DOWNLODING;
    }
    /**
     * A non-empty mFormat always wins; otherwise the extension is derived from mResType. For
     * example, a Video bean with no mFormat gives "mp4", and a null type or any type outside the
     * three cases gives "".
     */
    public String getFormat(){
        if(!StringUtils.isEmpty(mFormat))
            return mFormat;
        // Needed because switching on a null enum reference throws NullPointerException.
        if (mResType == null)
            return "";
        switch (mResType){
            case Video:
                return  "mp4";
            case Audio:
                return "mp3";
            case Text:
                return "txt";
        }
        return "";
    }

    public int mPid;
    public String mPname;
    public int mRid;

    public String mName;
    public String mArtist;
    public String mArtistImgUrl;
    public ResType mResType;
    /**
     * The mResFrom initializer below reads this value, which works because field initializers run
     * in textual order and this one is declared first.
     */
    public SourceType mResSrc=SourceType.Melnodex;
    public String mSummary;
    public String mUrl;
    public String mFormat;
    public int mDuration;
    public long mFileSize;
    public int mPlayCount;
    public int mPraiseCount;

    public ResType mChildType;
    public int mChildCount;

    public int mPPid;
    public String mPImgUrl;

    public String mImgUrl;

    public String mDUrl;

    public String mTrackInfo;

    /**
     * Only this constructor and the (rid, name) one set mArtist to ""; the user-page constructor
     * leaves it null.
     */
    public CommonBean(){
        mArtist = "";
    }

    /**
     * Initialized from mResSrc's default (Melnodex) when the object is built; later changes to
     * mResSrc do not update this string.
     */
    public String mResFrom = mResSrc.toString();

    public boolean isSearch=false;
    public InfoChangeListener mInfoListener = null;

    /**
     * Holds a single listener, so a new call replaces the previous one and passing null clears it.
     */
    public void setInfoChangedLisener(InfoChangeListener listener) {
        mInfoListener = listener;
    }

    public interface InfoChangeListener{
        void onInfoChanged(CommonBean bean);
    }


    public ListType mListType;


    public String mThirdPartyId;

    public boolean mIsFavorite;

    public boolean mIsError = false;

    public boolean mIsPlaying = false;

    //以下为缓存相关属性
    public String mCachePath;
    public String mFilePath;

    public long mDownloadSize;
    //下载百分比
    public int mDlProgress;
    //下载状态
    public DownloadState mDownloadState = DownloadState.Null;

    /** 列表项的总下载项 */
    public int mAllDloadItemCount;
    /** 列表项已下载项 */
    public int mDloadedItemCount;

    //媒体相关
    public int mPlayStatus = 0;

    public long mPlayProgress = 0;

    /**
     * 来源页面的ID
     */
    public String mFrPath;

    public String mCreateYear;
    public String mArea;
    public String mLang;
    public String mTags;
    public String mScore;
    public boolean isEnd;   //结束标志
    public boolean isNew;
    public int mDanceId;
    public String mDanceName;
    public CommonBeanCallback listener=null;

    public boolean isSelect = false;

    public long mHryTime;

    public String mListUniqueCode = "";

    /**
     * Builds a bean with the default constructor, then copies every public field that getFields
     * returns from src. Object fields are copied by reference, so lists such as mYkVUrl and
     * mEpisodesList, mUploader and the listeners end up shared between src and the copy. A field
     * that fails to set is logged and skipped, and the copy continues.
     */
    public static CommonBean copy(CommonBean src) {
        if (src == null)
            return null;

        CommonBean bean = new CommonBean();
        Class<?> cls = src.getClass();
        Field[] fields = cls.getFields();
        for (Field f : fields) {
            f.setAccessible(true);
            try {
                f.set(bean, f.get(src));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return bean;
    }

    public String mYkTUrl;
    public String mYkChannelKey;
    public String mYkVideoUrl;
    public String mYkDownUrl;
    public String mYkFUrl;
    public int mYkAdType;
    /**
     * These lists start empty rather than null in every constructor, including the Parcel one,
     * because field initializers run before each constructor body.
     */
    public List<String> mYkVUrl = new ArrayList<>();
    public List<String> mYkCUrl = new ArrayList<>();

    public boolean isExpose = false;

    //是否有sd卡权限
    public boolean isHasStorgePermission;

    //** 用户主页的属性 **/
    //用户ID
    public int suid;
    //用户token
    public String utoken;
    //用户上传的短视频更新状态
    public int newVideoCnt;

    public int videoId;
    public List<CommonBean> mEpisodesList;
    public int epCount = 0;
    public int mSafe = 1;
    // 唐豆数量
    public int mTangdou = 0;

    public String mType = "";
    public int mListId = 1001;
    //用户投稿
    public WebUploaderBean mUploader;

    //创建日期
    public String mCreateDate;

    public boolean isUserPage;

    public int authorId;

    /**
     * The write order is the wire format: the Parcel constructor must read the same types in
     * exactly this sequence, so a new field has to be added at the same position in both. Fields
     * not written here, such as mArtistImgUrl, the mYk fields, suid, utoken, mUploader and
     * mEpisodesList, come back as their defaults.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mPid);
        dest.writeInt(this.mRid);
        dest.writeString(this.mName);
        dest.writeString(this.mPname);
        dest.writeString(this.mArtist);
        dest.writeString(this.mUrl);
        dest.writeString(this.mSummary);
        dest.writeInt(this.mDuration);
        dest.writeInt(this.mPlayCount);
        dest.writeInt(this.mPraiseCount);
        // Enums are stored as their ordinal, with -1 standing for null, so the decoded value
        // depends on the enum's declaration order staying the same.
        dest.writeInt(this.mChildType == null ? -1 : this.mChildType.ordinal());
        dest.writeInt(this.mChildCount);
        dest.writeInt(this.mResType == null ? -1 : this.mResType.ordinal());
        dest.writeInt(this.mResSrc == null ? -1 : this.mResSrc.ordinal());
        dest.writeInt(this.mPPid);
        dest.writeString(this.mPImgUrl);
        // Booleans are stored as one byte each: 1 for true and 0 for false.
        dest.writeByte(this.isSearch ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mListType == null ? -1 : this.mListType.ordinal());
        dest.writeString(this.mThirdPartyId);
        dest.writeByte(this.mIsFavorite ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsError ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsPlaying ? (byte) 1 : (byte) 0);
        dest.writeString(this.mFormat);
        dest.writeString(this.mCachePath);
        dest.writeString(this.mFilePath);
        dest.writeString(this.mImgUrl);
        dest.writeLong(this.mFileSize);
        dest.writeLong(this.mDownloadSize);
        dest.writeInt(this.mDlProgress);
        dest.writeInt(this.mDownloadState == null ? -1 : this.mDownloadState.ordinal());
        dest.writeInt(this.mAllDloadItemCount);
        dest.writeInt(this.mDloadedItemCount);
        dest.writeString(this.mDUrl);
        dest.writeInt(this.mPlayStatus);
        dest.writeLong(this.mPlayProgress);
        dest.writeString(this.mFrPath);
        dest.writeString(this.mCreateYear);
        dest.writeString(this.mArea);
        dest.writeString(this.mLang);
        dest.writeString(this.mTags);
        dest.writeString(this.mScore);
        dest.writeByte(this.isEnd ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isNew ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mDanceId);
        dest.writeString(this.mDanceName);
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
        dest.writeLong(this.mHryTime);
        dest.writeString(this.mListUniqueCode);
        dest.writeInt(this.videoId);
        dest.writeInt(this.epCount);
    }

    /**
     * Field initializers run before this body, so mResFrom is built from the default mResSrc
     * rather than the parceled one, and fields that are not parceled keep their declared defaults.
     */
    protected CommonBean(Parcel in) {
        this.mPid = in.readInt();
        this.mRid = in.readInt();
        this.mName = in.readString();
        this.mPname = in.readString();
        this.mArtist = in.readString();
        this.mUrl = in.readString();
        this.mSummary = in.readString();
        this.mDuration = in.readInt();
        this.mPlayCount = in.readInt();
        this.mPraiseCount = in.readInt();
        int tmpMChildType = in.readInt();
        // -1 maps back to null; any other value indexes values(). For example, 0 gives the first
        // declared ResType.
        this.mChildType = tmpMChildType == -1 ? null : ResType.values()[tmpMChildType];
        this.mChildCount = in.readInt();
        int tmpMResType = in.readInt();
        this.mResType = tmpMResType == -1 ? null : ResType.values()[tmpMResType];
        int tmpMResSrc = in.readInt();
        this.mResSrc = tmpMResSrc == -1 ? null : SourceType.values()[tmpMResSrc];
        this.mPPid = in.readInt();
        this.mPImgUrl = in.readString();
        this.isSearch = in.readByte() != 0;
        int tmpMListType = in.readInt();
        this.mListType = tmpMListType == -1 ? null : ListType.values()[tmpMListType];
        this.mThirdPartyId = in.readString();
        this.mIsFavorite = in.readByte() != 0;
        this.mIsError = in.readByte() != 0;
        this.mIsPlaying = in.readByte() != 0;
        this.mFormat = in.readString();
        this.mCachePath = in.readString();
        this.mFilePath = in.readString();
        this.mImgUrl = in.readString();
        this.mFileSize = in.readLong();
        this.mDownloadSize = in.readLong();
        this.mDlProgress = in.readInt();
        int tmpMDownloadState = in.readInt();
        this.mDownloadState = tmpMDownloadState == -1 ? null : DownloadState.values()[tmpMDownloadState];
        this.mAllDloadItemCount = in.readInt();
        this.mDloadedItemCount = in.readInt();
        this.mDUrl = in.readString();
        this.mPlayStatus = in.readInt();
        this.mPlayProgress = in.readLong();
        this.mFrPath = in.readString();
        this.mCreateYear = in.readString();
        this.mArea = in.readString();
        this.mLang = in.readString();
        this.mTags = in.readString();
        this.mScore = in.readString();
        this.isEnd = in.readByte() != 0;
        this.isNew = in.readByte() != 0;
        this.mDanceId = in.readInt();
        this.mDanceName = in.readString();
        this.isSelect = in.readByte() != 0;
        this.mHryTime = in.readLong();
        this.mListUniqueCode = in.readString();
        this.videoId = in.readInt();
        this.epCount = in.readInt();
    }

    /**
     * Used by getBeanFmBundle, which later overwrites this "" with whatever the bundle holds under
     * "mArtist".
     */
    public CommonBean(int rid, String name) {
        mArtist = "";
        mRid = rid;
        mName = name;
    }

    /**
     * Sets only the user-page identity; all other fields keep their declared defaults.
     */
    public CommonBean(boolean isUserPage, int suid, String utoken) {
        this.isUserPage = isUserPage;
        this.suid = suid;
        this.utoken = utoken;
    }

    /**
     * Returns null for a null bundle, and also when any step throws, instead of returning a
     * half-filled bean. Missing keys fall back to Bundle defaults: 0 for ints and longs, false for
     * booleans, null for strings.
     */
    public static CommonBean getBeanFmBundle(Bundle args) {
        if (args == null)
            return null;

        CommonBean bean = null;
        try {
            bean = new CommonBean(args.getInt("Rid"), args.getString("Title"));

            bean.mFrPath = args.getString("FrmPath");

            bean.mResSrc = SourceType.parse(args.getString("Source"));
            bean.mPid = args.getInt("Pid");
            bean.mPname = args.getString("pName");
            bean.mImgUrl = args.getString("Img");
            // toBundle omits "ResType" when mResType is null, so in that case parse receives 0
            // here.
            bean.mResType = ResType.parse(args.getInt("ResType"));
            bean.mThirdPartyId = args.getString("ThirdPartyId");
            bean.mUrl = args.getString("url");
            bean.mFormat = args.getString("Format");
            bean.mFileSize = args.getLong("FileSize");
            bean.mDUrl = args.getString("DUrl");
            bean.isNew = args.getBoolean("isNew");
            bean.isSearch = args.getBoolean("isSearch");
            bean.mDanceId = args.getInt("mDanceId");
            bean.mDanceName = args.getString("mDanceName");
            bean.mDuration = args.getInt("mDuration");

            // As with ResType, a bean whose mListType was null arrives with the key absent, so
            // parse gets 0.
            bean.mListType = ListType.parse(args.getInt("ListType"));


            bean.mYkTUrl = args.getString("mYkTUrl");
            bean.mYkChannelKey = args.getString("mYkChannelKey");
            bean.mYkVideoUrl = args.getString("mYkVideoUrl");
            bean.mYkAdType = args.getInt("mYkAdType");

            // A bundle without "mArtist" leaves this null, replacing the "" set by the
            // constructor.
            bean.mArtist = args.getString("mArtist");

            bean.mArtistImgUrl = args.getString("mArtistImgUrl");

            //用户主页相关属性
            bean.suid = args.getInt("suid");
            bean.utoken = args.getString("utoken");
            bean.authorId = args.getInt("authorId");
            bean.newVideoCnt = args.getInt("new_video_cnt");

            bean.mPlayCount = args.getInt("playcnt");


            //episodes
            bean.videoId = args.getInt("videoId");
            bean.epCount = args.getInt("epCount");

        } catch (Throwable e) {
            bean = null;
        }
        return bean;
    }

    /**
     * Passing null keeps whatever mFrPath the bean already holds.
     */
    public Bundle toBundle() {
        return toBundle(null);
    }

    /**
     * Writes the same key set that getBeanFmBundle reads back. ResType and ListType are stored
     * through code() rather than by ordinal, and the source is stored as its string form.
     */
    public Bundle toBundle(String frmPath) {
        Bundle args = new Bundle();

        args.putInt("Rid", mRid);
        args.putInt("Pid", mPid);
        args.putString("pName", mPname);
        // A null type omits the key entirely instead of writing a marker value.
        if (null != mResType)
            args.putInt("ResType", mResType.code());
        args.putString("Title", mName);
        args.putString("Img", mImgUrl);
        if (null != mResSrc)
            args.putString("Source", mResSrc.toString());
        // This changes the bean itself. For example, with mFrPath empty, toBundle("home") stores
        // "home" both in the bundle and in mFrPath, so a later toBundle() still carries "home".
        if (StringUtils.isEmpty(mFrPath))
            mFrPath = frmPath;
        args.putString("FrmPath", mFrPath);
        args.putString("ThirdPartyId", mThirdPartyId);
        args.putString("url", mUrl);
        args.putString("Format", mFormat);
        args.putLong("FileSize", mFileSize);
        args.putString("DUrl", mDUrl);
        args.putBoolean("isNew", isNew);
        args.putBoolean("isSearch", isSearch);
        args.putInt("mDanceId", mDanceId);
        args.putString("mDanceName", mDanceName);
        args.putInt("mDuration", mDuration);

        args.putString("mYkTUrl", mYkTUrl);
        args.putString("mYkChannelKey", mYkChannelKey);
        args.putString("mYkVideoUrl", mYkVideoUrl);
        args.putInt("mYkAdType", mYkAdType);

        args.putString("mArtist", mArtist);
        args.putString("mArtistImgUrl", mArtistImgUrl);

        if (null != mListType)
            args.putInt("ListType", mListType.code());


        args.putInt("suid", suid);
        args.putString("utoken", utoken);
        args.putInt("authorId", authorId);
        args.putInt("new_video_cnt", newVideoCnt);

        args.putInt("playcnt", mPlayCount);

        args.putInt("videoId", videoId);
        args.putInt("epCount", epCount);

        return args;
    }

    /**
     * The Parcelable framework looks up this static field, and it rebuilds beans through the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<CommonBean> CREATOR = new Parcelable.Creator<CommonBean>() {
        @Override
        public CommonBean createFromParcel(Parcel source) {
            return new CommonBean(source);
        }

        @Override
        public CommonBean[] newArray(int size) {
            return new CommonBean[size];
        }
    };

    /**
     * 0 because the parceled fields hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
