package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for SVGAPlayer's parser. It downloads a .svga file (or reads it from SVGACache) on a
 * worker thread and hands the bytes back as an SVGAVideoEntity on the main thread; it does not
 * decode the animation itself.
 */
public class SVGAParser {
    public static final Companion Companion = new Companion();

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    /** Result of a download made only to fill the cache. */
    public interface c {
        void onComplete();

        void onError();
    }

    public static class Companion {
        private SVGAParser shared;

        public synchronized SVGAParser shareParser() {
            if (shared == null) shared = new SVGAParser();
            return shared;
        }
    }

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int frameWidth;
    private int frameHeight;

    public void init(Context context) {
        SVGACache.INSTANCE.setDir(new File(context.getApplicationContext().getCacheDir(), "svga"));
    }

    /**
     * The size is kept but never read, because nothing is decoded here; SVGAPlayer uses it to
     * scale the images it decodes.
     */
    public void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    public void decodeFromURL(final URL url, final ParseCompletion callback, Object playCallback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final byte[] data = load(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) return;
                        if (data == null) callback.onError();
                        else callback.onComplete(new SVGAVideoEntity(data));
                    }
                });
            }
        });
    }

    /** Downloads into the cache only. */
    public void I(final URL url, final c callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                byte[] data = load(url);
                if (callback == null) return;
                if (data == null) callback.onError();
                else callback.onComplete();
            }
        });
    }

    private byte[] load(URL url) {
        String key = SVGACache.INSTANCE.buildCacheKey(url.toString());
        File file = SVGACache.INSTANCE.buildCacheFile(key);
        try {
            if (file != null && SVGACache.INSTANCE.isCached(key)) {
                return readAll(new FileInputStream(file));
            }
            byte[] data = readAll(url.openStream());
            if (file != null) {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            }
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
