/*
 * Built from rewritten request text, it reads the start of a Range header if there is one.
 * setStart and withRange rewrite that header, so the same request can be sent again from another
 * byte.
 */
package com.melnodex.oldboy.media.mvcache.proxy.http;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One request from the player, already rewritten for the media server: url holds the whole
 * request header text sent upstream, offset and length the start of its byte range (0 without a
 * Range header).
 */
public class RequestInfo {
    /**
     * Matches only a single range, "bytes=N-" or "bytes=N-M", on a line of its own. The lookahead
     * (?=\r?$) allows the line's CR before its end.
     */
    private static final Pattern RANGE = Pattern.compile("(?im)^Range:[ \\t]*bytes=(\\d+)-(\\d*)[ \\t]*(?=\\r?$)");

    public String url;
    public boolean isHead;
    public long offset;
    public long length;

    public RequestInfo(String url, boolean isHead) {
        this.url = url;
        this.isHead = isHead;
        Matcher m = RANGE.matcher(url);
        if (m.find()) {
            offset = Long.parseLong(m.group(1));
        }
        // Example: "Range: bytes=500-999" gives offset 500; the end value 999 is not read.
        length = offset;
    }

    /**
     * Moves the range start, rewriting the Range header of the request text.
     */
    public void setStart(long start) {
        offset = start;
        length = start;
        url = withRange(url, start);
    }

    /**
     * The request text with its Range header set to start at the given byte, added before the
     * blank line that ends the header when there was none.
     */
    public static String withRange(String request, long start) {
        String range = "Range: bytes=" + start + "-";
        Matcher m = RANGE.matcher(request);
        if (m.find()) {
            // The existing header is replaced, and any end byte is dropped. Example: "Range:
            // bytes=0-499" with start 500 becomes "Range: bytes=500-".
            return request.substring(0, m.start()) + range + request.substring(m.end());
        }
        int end = request.indexOf("\r\n\r\n");
        if (end < 0) {
            return request + range + "\r\n\r\n";
        }
        // Example: "GET / HTTP/1.1\r\nHost: h\r\n\r\n" gets "\r\nRange: bytes=500-" inserted right
        // after "Host: h", and the final blank line is kept.
        return request.substring(0, end) + "\r\n" + range + request.substring(end);
    }
}
