/*
 * Groups three strings in public fields that the constructor sets and that callers may read or
 * overwrite.
 */
package com.melnodex.oldboy.live.common.msg;

public class StringTriple {
    public StringTriple(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public String first;
    public String second;
    public String third;
}
