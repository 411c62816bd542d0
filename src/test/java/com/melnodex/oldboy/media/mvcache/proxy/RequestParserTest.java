/*
 * Exercises RequestParser, which sits between a local player and a remote media host. It gathers
 * the player's request header from chunks, rewrites it for the remote host and rebuilds it for a
 * new byte offset. It also splits the host's first reply into position, sizes and any body bytes
 * that came after the header.
 */
package com.melnodex.oldboy.media.mvcache.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melnodex.oldboy.media.mvcache.proxy.http.ProxyResponse;
import com.melnodex.oldboy.media.mvcache.proxy.http.RequestInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestParserTest {

    @Test
    public void thePlayersRequestIsPointedAtTheMediaServer() {
        // Arguments are the remote host and port, then the local host and port; with port −1 the
        // rewritten Host line carries no port.
        RequestParser parser = new RequestParser("cdn.example.com", -1, "127.0.0.1", 4000);
        String part1 = "GET /mv/1.mp4 HTTP/1.1\r\nHost: 127.0.0.1:4000\r\n";
        // A chunk without the blank line that ends the header gives null; once the second chunk
        // brings "\r\n\r\n", the joined header is returned.
        assertNull(parser.appendHeaderChunk(part1.getBytes(), part1.length()));
        String part2 = "Range: bytes=1000-\r\n\r\n";
        byte[] header = parser.appendHeaderChunk(part2.getBytes(), part2.length());
        RequestInfo request = parser.parseRequest(header);
        assertFalse(request.isHead);
        // The offset is read from "Range: bytes=1000-".
        assertEquals(1000, request.offset);
        assertTrue(request.url.contains("Host: cdn.example.com\r\n"));

        // Rebuilding for 5000 replaces the old Range line rather than adding a second one.
        String moved = parser.buildRangeRequest(request.url, 5000);
        assertTrue(moved.contains("Range: bytes=5000-\r\n"));
        assertFalse(moved.contains("bytes=1000-"));
    }

    @Test
    public void theFirstReplyIsSplitIntoHeaderAndBodyWithItsPlaceInTheFile() {
        RequestParser parser = new RequestParser("cdn.example.com", 8080, "127.0.0.1", 4000);
        byte[] reply = ("HTTP/1.1 206 Partial Content\r\nContent-Length: 4000\r\n"
                + "Content-Range: bytes 1000-4999/5000\r\n\r\nabcd").getBytes();
        ProxyResponse response = parser.parseResponse(reply, reply.length);
        // From "bytes 1000-4999/5000" the position is the range start, 1000, and both
        // contentLength and fileSize are the total, 5000, not the 4000 of Content-Length.
        assertEquals(1000, response.position);
        assertEquals(5000, response.contentLength);
        assertEquals(5000, response.fileSize);
        // The four bytes after the blank line become the body.
        assertEquals("abcd", new String(response.body));

        byte[] whole = "HTTP/1.1 200 OK\r\nContent-Length: 300\r\n\r\n".getBytes();
        ProxyResponse full = parser.parseResponse(whole, whole.length);
        // A 200 reply without Content-Range starts at 0 and takes its size from Content-Length,
        // 300; with nothing after the header the body is null.
        assertEquals(0, full.position);
        assertEquals(300, full.fileSize);
        assertNull(full.body);
        // A reply whose header has not ended yet gives null.
        assertNull(parser.parseResponse("HTTP/1.1 200 OK\r\n".getBytes(), 17));
    }
}
