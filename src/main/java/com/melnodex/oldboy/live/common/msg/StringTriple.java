package com.melnodex.oldboy.live.common.msg;

/**
 * Holder of three strings with public, mutable fields.
 */
public class StringTriple {
    public StringTriple(String s1, String s2, String s3) {
        this.first = s1;
        this.second = s2;
        this.third = s3;
    }

    public String first;
    public String second;
    public String third;
}
