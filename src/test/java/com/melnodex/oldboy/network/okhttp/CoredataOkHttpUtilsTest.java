/*
 * Runs OkHttpUtils.download against a local JDK HTTP server that serves a 100 KiB file and a 404,
 * and records the listener's callbacks. The download finishes off the test thread, so each test
 * waits on a latch that any of the finishing callbacks releases. A good download must land whole
 * under the given name, with progress that strictly rises and ends at 100. A failed one must
 * report an error and leave no file at the target path.
 */
package com.melnodex.oldboy.network.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CoredataOkHttpUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private final byte[] body = new byte[100 * 1024];

    @Before
    public void startServer() throws Exception {
        for (int i = 0; i < body.length; i++) {
            // (byte) i repeats every 256 bytes, so a dropped or shifted chunk changes the file's
            // content.
            body[i] = (byte) i;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/bz.mp3", exchange -> {
            // A fixed length sends a Content-Length of 102400 with the body.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/missing.mp3", exchange -> {
            // Length −1 tells the JDK server there is no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static class Recorder implements OkHttpUtils.DownloadListener2 {
        /**
         * Count 1: whichever of onFileDownloaded, onAllDownloaded or onError comes first releases
         * the wait.
         */
        final CountDownLatch done = new CountDownLatch(1);
        final List<Integer> progress = new ArrayList<>();
        File file;
        Exception error;

        @Override public void onTextFile(File f) { }
        @Override public void onFileDownloaded(File f) { file = f; done.countDown(); }
        @Override public void onAllDownloaded(List<File> files) { done.countDown(); }
        @Override public void onError(Exception e) { error = e; done.countDown(); }
        @Override public void onDownloading(int p) { progress.add(p); }
    }

    @Test
    public void aDownloadReportsRisingProgressToAHundredAndTheWholeFile() throws Exception {
        Recorder recorder = new Recorder();
        String dir = folder.getRoot().getPath();
        OkHttpUtils.getInstance().download(url("/bz.mp3"), dir, "7.mp3", recorder);
        // await gives false after 10 seconds without a callback, so a stalled download fails the
        // test instead of hanging it.
        assertTrue(recorder.done.await(10, TimeUnit.SECONDS));

        assertNull(recorder.error);
        assertEquals(new File(dir, "7.mp3"), recorder.file);
        assertTrue(java.util.Arrays.equals(body, Files.readAllBytes(recorder.file.toPath())));
        assertFalse(recorder.progress.isEmpty());
        // The last progress value must be exactly 100.
        assertEquals(100, (int) recorder.progress.get(recorder.progress.size() - 1));
        // Each value must be strictly greater than the one before, so a repeated percentage fails.
        for (int i = 1; i < recorder.progress.size(); i++) {
            assertTrue(recorder.progress.get(i) > recorder.progress.get(i - 1));
        }
    }

    @Test
    public void aFailedDownloadLeavesNoFileThatLooksWhole() throws Exception {
        Recorder recorder = new Recorder();
        String dir = folder.getRoot().getPath();
        OkHttpUtils.getInstance().download(url("/missing.mp3"), dir, "8.mp3", recorder);
        assertTrue(recorder.done.await(10, TimeUnit.SECONDS));

        assertTrue(recorder.error != null);
        // The target name must not exist at all after the error, not even as a part-written file.
        assertFalse(new File(dir, "8.mp3").exists());
    }
}
