/*
 * Wraps one lazily built HttpProxyCacheServer that serves media URLs through a local caching
 * proxy. Every static entry point reaches the proxy through getProxy, which builds it on first use
 * and yields null after a failed build. Each caller then falls back to the given url, false, null,
 * or no action. The cache directory and file-name generator are shared between createProxy and
 * getCacheFile, so a cached file's path can be rebuilt outside the proxy.
 */
package com.melnodex.common.util;

import android.os.Environment;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.melnodex.common.BaseApplicatoin;
import com.melnodex.base.log.AppLog;

import java.io.File;
import java.util.Locale;

public class MediaCacheManager {
    private static final String TAG = "MediaCacheServer";

    /**
     * Get instance of this class
     */
    public static MediaCacheManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holds instance of this class
     */
    private static class SingletonHolder {
        /**
         * Created when SingletonHolder is first loaded, on the first getInstance call, and the
         * JVM's class initialization guarantees a single instance.
         */
        private static final MediaCacheManager INSTANCE = new MediaCacheManager();
    }

    private HttpProxyCacheServer proxyServer;
    /**
     * Static and shared between calls; null means the default below is computed on first use,
     * while a value from setCacheDir is used as given.
     */
    private static String cacheDir;

    /**
     * Prohibit instantiation by other classes
     */
    private MediaCacheManager() {
    }


    /**
     * Get the cache file if cached and proxy is correct. otherwise null will return
     * @param url
     * @return
     */
    public static File getCacheFile(String url) {
        if (getInstance().getProxy()==null) {
            return null;
        }
        boolean isCached = MediaCacheManager.isCached(url);
        if (isCached) {
            try {
                File directory = getInstance().getCacheDirectory();
                // Uses the same directory and generator as createProxy, so the resulting path
                // points at the file the proxy wrote.
                String fileName = getInstance().createFileNameGenerator().generate(url);
                return new File(directory, fileName);
            } catch (Exception e) {
                AppLog.error(TAG, "getCacheFile: Error creating cache file");
            }
        }
        return null;
    }

    private File getCacheDirectory() {
        if (cacheDir == null) {
            // Prefers the external app cache when storage is mounted, otherwise the internal one;
            // the result is stored, so later calls reuse it even if the mount state changes.
            if (isExternalStorageMounted()) {
                cacheDir = BaseApplicatoin.getContext().getExternalCacheDir() + File.separator + "media_cache/";
            } else {
                cacheDir = BaseApplicatoin.getContext().getCacheDir() + File.separator + "media_cache/";
            }
        }
        return new File(cacheDir);
    }

    private com.danikula.videocache.file.FileNameGenerator createFileNameGenerator() {
        return url -> CacheUtils.getCacheFileName(url, false);
    }

    /**
     * Get HttpProxyCacheServer, created on first use
     * @return
     */
    private HttpProxyCacheServer getProxy() {
        if (null == proxyServer) {
            try {
                proxyServer = createProxy();
            } catch (Exception e) {
                //if failed, just return null; creation is tried again on the next call.
                AppLog.error(TAG, "getProxy: " + e.getMessage());
            }
        }
        return proxyServer;
    }

    /**
     * Get proxy url of a media file
     *
     * @param url media uri
     * @return proxy url, or the original url
     * if the proxy is unavailable
     */
    public static String getProxyUrl(String url) {
        return MediaCacheManager.buildProxyUrl(url, true);
    }

    public static String buildProxyUrl(String url, boolean allowCachedFileUri) {
        if (StringUtils.isEmpty(url)) {
            return url;
        }

        if (!isSupportedScheme(url)) {
            url = "file://" + url;
        }

        HttpProxyCacheServer proxyServer = MediaCacheManager.getInstance().getProxy();
        return proxyServer != null
                ? proxyServer.getProxyUrl(url, allowCachedFileUri)
                : url;
    }

    /**
     * Check external storage is mounted
     */
    private static boolean isExternalStorageMounted() {
        final String extStoreState = Environment.getExternalStorageState();
        if (extStoreState != null && extStoreState.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    private static boolean isSupportedScheme(String url) {
        if (url != null) {
            final String[] SUPPORTED_SCHEMES = new String[]{
                    "http",
                    "file",
                    "content"
            };
            for (String sheme : SUPPORTED_SCHEMES) {
                if (url.toLowerCase(Locale.US).startsWith(sheme)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Check whether the url is cached
     */
    public static boolean isCached(String url) {
        HttpProxyCacheServer proxyServer;
        proxyServer = getInstance().getProxy();
        if (proxyServer != null) {
            return proxyServer.isCached(url);
        }
        return false;

    }

    private HttpProxyCacheServer createProxy() {
        // 500 * 1024 * 1024 = 524288000 bytes, within int range; getCacheDirectory here fixes the
        // directory for the life of this proxy.
        return new HttpProxyCacheServer.Builder(BaseApplicatoin.getContext())
                .maxCacheSize(500 * 1024 * 1024) // 500mb max
                .cacheDirectory(getCacheDirectory())
                .fileNameGenerator(createFileNameGenerator())
                .build();
    }

    /**
     * HttpProxyCacheServer.o
     *
     * @param listener
     * @param url
     */
    public static void addCacheListener(CacheListener listener, String url) {
        HttpProxyCacheServer proxyServer = getInstance().getProxy();
        if (proxyServer != null)
            proxyServer.o(listener, url);
    }

    public static void setCacheDir(String dir) {
        // Only takes effect for a proxy not built yet, and for getCacheFile, which reads cacheDir
        // on each call.
        cacheDir = dir;
    }

    public static void shutdown() {
        // getProxy builds the proxy if it does not exist yet, so this call may create a server
        // before acting on it.
        HttpProxyCacheServer proxyServer = getInstance().getProxy();
        if (proxyServer != null)
            proxyServer.q();
    }

    /**
     * HttpProxyCacheServer.unregisterCacheListener
     *
     * @param listener
     */
    public static void removeCacheListener(CacheListener listener) {
        HttpProxyCacheServer proxyServer = getInstance().getProxy();
        if (proxyServer != null)
            proxyServer.unregisterCacheListener(listener);
    }

    /**
     * HttpProxyCacheServer.v
     *
     * @param listener
     * @param url
     */
    public static void addCacheListenerForUrl(CacheListener listener, String url) {
        HttpProxyCacheServer proxyServer = getInstance().getProxy();
        if (proxyServer != null)
            proxyServer.v(listener, url);
    }
}
