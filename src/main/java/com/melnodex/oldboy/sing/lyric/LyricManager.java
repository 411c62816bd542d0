/*
 * Holds the single current lyric and tells registered listeners whenever it is replaced. Either
 * setCurrentLyric overload first clears the availability flag. It then parses its input with a
 * fresh Parser: an XML file for the File form, plain timed text for the String form. The flag is
 * set only when at least one sentence came out, and every listener is then called with the parsed
 * lyric or with null. The getters and saveSrt read whatever state the last such call left behind,
 * and saveSrt turns it into a subtitle file in the temp directory.
 */
package com.melnodex.oldboy.sing.lyric;

import android.util.Log;

import com.melnodex.oldboy.storage.StoragePaths;
import com.melnodex.oldboy.ui.utils.DurationFormatter;

import com.melnodex.common.util.FileUtils2;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 歌词管理器。
 * 单例模式。
 */
public class LyricManager {

    /**
     * Last file passed to setCurrentLyric(File), stored even when it is null; getLyricFile returns
     * it.
     */
    private File mLyricFile = null;
    private String mContent = null;
    private Lyric mLyric = null;
    /**
     * True only after the latest setCurrentLyric call parsed at least one sentence; every call
     * resets it to false first.
     */
    private boolean mIsAvaliable = false;

    /**
     * Listeners are called in registration order; cleanListener or resetInstance drops them.
     */
    private List<OnLyricChangeListener> mListeners = new ArrayList<OnLyricChangeListener>();
    // 单例
    private static LyricManager _instance = null;

    /**
     * Lazily creates the shared instance; synchronized so two threads cannot each build their own.
     */
    public static synchronized LyricManager getInstance() {
        if (_instance == null) {
            _instance = new LyricManager();
        }
        return _instance;
    }

    /**
     * Replaces the shared instance with an empty one, dropping its lyric and listeners; code that
     * already holds the old instance keeps using it.
     */
    public static synchronized void resetInstance() {
        _instance = new LyricManager();
    }

    /**
     * 添加歌词更改监听器。
     * @param listener
     */
    public void addListener(OnLyricChangeListener listener) {
        // contains compares with equals, so a listener registered twice is still called only once
        // per change.
        if (mListeners.contains(listener)) {
            return;
        }
        mListeners.add(listener);
    }

    /**
     * 清除歌词更改监听器。
     */
    public void cleanListener() {
        mListeners.clear();
    }

    /**
     * 获取所有语句。
     */
    public Collection<Sentence> getAllSentences() {
        // Returns null rather than an empty collection when no lyric has been parsed.
        if (mLyric != null) {
            return mLyric.getSentences();
        }
        return null;
    }

    /**
     * 获取当前歌词。
     */
    public Lyric getCurrentLyric() {
        return mLyric;
    }

    /**
     * 返回当前歌词文件，参数不参与处理。
     */
    public File getLyricFile(File lyricsfile) {
        return mLyricFile;
    }


    /**
     * 歌词是否可用。
     */
    public boolean isAvaliable() {
        return mIsAvaliable;
    }


    /**
     * 保存srt字幕文件，返回文件路径。
     */
    public String saveSrt(String first){
        // Builds SRT text. Cue 0 runs from 0 to the lyric's start time and shows the given first
        // text. Each sentence then becomes a cue timed from its start to its start plus its
        // timespan. Every cue has an index line, a time line, a font tag line and the text,
        // followed by a blank line.
        StringBuilder sb=new StringBuilder();
        if(mLyric!=null){
            sb.append(0);
            sb.append("\n");
            sb.append(DurationFormatter.formatSrtTime(0L));
            sb.append(" --> ");
            sb.append(DurationFormatter.formatSrtTime(mLyric.getTimeStart()));
            sb.append("\n");
            sb.append("<font color=#ee4d39 size=12>");
            sb.append("\n");
            // Text longer than 15 characters gets a line break after its 11th character; a
            // 20-character title shows 11 characters on the first line and 9 on the second.
            if(first.length()>15){
                StringBuilder sb1=new StringBuilder(first);
                sb1.insert(11, "\n");
                sb.append(sb1);
                sb.append("\n");
                sb.append("\n");
            }else {
                sb.append(first);
                sb.append("\n");
                sb.append("\n");
            }
            List<Sentence> sentences=mLyric.getSentences();
            for(int i=0;i<sentences.size();i++){
                // Cue numbers are list position plus one, because cue 0 is taken by the first
                // text.
                sb.append(i+1);
                sb.append("\n");
                Sentence setemce=sentences.get(i);
                sb.append(DurationFormatter.formatSrtTime(setemce.getTimeStart()));
                // The end uses the timespan Parser computed: for plain lyrics the gap to the next
                // sentence, 4000 ms for the last one.
                sb.append(" --> ").append(DurationFormatter.formatSrtTime(setemce.getTimeStart()+setemce.getTimespan()));
                sb.append("\n");
                sb.append("<font color=#ee4d39 size=12>");
                sb.append("\n");
                String content=setemce.getContent();
                if(content.length()>15){
                    StringBuilder sb1=new StringBuilder(content);
                    sb1.insert(11, "\n");
                    sb.append(sb1);
                    sb.append("\n");
                    sb.append("\n");
                }else {
                    sb.append(content);
                    sb.append("\n");
                    sb.append("\n");
                }
            }
            try {
                // Every call targets the same temp.srt path in the temp directory. The trip
                // through UTF-8 bytes gives back the same text; the catch is there for the checked
                // exception those calls declare.
                FileUtils2.writeString(StoragePaths.getTempDir()+"/temp.srt", new String(sb.toString().getBytes("UTF-8"), "UTF-8"));
                return StoragePaths.getTempDir()+"/temp.srt";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Reached only when the UTF-8 conversion throws.
            return null;
        }
        // No lyric has been set, so there is nothing to export.
        return null;
    }
    /**
     * 设置当前歌词。
     * @param lyricsfile
     * @return 返回是否设置成功。
     */
    public boolean setCurrentLyric(File lyricsfile) {
        // Cleared first so that a failed parse leaves the manager reporting no lyric.
        mIsAvaliable = false;
        mLyricFile = lyricsfile;
        // A null file notifies listeners with null and returns false without parsing anything.
        if (mLyricFile == null) {
            System.out.println("file is null");
            for (OnLyricChangeListener listener : mListeners) {
                listener.onLyricChangge(null);
            }
            return mIsAvaliable;
        }

        // A new Parser per call keeps the lycx mode, which readLyricsFile switches on for good,
        // from carrying into a later parse. paraLyricFile returns null on any read or parse error.
        Parser mParser = new Parser();
        mLyric = mParser.paraLyricFile(lyricsfile);

        // Availability needs a non-null lyric with a non-empty sentence list; listeners are told
        // in either case, even when mLyric is null.
        if (mLyric != null && mLyric.getSentences() != null && mLyric.getSentences().size() > 0) {
            mIsAvaliable = true;
        }

        for (OnLyricChangeListener listener : mListeners) {
            listener.onLyricChangge(mLyric);
        }

        return mIsAvaliable;
    }

    /**
     * 设置当前歌词。
     * @param lyrics 歌词内容。
     * @return 返回是否设置成功。
     */
    public boolean setCurrentLyric(String lyrics) {

        mIsAvaliable = false;
        mContent = lyrics;

        // Null and empty text take the same early path as a null file: listeners get null and the
        // result is false.
        if (lyrics == null || "".equals(lyrics)) {
            System.out.println("lyric is null");
            for (OnLyricChangeListener listener : mListeners) {
                listener.onLyricChangge(null);
            }
            return mIsAvaliable;
        }

        Parser mParser = new Parser();
        // This fresh Parser never had lycx mode switched on, so the text is read as plain timed
        // lines.
        mLyric = mParser.parseLyric(lyrics);

        if (mLyric != null && mLyric.getSentences() != null && mLyric.getSentences().size() > 0) {
            mIsAvaliable = true;
            Log.d("LyricTest", "LyricManager.setCurrentLyric:" + mLyric.getSentences());
            Log.d("LyricTest", "LyricManager.setCurrentLyric:" + mListeners);
        }

        for (OnLyricChangeListener listener : mListeners) {
            listener.onLyricChangge(mLyric);
        }

        return mIsAvaliable;
    }


}
