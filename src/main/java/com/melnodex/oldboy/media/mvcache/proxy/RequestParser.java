/*
 * Request bytes collect in headerBuffer through appendHeaderChunk until a whole header is present.
 * parseRequest then swaps the proxy address for the media server's, and parseResponse reads the
 * byte range out of the server's first reply. headerBuffer is the only state kept between calls,
 * and it is emptied each time a header is returned, so one parser handles one request header at a
 * time.
 */
package com.melnodex.oldboy.media.mvcache.proxy;

import com.melnodex.oldboy.media.mvcache.proxy.http.ProxyResponse;
import com.melnodex.oldboy.media.mvcache.proxy.http.RequestInfo;

import java.io.ByteArrayOutputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the HTTP traffic that HttpGetProxy relays: collects the player's request header, points
 * it from the local proxy address at the media server, and splits the server's first reply into
 * header and body.
 */
public class RequestParser {
    /**
     * The (?im) flags make the match case-insensitive and per line. The value must be digits
     * alone, padded with white space at most.
     */
    private static final Pattern CONTENT_LENGTH = Pattern.compile("(?im)^Content-Length:\\s*(\\d+)\\s*$");
    /**
     * Matches only a complete range with a known total, such as "bytes 100-199/1000". A total
     * written as * does not match, so that reply is read as starting at 0.
     */
    private static final Pattern CONTENT_RANGE = Pattern.compile("(?im)^Content-Range:\\s*bytes\\s+(\\d+)-(\\d+)/(\\d+)\\s*$");

    private final String remoteHost;
    /**
     * -1 means the server address in the rewritten request carries no port.
     */
    private final int remotePort;
    private final String localHost;
    private final int localPort;
    /**
     * Holds a header that arrives split across reads; it is reset once a complete header has been
     * returned.
     */
    private final ByteArrayOutputStream headerBuffer = new ByteArrayOutputStream();

    public RequestParser(String remoteHost, int remotePort, String localHost, int localPort) {
        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
        this.localHost = localHost;
        this.localPort = localPort;
    }

    /**
     * Adds a chunk of the player's request; returns the whole header once its blank line has
     * arrived, and null until then.
     */
    public byte[] appendHeaderChunk(byte[] bytes, int length) {
        headerBuffer.write(bytes, 0, length);
        byte[] all = headerBuffer.toByteArray();
        // The whole buffer is scanned again on every chunk, so a blank line split across two reads
        // is still found.
        if (indexOfHeaderEnd(all, all.length) < 0) {
            return null;
        }
        headerBuffer.reset();
        // Anything that arrived after the blank line in the same chunk is returned with the
        // header, not kept for the next call.
        return all;
    }

    /**
     * The player's request pointed at the media server: the local host and port become the
     * remote ones.
     */
    public RequestInfo parseRequest(byte[] requestBytes) {
        // The bytes are decoded with the platform's default charset.
        String request = new String(requestBytes);
        String remote = remotePort == -1 ? remoteHost : remoteHost + ":" + remotePort;
        request = request.replace(localHost + ":" + localPort, remote);
        // A request counts as HEAD when its text starts with HEAD in any letter case.
        return new RequestInfo(request, request.toUpperCase(Locale.US).startsWith("HEAD"));
    }

    /**
     * Splits the server's first reply into header and body and reads the sizes from it; null
     * while the header is not complete.
     */
    public ProxyResponse parseResponse(byte[] bytes, int length) {
        int end = indexOfHeaderEnd(bytes, length);
        if (end < 0) {
            return null;
        }
        ProxyResponse response = new ProxyResponse();
        // end lies just past the blank line, so the header keeps its closing CRLFCRLF. Example: a
        // 1000-byte read with end 300 gives a 300-byte header and a 700-byte body.
        response.header = new byte[end];
        System.arraycopy(bytes, 0, response.header, 0, end);
        // When the read ends exactly at the header, body stays null.
        if (length > end) {
            response.body = new byte[length - end];
            System.arraycopy(bytes, end, response.body, 0, length - end);
        }
        String header = new String(response.header);
        // With no Content-Length the value stays -1, and without Content-Range that -1 also
        // becomes fileSize.
        long contentLength = -1;
        Matcher m = CONTENT_LENGTH.matcher(header);
        if (m.find()) {
            contentLength = Long.parseLong(m.group(1));
        }
        m = CONTENT_RANGE.matcher(header);
        if (m.find()) {
            response.position = Long.parseLong(m.group(1));
            // Content-Range gives the last byte inclusively, hence the +1. Example: "bytes
            // 100-199/1000" gives position 100, contentLength 200 and fileSize 1000.
            response.contentLength = Long.parseLong(m.group(2)) + 1;
            response.fileSize = Long.parseLong(m.group(3));
        } else {
            response.position = 0;
            response.contentLength = contentLength;
            response.fileSize = contentLength;
        }
        return response;
    }

    /**
     * The request text asking for the bytes from start on.
     */
    public String buildRangeRequest(String request, int start) {
        return RequestInfo.withRange(request, start);
    }

    /** Index just past the blank line that ends an HTTP header, or -1. */
    private static int indexOfHeaderEnd(byte[] bytes, int length) {
        // Only CRLFCRLF counts as the end of a header. The bound i + 3 < length keeps the
        // four-byte check inside the valid part of the array.
        for (int i = 0; i + 3 < length; i++) {
            if (bytes[i] == '\r' && bytes[i + 1] == '\n' && bytes[i + 2] == '\r' && bytes[i + 3] == '\n') {
                return i + 4;
            }
        }
        return -1;
    }
}
