/*
 * Loads the native avmerge library on first use of the class and exposes its MP4 merge, split and
 * audio-extraction calls.
 */
package cn.symetix.gallavia.rtmpclient;

public class Mp4Merge {
  static {
    System.loadLibrary("avmerge");

  }

  public native int mp4merge(String InputFile1, String InputFile2, String mixOupputFile);

  public native int mp4separate(String InputFile, String mixOupputFile, String mp4OutputFile);

  public native int mp4audio(String mixOupputFile, String mp3OutputFile);
}
