/*
 * Collects Singer entries under a source URL and regroups them by each singer's pinyin key for an
 * indexed list. getMap and getPinYin both walk the list in insertion order, so groups and index
 * keys come out in the order their keys first appear.
 */
package com.gallavia.ksing.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class SingerList implements Serializable {

    private static final long serialVersionUID = -455287172606818682L;

    public int count;
    public String imageUrl;
    public String url;
    public String title;

    /**
     * Backing list that getSingerList returns as-is, so changes a caller makes to it show up here.
     */
    List<Singer> mSingerList = new ArrayList<SingerList.Singer>();

    public SingerList(String _url) {
        url = _url;
    }

    public void add(Singer singer) {
        mSingerList.add(singer);
    }

    public void clear() {
        mSingerList.clear();
    }

    /**
     * Groups singers by pinYinKey and keeps the order in which keys are first seen: keys A, B, A
     * give {A: [first, third], B: [second]}.
     */
    public Map<String, List<Singer>> getMap() {
        Map<String, List<Singer>> sortsMap = new LinkedHashMap<String, List<Singer>>();
        List<Singer> singers;
        for (Singer singer : mSingerList) {
            singers = sortsMap.get(singer.pinYinKey);
            if (singers == null) {
                singers = new ArrayList<Singer>();
                sortsMap.put(singer.pinYinKey, singers);
            }
            singers.add(singer);
        }
        return sortsMap;
    }

    public String[] getPinYin() {
        LinkedHashSet<String> pinYinSet = new LinkedHashSet<String>();
        // "#" is always first. A singer whose key is also "#" adds no duplicate, and an empty list
        // yields just ["#"]. Keys B, A, B give ["#", "B", "A"].
        pinYinSet.add("#");
        for (Singer singer : mSingerList) {
            pinYinSet.add(singer.pinYinKey);
        }
        String[] pinYins = new String[pinYinSet.size()];
        int index = 0;
        for (String pinYin : pinYinSet) {
            pinYins[index++] = pinYin;
        }
        pinYinSet.clear();
        return pinYins;
    }

    public List<Singer> getSingerList() {
        return mSingerList;
    }

    public int length() {
        return mSingerList.size();
    }

    public static class Singer implements Serializable {
        public String pinYinKey;
        public String name;
        public String picURL;
        public int songCount;

        public Singer(String name, String pinYinKey) {
            this.name = name;
            this.pinYinKey = pinYinKey;
        }
    }

    public GuangChang guangChang = null;
}
