/*
 * Owns one process-wide HTTP caching proxy and turns a video bean into the uri the player should
 * open. getInstance must be followed by init with a Context before the proxy exists. Until then,
 * every proxy method does nothing or returns null or false. getPlayUri tries a stored copy, then a
 * local file, then the proxy url, and reports each choice to the MV cache observers through
 * MessageManager. Cached files are named by a generator kept in a field, so getCachePath computes
 * the same name the proxy writes.
 */
package com.melnodex.oldboy.video.mgr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.ProxyCacheException;
import com.danikula.videocache.file.FileNameGenerator;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.oldboy.base.messagemgr.MessageID;
import com.melnodex.oldboy.base.messagemgr.MessageManager;
import com.melnodex.oldboy.callback.MvCacheListener;
import com.melnodex.oldboy.storage.StoragePaths;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.download.DownloadManager2;
import com.melnodex.oldboy.lifecycle.NetworkPolicy;
import com.melnodex.common.util.FileUtils2;

import java.io.File;

public class VideoCacheManager {
  @SuppressLint("StaticFieldLeak")
  private static volatile VideoCacheManager instance;
  /**
   * Static, and set from StoragePaths each time getInstance finds no instance; getCacheDir creates
   * the folder on demand.
   */
  private static String cacheDir;
  private HttpProxyCacheServer proxyServer;
  private Context context;
  private FileNameGenerator fileNames;

  private VideoCacheManager() {

  }

  public static VideoCacheManager getInstance() {
    if (instance == null) {
      synchronized (VideoCacheManager.class) {
        if (instance == null) {
          instance = new VideoCacheManager();
        }
      }
      cacheDir = StoragePaths.getDirPath(7);
    }
    return instance;
  }

  /**
   * Returns true only when it has just created the folder; an existing folder or a failed mkdirs
   * gives false.
   */
  public static boolean ensureDirectory(String dir) {
    File dirPath = new File(dir);
    if (!dirPath.exists()) {
      return dirPath.mkdirs();
    }
    return false;
  }

  /**
   * Keeps the first proxy across calls, so a later init only replaces the context. A new proxy is
   * built only after release or after a build that failed.
   */
  public void init(Context context) {
    this.context = context;
    if (proxyServer == null) {
      proxyServer = createProxyServer();
    }
  }

  /** Stops the proxy; the next init starts a new one. */
  public void release() {
    if (proxyServer != null) {
      proxyServer.shutdown();
      proxyServer = null;
    }
  }

  /**
   * The file the proxy caches the bean's video into: the finished file, or while it is still
   * being written, the unfinished one beside it (with the ".download" ending). Null without a
   * proxy.
   */
  public String getCachePath(final CommonBean bean, final String format) {
    if (proxyServer == null || bean == null || TextUtils.isEmpty(bean.mDUrl)) {
      return null;
    }
    File file = new File(getCacheDir(), fileNames.generate(bean.mDUrl));
    if (!file.exists()) {
      file = new File(file.getPath() + ".download");
    }
    return file.getPath();
  }

  /**
   * A seek past the cached part is read from the origin (the proxy asks it for that offset, or the
   * player does without a proxy), so it needs the network.
   */
  public boolean isSeekSupported() {
    return NetworkUtils.isNetworkAvailable();
  }

  /**
   * The player asks for the new offset itself and the proxy serves it from the origin, so nothing
   * is left to do here.
   */
  public void onSeekOutOfBuffer() {
  }

  public boolean isCached(final String url) {
    if (proxyServer == null) {
      return false;
    }
    return proxyServer.isCached(url);
  }

  private HttpProxyCacheServer createProxyServer() {
    HttpProxyCacheServer proxyServer = null;
    try {
      // The generator is stored in fileNames while the builder is set up, so it is set whenever a
      // proxy was built.
      proxyServer = new HttpProxyCacheServer.Builder(context).cacheDirectory(new File(getCacheDir())).fileNameGenerator(fileNames = new FileNameGenerator() {
        @Override
        public String generate(String url) {
          String name = url;
          String[] split = url.split("/");
          if (split.length > 0) {
            name = split[split.length - 1];
            if (split[split.length - 1].length() < 32 && split.length > 1) {
              name = split[split.length - 2] + "_" + split[split.length - 1];
            }
          }
          return name;
        }
      }).build();

    } catch (Exception e) {
      // without a proxy, playback uses the original url
    }

    return proxyServer;
  }

  public void registerListener(final CacheListener listener, final String url) {
    if (proxyServer == null) {
      return;
    }
    proxyServer.registerCacheListener(listener, url);
  }

  public void unregisterListener(final CacheListener listener) {
    if (proxyServer == null) {
      return;
    }
    proxyServer.unregisterCacheListener(listener);
  }

  /**
   * Proxy exceptions are printed and swallowed, so callers get no sign of failure.
   */
  public void evictCache(final String url) {
    if (proxyServer == null) {
      return;
    }
    try {
      proxyServer.r(url);
    } catch (ProxyCacheException e) {
      e.printStackTrace();
    }
  }

  /**
   * Deletes the path DownloadManager2 gives for the bean; the proxy is not involved.
   */
  public void deleteCache(final CommonBean bean) {
    String url = DownloadManager2.getUrlFilePath(bean);
    FileUtils2.deleteFile(url);
  }

  public String getCacheDir() {
    String dir = cacheDir;
    ensureDirectory(dir);
    return dir;
  }

  public Uri getPlayUri(final CommonBean bean, final String url) {
    // First choice is a uri the network policy's cache store already holds for this bean and url,
    // reported to observers as done.
    Uri uri =
        NetworkPolicy.getCacheStore().getCacheUri(bean, url);
    if (uri != null) {
      MessageManager.getInstance().sendMessage(MessageID.OBSERVER_MVCACHE,
          new MessageManager.Caller<MvCacheListener>() {
            @Override
            public void call() {
              ob.onUriDone(uri);
            }
          });
      return uri;
    }

    // A bean whose url is already a path under /storage plays as a local file without the proxy.
    if (!TextUtils.isEmpty(bean.mDUrl) && bean.mDUrl.startsWith("/storage")) {
      final Uri fileUri = Uri.parse(bean.mDUrl);
      MessageManager.getInstance().sendMessage(MessageID.OBSERVER_MVCACHE,
          new MessageManager.Caller<MvCacheListener>() {
            @Override
            public void call() {
              ob.onUriDone(fileUri);
            }
          });
      return fileUri;
    }

    // Offline with nothing cached: observers get code 3 and the caller gets null.
    if (!NetworkUtils.isNetworkAvailable()
        && (proxyServer == null || !proxyServer.isCached(bean.mDUrl))) {
      MessageManager.getInstance().sendMessage(MessageID.OBSERVER_MVCACHE,
          new MessageManager.Caller<MvCacheListener>() {
            @Override
            public void call() {
              ob.onCodeResult(3);
            }
          });
      return null;
    }
    // Without a proxy, the origin url is played directly and reported as not cached.
    if (proxyServer == null) {
      final Uri originUri = Uri.parse(bean.mDUrl);
      MessageManager.getInstance().sendMessage(MessageID.OBSERVER_MVCACHE,
          new MessageManager.Caller<MvCacheListener>() {
            @Override
            public void call() {
              ob.onUriChecked(originUri, false);
            }
          });
      return originUri;
    }
    // The flag tells observers whether the proxy already holds this url before they get its proxy
    // uri.
    final boolean isCached = proxyServer.isCached(bean.mDUrl);
    final Uri proxyUri = Uri.parse(proxyServer.getProxyUrl(bean.mDUrl));
    MessageManager.getInstance().sendMessage(MessageID.OBSERVER_MVCACHE,
        new MessageManager.Caller<MvCacheListener>() {
          @Override
          public void call() {
            ob.onUriChecked(proxyUri, isCached);
          }
        });
    return proxyUri;
  }

  /**
   * Starts caching the video being played: its play uri (downloaded file, local file or the
   * proxy's uri, through which the proxy caches while the player reads) goes to the MV cache
   * listeners.
   */
  public void startCache(final CommonBean bean, final String format) {
    // The returned uri is dropped, so the result reaches others only through the observers.
    getPlayUri(bean, format);
  }

  public void addPlayingVideo(final CommonBean bean, final String format) {
    startCache(bean, format);
  }

  /**
   * The proxy fetches a url only while a player reads it, and keeps an unfinished copy apart from
   * the cached file, so once the player is released the url's caching has stopped and nothing is
   * left to cancel here.
   */
  public void stopCache(final String url) {
  }

  public void stopCaching(final String url) {
    stopCache(url);
  }
}
