package com.melnodex.oldboy.device.dlna.dms;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;

import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.DeviceType;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.model.types.UDN;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The phone's own media server for casting local files: a UPnP MediaServer device (with the empty
 * DmsContentDirectoryService) and an HTTP server on a free port that hands out the files whose
 * URLs getFileUrl builds, with byte-range support for renderers that seek.
 */
public class MediaServer {
    private static final String TAG = "MediaServer";
    private static final String FILE_PATH_PREFIX = "/file";

    private final LocalDevice localDevice;
    private final DmsContentDirectoryService contentDirectory = new DmsContentDirectoryService();
    private final InetAddress address;
    private final Set<String> sharedPaths = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private ServerSocket serverSocket;

    public MediaServer(Context context) {
        address = NetworkUtils.getLocalInetAddress(context);
        localDevice = new LocalDevice(new DeviceIdentity(new UDN(UUID.randomUUID())),
                new DeviceType("schemas-upnp-org", "MediaServer", 1),
                new DeviceDetails(Build.MODEL + " MediaServer"),
                new Service[]{new Service(new UDAServiceType("ContentDirectory"))});
        try {
            serverSocket = new ServerSocket(0);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    acceptLoop();
                }
            }, TAG);
            thread.setDaemon(true);
            thread.start();
        } catch (IOException e) {
            Log.e(TAG, "http server not started", e);
        }
    }

    public LocalDevice getLocalDevice() {
        return localDevice;
    }

    public DmsContentDirectoryService getContentDirectory() {
        return contentDirectory;
    }

    /**
     * The URL a renderer on the same network uses to fetch the file at filePath.
     */
    public String getFileUrl(String filePath) {
        String host = address == null ? "127.0.0.1" : address.getHostAddress();
        int port = serverSocket == null ? 0 : serverSocket.getLocalPort();
        sharedPaths.add(filePath);
        return "http://" + host + ":" + port + FILE_PATH_PREFIX + Uri.encode(filePath, "/");
    }

    public void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            serverSocket = null;
        }
    }

    private void acceptLoop() {
        ServerSocket server = serverSocket;
        while (server != null && !server.isClosed()) {
            try {
                final Socket socket = server.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, TAG + "-client").start();
            } catch (IOException e) {
                // Closed by stop().
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String requestLine = reader.readLine();
            long rangeStart = -1;
            long rangeEnd = -1;
            String line;
            while ((line = reader.readLine()) != null && line.length() > 0) {
                String lower = line.toLowerCase();
                if (lower.startsWith("range:") && lower.contains("bytes=")) {
                    String spec = line.substring(lower.indexOf("bytes=") + 6).trim();
                    int dash = spec.indexOf('-');
                    if (dash > 0) {
                        rangeStart = Long.parseLong(spec.substring(0, dash).trim());
                        String end = spec.substring(dash + 1).trim();
                        if (end.length() > 0) {
                            rangeEnd = Long.parseLong(end);
                        }
                    }
                }
            }
            OutputStream out = socket.getOutputStream();
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            File file = null;
            if (parts.length >= 2 && parts[1].startsWith(FILE_PATH_PREFIX)) {
                String path = Uri.decode(parts[1].substring(FILE_PATH_PREFIX.length()));
                if (sharedPaths.contains(path)) {
                    file = new File(path);
                }
            }
            if (file == null || !file.isFile()) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
                out.flush();
                return;
            }
            long length = file.length();
            boolean partial = rangeStart >= 0 && rangeStart < length;
            long start = partial ? rangeStart : 0;
            long end = partial && rangeEnd >= start && rangeEnd < length ? rangeEnd : length - 1;
            StringBuilder header = new StringBuilder();
            header.append(partial ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
            header.append("Content-Type: ").append(mimeType(file.getName())).append("\r\n");
            header.append("Accept-Ranges: bytes\r\n");
            header.append("Content-Length: ").append(end - start + 1).append("\r\n");
            if (partial) {
                header.append("Content-Range: bytes ").append(start).append('-').append(end).append('/').append(length).append("\r\n");
            }
            header.append("Connection: close\r\n\r\n");
            out.write(header.toString().getBytes("UTF-8"));
            boolean head = parts[0].equalsIgnoreCase("HEAD");
            if (!head) {
                RandomAccessFile raf = new RandomAccessFile(file, "r");
                try {
                    raf.seek(start);
                    byte[] buffer = new byte[64 * 1024];
                    long remaining = end - start + 1;
                    while (remaining > 0) {
                        int read = raf.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                        if (read < 0) {
                            break;
                        }
                        out.write(buffer, 0, read);
                        remaining -= read;
                    }
                } finally {
                    raf.close();
                }
            }
            out.flush();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "request failed", e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String mimeType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".mp4")) return "video/mp4";
        if (lower.endsWith(".mp3")) return "audio/mpeg";
        if (lower.endsWith(".m4a")) return "audio/mp4";
        if (lower.endsWith(".flv")) return "video/x-flv";
        return "application/octet-stream";
    }
}
