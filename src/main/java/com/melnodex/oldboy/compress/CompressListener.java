/*
 * Receives compression callbacks: onBegin at the start, then onResult with a code and filename.
 */
package com.melnodex.oldboy.compress;

public interface CompressListener {

    void onResult(int code, String filename);
    void onBegin();
}
