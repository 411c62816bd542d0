/*
 * Group of interstitial positions with a shared ecpm and enabled flag, sorted by ascending
 * priority so the smaller number comes first.
 */
package com.melnodex.oldboy.ad.bean;

import java.util.List;

public class AdPosGroup implements Comparable {
    public int priority;
    public float ecpm;
    public boolean enabled;
    public List<InterstitialIdPosData> positions;
    public boolean hasPriority;

    @Override
    public int compareTo(Object o) {
        AdPosGroup data = (AdPosGroup) o;
        return Integer.compare(priority, data.priority);
    }
}
