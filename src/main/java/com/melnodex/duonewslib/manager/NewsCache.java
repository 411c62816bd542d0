/*
 * Keeps per-category JSON snapshots on disk. save serializes a NewsBean to news_<category>.json in
 * the http cache directory, and load parses that file back. Both run on one single-thread
 * executor, so a load queued after a save sees the written file. Loaded results reach the caller
 * through the main handler.
 */
package com.melnodex.duonewslib.manager;

import com.google.gson.Gson;
import com.melnodex.duonewslib.DuoNewsLib;
import com.melnodex.duonewslib.bean.NewsBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The last news page of each category, kept as JSON in the http cache folder so a page can show
 * something before its first request returns. Files are read and written off the main thread.
 */
public class NewsCache {

    public interface Callback {
        /** news is null when nothing is cached. Called on the main thread. */
        void onLoaded(NewsBean news);
    }

    /**
     * A single thread handles all file access, so a read and a write never overlap.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private static File file(String categoryId) {
        // The category id goes into the file name unchanged; for example, the id news_hot gives
        // the file news_news_hot.json.
        return new File(DuoNewsLib.getInstance().getHttpCachePath(), "news_" + categoryId + ".json");
    }

    /** Reads the cached page of a category. */
    public static void load(final String categoryId, final Callback callback) {
        EXECUTOR.execute(() -> {
            NewsBean news = null;
            File file = file(categoryId);
            // A missing file, a read error or bad JSON all end with a null page, and load still
            // reports that null to the callback.
            if (file.exists()) {
                try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
                    news = new Gson().fromJson(reader, NewsBean.class);
                } catch (Exception ignored) {
                }
            }
            final NewsBean result = news;
            // Copied into a final local because the posted lambda cannot capture news, which is
            // reassigned above.
            DuoNewsLib.getMainHandler().post(() -> callback.onLoaded(result));
        });
    }

    /** Stores the page as the category's cached one. */
    public static void save(final String categoryId, final NewsBean news) {
        // Serialized on the caller's thread, so changes made to the bean after save returns do not
        // affect what is written.
        final String json = new Gson().toJson(news);
        EXECUTOR.execute(() -> {
            File file = file(categoryId);
            File dir = file.getParentFile();
            // The folder is created here as well, so saving does not depend on CacheManager.init
            // having run.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // Opening the FileOutputStream truncates the older page before writing; any error is
            // ignored.
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
                writer.write(json);
            } catch (Exception ignored) {
            }
        });
    }
}
