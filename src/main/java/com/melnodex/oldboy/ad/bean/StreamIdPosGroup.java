/*
 * Group of stream positions with a shared ecpm and enabled flag, sorted by ascending priority so
 * the smaller number comes first.
 */
package com.melnodex.oldboy.ad.bean;

import java.util.List;

public class StreamIdPosGroup implements Comparable {
    public int priority;
    public float ecpm;
    public boolean enabled;
    public List<StreamIdPosData> positions;

    @Override
    public int compareTo(Object o) {
        StreamIdPosGroup adData = (StreamIdPosGroup) o;
        return Integer.compare(priority, adData.priority);
    }
}
