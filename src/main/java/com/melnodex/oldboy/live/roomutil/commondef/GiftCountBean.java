/*
 * Pairs a gift name with a count; the constructor sets both, but the fields stay public and
 * writable.
 */
package com.melnodex.oldboy.live.roomutil.commondef;

public class GiftCountBean {
    public int count;
    public String name;

    public GiftCountBean(int count, String name) {
        this.count = count;
        this.name = name;
    }
}
