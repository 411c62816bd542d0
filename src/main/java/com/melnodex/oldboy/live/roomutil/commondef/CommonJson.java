/*
 * Generic envelope pairing a command string with a payload of any type T.
 */
package com.melnodex.oldboy.live.roomutil.commondef;

public class CommonJson<T> {
    public String cmd;
    public T data;
}
