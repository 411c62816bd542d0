// Stand-in for AndroidVideoCache's com.danikula.videocache.HttpProxyCacheServer (not served): a
// small local caching proxy. The player asks 127.0.0.1 for a url; the first full read of it is
// streamed from the origin to the player and written to the cache directory at the same time, and
// later reads come from the cached file. A request from an offset that is not cached yet goes
// straight to the origin. The shrunk names o, q, r and v that callers use are kept beside the
// full ones.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.danikula.videocache.file.FileNameGenerator;
import com.danikula.videocache.file.Md5FileNameGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {
    private static final String TAG = "HttpProxyCacheServer";
    private static final String HOST = "127.0.0.1";

    private final File cacheRoot;
    private final FileNameGenerator fileNameGenerator;
    private final long maxCacheSize;
    private final ServerSocket serverSocket;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, List<CacheListener>> listeners = new ConcurrentHashMap<>();

    private HttpProxyCacheServer(Builder builder) throws IOException {
        cacheRoot = builder.cacheRoot;
        fileNameGenerator = builder.fileNameGenerator;
        maxCacheSize = builder.maxCacheSize;
        cacheRoot.mkdirs();
        serverSocket = new ServerSocket(0, 8, InetAddress.getByName(HOST));
        pool.submit(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        });
    }

    public String getProxyUrl(String url) {
        return getProxyUrl(url, true);
    }

    /**
     * Here a proxy url is built whenever the file is not cached; the library first pings its own
     * server and hands back the plain url if that ping fails.
     */
    public String getProxyUrl(String url, boolean allowCachedFileUri) {
        if (allowCachedFileUri && isCached(url)) {
            return Uri.fromFile(getCacheFile(url)).toString();
        }
        try {
            return "http://" + HOST + ":" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            return url;
        }
    }

    public boolean isCached(String url) {
        return getCacheFile(url).exists();
    }

    public void registerCacheListener(CacheListener listener, String url) {
        List<CacheListener> list = listeners.get(url);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(url, list);
        }
        if (!list.contains(listener)) list.add(listener);
    }

    public void unregisterCacheListener(CacheListener listener, String url) {
        List<CacheListener> list = listeners.get(url);
        if (list != null) list.remove(listener);
    }

    public void unregisterCacheListener(CacheListener listener) {
        for (List<CacheListener> list : listeners.values()) list.remove(listener);
    }

    public void shutdown() {
        listeners.clear();
        try {
            serverSocket.close();
        } catch (IOException e) {
            Log.w(TAG, "close", e);
        }
        pool.shutdownNow();
    }

    /** Deletes the cached file of a url. */
    public void deleteCache(String url) throws ProxyCacheException {
        File file = getCacheFile(url);
        if (file.exists() && !file.delete()) {
            throw new ProxyCacheException("cannot delete " + file);
        }
    }

    /** Shrunk name of registerCacheListener. */
    public void o(CacheListener listener, String url) {
        registerCacheListener(listener, url);
    }

    /** Shrunk name of shutdown. */
    public void q() {
        shutdown();
    }

    /** Shrunk name of deleteCache. */
    public void r(String url) throws ProxyCacheException {
        deleteCache(url);
    }

    /** Shrunk name of unregisterCacheListener for one url. */
    public void v(CacheListener listener, String url) {
        unregisterCacheListener(listener, url);
    }

    private File getCacheFile(String url) {
        return new File(cacheRoot, fileNameGenerator.generate(url));
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                pool.submit(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String requestLine = reader.readLine();
            long offset = 0;
            String line;
            while ((line = reader.readLine()) != null && line.length() > 0) {
                String lower = line.toLowerCase();
                if (lower.startsWith("range:") && lower.contains("bytes=")) {
                    String spec = lower.substring(lower.indexOf("bytes=") + 6).trim();
                    int dash = spec.indexOf('-');
                    if (dash > 0) offset = Long.parseLong(spec.substring(0, dash).trim());
                }
            }
            if (requestLine == null) return;
            String[] parts = requestLine.split(" ");
            String url = URLDecoder.decode(parts[1].substring(1), "UTF-8");
            OutputStream out = socket.getOutputStream();
            File cached = getCacheFile(url);
            if (cached.exists()) {
                serveFile(cached, offset, out);
                notifyListeners(cached, url, 100);
            } else {
                // Only a request from offset 0 fills the cache here, and its .download file is
                // deleted if the read stops short; the library keeps the partial file, resumes it
                // later, and also caches ranged reads that start within a fifth of the length past
                // the cached part.
                serveFromOrigin(url, offset, out, offset == 0 ? cached : null);
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "request failed", e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void serveFile(File file, long offset, OutputStream out) throws IOException {
        long length = file.length();
        if (offset >= length) offset = 0;
        // The type of a cached file is always video/mp4 in this stub; the library stores the type
        // the origin sent and replays it.
        writeHeaders(out, offset > 0, offset, length, "video/mp4");
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            raf.seek(offset);
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = raf.read(buffer)) != -1) out.write(buffer, 0, read);
        } finally {
            raf.close();
        }
        out.flush();
    }

    /**
     * Each request opens its own origin connection in this stub; the library shares one download
     * among all clients of the same url.
     */
    private void serveFromOrigin(String url, long offset, OutputStream out, File cacheTarget) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        if (offset > 0) connection.setRequestProperty("Range", "bytes=" + offset + "-");
        InputStream in = connection.getInputStream();
        boolean partial = connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
        long contentLength = connection.getContentLength();
        long total = contentLength < 0 ? -1 : contentLength + (partial ? offset : 0);
        String mime = connection.getContentType() == null ? "video/mp4" : connection.getContentType();
        writeHeaders(out, partial, partial ? offset : 0, total, mime);
        File temp = cacheTarget == null ? null : new File(cacheTarget.getPath() + ".download");
        OutputStream fileOut = temp == null ? null : new FileOutputStream(temp);
        long written = 0;
        int lastPercent = -1;
        boolean complete = false;
        try {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (fileOut != null) fileOut.write(buffer, 0, read);
                written += read;
                out.write(buffer, 0, read);
                if (temp != null && contentLength > 0) {
                    int percent = (int) (written * 100 / contentLength);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        notifyListeners(temp, url, percent);
                    }
                }
            }
            out.flush();
            complete = contentLength < 0 || written == contentLength;
        } finally {
            in.close();
            connection.disconnect();
            if (fileOut != null) {
                fileOut.close();
                if (complete && temp.renameTo(cacheTarget)) {
                    notifyListeners(cacheTarget, url, 100);
                    trimCache();
                } else {
                    temp.delete();
                }
            }
        }
    }

    private static void writeHeaders(OutputStream out, boolean partial, long offset, long total, String mime) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(partial ? "HTTP/1.1 206 PARTIAL CONTENT\r\n" : "HTTP/1.1 200 OK\r\n");
        sb.append("Accept-Ranges: bytes\r\n");
        if (total >= 0) {
            sb.append("Content-Length: ").append(total - offset).append("\r\n");
            if (partial) sb.append("Content-Range: bytes ").append(offset).append('-').append(total - 1).append('/').append(total).append("\r\n");
        }
        sb.append("Content-Type: ").append(mime).append("\r\n\r\n");
        out.write(sb.toString().getBytes("UTF-8"));
    }

    private void notifyListeners(File file, String url, int percents) {
        List<CacheListener> list = listeners.get(url);
        if (list == null) return;
        for (CacheListener listener : list) listener.onCacheAvailable(file, url, percents);
    }

    /** Deletes the least recently written files until the directory fits maxCacheSize. */
    private void trimCache() {
        File[] files = cacheRoot.listFiles();
        if (files == null) return;
        List<File> list = new ArrayList<>(Arrays.asList(files));
        long size = 0;
        for (File f : list) size += f.length();
        // Reading a cached file never updates lastModified here, so the first-written file goes
        // first even if it was just played; the library's LRU disk usage marks files as used when
        // they are opened.
        java.util.Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : list) {
            if (size <= maxCacheSize) break;
            if (f.getName().endsWith(".download")) continue;
            long len = f.length();
            if (f.delete()) size -= len;
        }
    }

    public static final class Builder {
        private File cacheRoot;
        private FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
        private long maxCacheSize = 512L * 1024 * 1024;

        public Builder(Context context) {
            // Always the app's internal cache directory in this stub; the library prefers the
            // external cache directory when it is usable.
            cacheRoot = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File file) {
            cacheRoot = file;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            fileNameGenerator = generator;
            return this;
        }

        public Builder maxCacheSize(long maxSize) {
            maxCacheSize = maxSize;
            return this;
        }

        public HttpProxyCacheServer build() {
            try {
                return new HttpProxyCacheServer(this);
            } catch (IOException e) {
                throw new IllegalStateException("cannot start the cache proxy", e);
            }
        }
    }
}
