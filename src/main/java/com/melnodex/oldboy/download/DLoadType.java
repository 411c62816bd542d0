/*
 * A download mode built from DownloadType bit flags: 1 means cache, 2 means download, and 3 means
 * both.
 */
package com.melnodex.oldboy.download;

import java.util.EnumSet;
import java.util.Set;

public enum DLoadType {
    Cache(1),
    Download(2),
    CAndD(3);

    private int _value;
    private DLoadType(int value) {
        _value = value;
    }

    public static DLoadType getIns(int value) {
        if(value == 1) {
            return Cache;
        }else if(value == 2) {
            return Download;
        }else if(value == 3) {
            return CAndD;
        }
        // Any other value, including 0, falls back to Download.
        return Download;
    }


    // 根据类型集合返回对应的DLoadType
    public static DLoadType getIns(Set<DownloadType> set) {
        // Flags are combined with OR, so {CACHE, DOWNLOAD} gives 3 (CAndD), and an empty set gives
        // 0 (Download).
        int value = 0;
        for(DownloadType dt : set) {
            value |= dt.getValue();
        }
        return getIns(value);
    }

    public boolean contains(DownloadType value) {
        byte b = value.getValue();
        // Every bit of the flag must be set, so CAndD (3) contains CACHE (1) because 3 & 1 equals
        // 1.
        return ((_value & b) == b);
    }

    public EnumSet<DownloadType> getFlags() {
        EnumSet<DownloadType> result = EnumSet.noneOf(DownloadType.class);
        for(DownloadType val : DownloadType.values()) {
            byte b = val.getValue();
            if ((_value & b) == b) {
                result.add(val);
            }
        }
        return result;
    }
    public long getValue()
    {
        return _value;
    }


}
