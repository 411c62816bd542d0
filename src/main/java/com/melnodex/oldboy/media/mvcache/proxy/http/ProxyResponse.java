/*
 * A plain holder that RequestParser.parseResponse fills in. body stays null when no body bytes
 * followed the header in that read, and without Content-Range position is 0.
 */
package com.melnodex.oldboy.media.mvcache.proxy.http;

/**
 * The media server's reply as the proxy relays it: the header bytes, the body bytes that came in
 * the same read, and where the body sits in the whole file. position is the absolute offset of the
 * next byte, contentLength the absolute offset where this reply ends and fileSize the whole file's
 * size.
 */
public class ProxyResponse {
    public byte[] header;
    public byte[] body;
    public long fileSize;
    public long position;
    public long contentLength;
}
