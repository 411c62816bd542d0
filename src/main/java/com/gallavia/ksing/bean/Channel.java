/*
 * Models a list of songs and singers for one search, download, upload or local channel, and
 * travels between Android components as a Parcelable. All instances share two static lists of
 * downloaded and uploaded songs, which can be looked up by song uid or filtered by it.
 * pushDownloadSong keeps the download list newest-first without duplicates. writeToParcel and
 * CREATOR must read and write the same fields in the same order, with the two enums encoded as
 * fixed integers.
 */
package com.gallavia.ksing.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallavia.ksing.bean.GuangChang.Item;
import com.gallavia.ksing.bean.SingerList.Singer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Channel implements Parcelable {
    private static final String TAG = "Channel";
    private static final long serialVersionUID = 6499984804527361853L;
    /**
     * Static, so every Channel and every caller sees the same download list; it lives as long as
     * the class is loaded.
     */
    private static List<Song> downloadSongs = new ArrayList();
    private static List<Song> uploadSongs = new ArrayList();

    public String imageUrl = null;
    public String title = null;
    public int total = 0;
    public int page_previous = 0;
    public int hot_total = 0;
    public int limit = 20;
    public int ret_hit = 0, ret_rn = 0, ret_ret = 0, ret_pn = 0;
    public boolean hasMore = true;
    public List<Song> mSongList = new ArrayList();
    private List<Singer> mSingerList = new ArrayList();
    public List<String> hotSearchList = new ArrayList();
    public Channel mOtherChannel = null;
    public Item item = null;
    /**
     * Sent through the parcel with writeSerializable, so GuangChang, like Item, must be
     * Serializable.
     */
    public GuangChang guangChangHead = null; // 单个的广场频道
    public String key = "";
    public int ret_number = 10;
    public int page_number = 0;
    public int page_next = 0;
    public String src = "";
    private Singer mSinger = null;
    public ChannelType type = ChannelType.Search;
    public ChannelSearchType searchType = ChannelSearchType.ByAll;

    public enum ChannelType {
        Search, Download, Upload, Local
    }

    /**
     * 搜索列表分类
     */
    public enum ChannelSearchType {
        BySinger, BySong, ByAll, ByPinYin, ByHotBanZou, ByRank
    }

    /**
     * Returns the first song whose uid equals id, or null; song.uid must be non-null for every
     * entry.
     */
    public static Song getDownloadSong(String id) {
        List<Song> list = getDownloadSongs();
        for (Song song : list) {
            if (song.uid.equals(id))
                return song;
        }
        return null;
    }

    public static List<Song> getDownloadSongs() {
        if (downloadSongs.isEmpty()) {
            new Song(null, null).uid = "-1";
        }
        return downloadSongs;
    }

    /**
     * Returns the same shared list object as getDownloadSongs, so changes made through either
     * reference are seen by both.
     */
    public static List<Song> getDownloadSongsNoInsert() {
        return downloadSongs;
    }

    public static Song getUploadSong(String id) {
        List<Song> list = getUploadSongs();
        for (Song song : list) {
            if (song.uid.equals(id))
                return song;
        }
        return null;
    }

    /**
     * Only this upload getter is synchronized; the download methods and the direct list accessors
     * are not.
     */
    public static synchronized List<Song> getUploadSongs() {
        if (uploadSongs.isEmpty()) {
            new Song(null, null).uid = "-1";
        }
        return uploadSongs;
    }

    public static List<Song> getUploadSongsNoInsert() {
        return uploadSongs;
    }

    /**
     * First removes every entry that song.match accepts, then puts the new song at index 0.
     * Re-pushing an existing song therefore moves it to the front instead of adding a copy.
     */
    public static void pushDownloadSong(Song song) {
        Iterator<Song> iter = getDownloadSongs().iterator();
        while (iter.hasNext()) {
            if (song.match(iter.next())) {
                iter.remove();
            }
        }
        getDownloadSongsNoInsert().add(0, song);
    }

    /**
     * Empties the shared list; anything that holds the list reference sees it become empty.
     */
    public static void updateDownloadSongs() {
        downloadSongs.clear();
        getDownloadSongs();
    }

    public static void updateUploadSongs() {
        uploadSongs.clear();
        getUploadSongs();
    }

    public void add(Song e) {
        mSongList.add(e);
    }

    public void addSinger(Singer e) {
        mSingerList.add(e);
    }

    public void clear() {
        mSongList.clear();
        mSingerList.clear();
    }

    /**
     * Indexes only mSongList and throws for an index outside 0..length()-1.
     */
    public Song get(int index) {
        return mSongList.get(index);
    }

    public List<Song> getList() {
        return mSongList;
    }

    public ChannelSearchType getSearchType() {
        return searchType;
    }

    public Singer getSinger() {
        return mSinger;
    }

    public List<Singer> getSingerList() {
        return mSingerList;
    }

    /**
     * Counts songs only; singers are not included.
     */
    public int length() {
        return mSongList.size();
    }

    public void setSinger(Singer singer) {
        mSinger = singer;
    }

    public Channel() {

    }

    public Channel(ChannelType type, ChannelSearchType searchType) {
        this.type = type;
        this.searchType = searchType;
    }

    /**
     * A Download or Upload channel calls the shared-list getter but does not copy those songs into
     * mSongList, which stays empty.
     */
    public Channel(ChannelType type, ChannelSearchType searchType, String key) {
        this.type = type;
        this.searchType = searchType;
        this.key = key;
        switch (type) {
            case Download: {
                getDownloadSongs();
                break;
            }
            case Upload: {
                getUploadSongs();
                break;
            }
            default:
                break;
        }
    }

    public Channel(ChannelType type, ChannelSearchType searchType, String key,
                   Item item) {
        this.type = type;
        this.searchType = searchType;
        this.key = key;
        this.item = item;
        switch (type) {
            case Download: {
                getDownloadSongs();
                break;
            }
            case Upload: {
                getUploadSongs();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeString(title);
        dest.writeSerializable(guangChangHead);
        dest.writeSerializable(item);
        dest.writeList(mSongList);
        dest.writeList(mSingerList);
        dest.writeString(key);
        switch (type) {
            case Download:
                // Type codes are Search=1, Download=2, Upload=3, Local=4, and createFromParcel
                // maps them back.
                dest.writeInt(2);
                break;
            case Upload:
                dest.writeInt(3);
                break;
            case Search:
                dest.writeInt(1);
                break;
            // Local is sent as 4.
            case Local:
                dest.writeInt(4);
                break;
        }
        switch (searchType) {
            case BySinger:
                // Search type codes run 1 to 6 in enum order: BySinger, BySong, ByAll, ByPinYin,
                // ByHotBanZou, ByRank.
                dest.writeInt(1);
                break;
            case BySong:
                dest.writeInt(2);
                break;
            case ByAll:
                dest.writeInt(3);
                break;
            case ByPinYin:
                dest.writeInt(4);
                break;
            case ByHotBanZou:
                dest.writeInt(5);
                break;
            case ByRank:
                dest.writeInt(6);
                break;
        }
    }

    /**
     * Restores only the fields that writeToParcel sent; paging counters, hasMore, mSinger and the
     * other fields come back with their defaults.
     */
    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel source) {
            Channel channel = new Channel();
            channel.imageUrl = source.readString();
            channel.title = source.readString();
            channel.guangChangHead = (GuangChang) source.readSerializable();
            channel.item = (Item) source.readSerializable();
            channel.mSongList = source.readArrayList(Song.class.getClassLoader());
            channel.mSingerList = source.readArrayList(Singer.class.getClassLoader());
            channel.key = source.readString();
            // An unknown code matches no case and leaves the default type Search; the search-type
            // switch below likewise leaves ByAll.
            switch (source.readInt()) {
                case 1:
                    channel.type = ChannelType.Search;
                    break;
                case 2:
                    channel.type = ChannelType.Download;
                    break;
                case 3:
                    channel.type = ChannelType.Upload;
                    break;
                case 4:
                    channel.type = ChannelType.Local;
                    break;
            }
            switch (source.readInt()) {
                case 1:
                    channel.searchType = ChannelSearchType.BySinger;
                    break;
                case 2:
                    channel.searchType = ChannelSearchType.BySong;
                    break;
                case 3:
                    channel.searchType = ChannelSearchType.ByAll;
                    break;
                case 4:
                    channel.searchType = ChannelSearchType.ByPinYin;
                    break;
                case 5:
                    channel.searchType = ChannelSearchType.ByHotBanZou;
                    break;
                case 6:
                    channel.searchType = ChannelSearchType.ByRank;
                    break;
            }
            return channel;
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };

    /**
     * Returns a new list of every downloaded song with the given uid, empty if none match;
     * changing it does not change the shared list.
     */
    public static List<Song> getDownloadSongs(String uid) {
        List<Song> songs = new ArrayList<>();
        for (Song song : getDownloadSongs()) {
            if (song.uid.equals(uid)) {
                songs.add(song);
            }
        }
        return songs;
    }

    /**
     * Same uid filter over the shared upload list, returning a fresh list.
     */
    public static List<Song> getUploadSongs(String uid) {
        List<Song> songs = new ArrayList<>();
        for (Song song : getUploadSongs()) {
            if (song.uid.equals(uid)) {
                songs.add(song);
            }
        }
        return songs;
    }
}
