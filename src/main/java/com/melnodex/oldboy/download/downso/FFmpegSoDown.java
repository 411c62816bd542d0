/*
 * Single-instance enum that holds the download locations, checksums and version numbers of the 32-
 * and 64-bit ffmpeg library archives, plus a shared downloader and busy flag.
 */
package com.melnodex.oldboy.download.downso;

public enum FFmpegSoDown {
    Ins;
    public static final String SO_URL32 = "http://cdn.example/files/ffmpeg32_102.zip";
    public static final String SO_MD532 = "7b14aa0b51dde85a80ff17ce2ec64e66";
    public static final String SO_URL64 = "http://cdn.example/files/ffmpeg64_102.zip";
    public static final String SO_MD564 = "be724cbf939136f36d83f0182639a896";
    public static final String SO_NAME = "ffmpeg";
    public static final int SO_VERSION32 = 102;
    public static final int SO_VERSION64 = 102;
    public DownloadSoUtils mDownloadSoUtil;
    public boolean isDownloading = false;
}
