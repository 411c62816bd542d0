/*
 * Declares an empty public class with no fields or methods.
 */
package com.melnodex.oldboy.live.roomutil.frg;

public class XcoinDetail {
}
