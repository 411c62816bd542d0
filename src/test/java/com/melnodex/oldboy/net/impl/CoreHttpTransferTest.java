/*
 * Runs HttpTransfer.download against a local JDK HTTP server to see how it feeds a DataListener.
 * The status comes in through onHeader, the body through onData and the final result through
 * onEnd, and that result must match what download returns. A served path gives success and its
 * body; an unserved path gives the 404 code both ways.
 */
package com.melnodex.oldboy.net.impl;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class CoreHttpTransferTest {

    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/body", exchange -> {
            byte[] body = "hello".getBytes("UTF-8");
            // A fixed length sends a Content-Length of 5 with the body.
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // Stopping with delay 0 closes the server without waiting for open exchanges, so the next
        // test starts its own.
        server.stop(0);
    }

    /**
     * Records what the transfer reports: the status from onHeader, every body byte from onData and
     * the result from onEnd.
     */
    private static class Sink implements BaseConnection.DataListener {
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        int status;
        int endResult = 1;

        @Override
        public boolean onHeader(String headers, int statCode, int totalSize) {
            status = statCode;
            return true;
        }

        @Override
        public boolean onData(byte[] bytes, int offset, int len) {
            data.write(bytes, offset, len);
            return true;
        }

        @Override
        public void onEnd(int result, int cause) {
            endResult = result;
        }
    }

    @Test
    public void theBodyReachesTheListenerAndEndsInSuccess() throws Exception {
        HttpTransfer transfer = new HttpTransfer(TransferFactory.getInstance());
        Sink sink = new Sink();
        transfer.setDataListener(sink);
        assertEquals(NetErrors.SUCCESS, transfer.download(base + "/body", 0, -1));
        assertEquals(200, sink.status);
        assertEquals("hello", sink.data.toString("UTF-8"));
        assertEquals(NetErrors.SUCCESS, sink.endResult);
    }

    @Test
    public void aMissingPageIsNotFound() throws Exception {
        HttpTransfer transfer = new HttpTransfer(TransferFactory.getInstance());
        Sink sink = new Sink();
        transfer.setDataListener(sink);
        // No context is registered for /none, so the JDK server answers 404.
        assertEquals(NetErrors.NOT_FOUND_404, transfer.download(base + "/none", 0, -1));
        assertEquals(NetErrors.NOT_FOUND_404, sink.endResult);
    }
}
