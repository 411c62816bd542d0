/*
 * One lazily built OkHttpClient serves two paths. fetchString and postForString block the caller
 * and return the body text through execute. downloadFile and the song downloads start a new
 * thread, which calls download once per file and reports to a DownloadListener2. download writes
 * each file to a .tmp file and renames it at the end. downloadCall and downloadCancelled are
 * shared by every download, so cancel stops whichever download is running, and starting a new
 * download clears an earlier cancel.
 */
package com.melnodex.oldboy.network.okhttp;

import com.melnodex.oldboy.data.bean.Song;
import com.melnodex.oldboy.storage.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's one OkHttp client: text requests for the request layer (on the caller's thread) and
 * file downloads for singing (on a thread of their own).
 */
public class OkHttpUtils {

    /**
     * Values are in seconds, as the TimeUnit.SECONDS below shows. No write or whole-call timeout
     * is set, so OkHttp's defaults apply to those.
     */
    private static final int CONNECT_TIMEOUT = 60;
    private static final int READ_TIMEOUT = 30;

    private static OkHttpUtils sInstance;

    private final OkHttpClient client;
    /**
     * The call for the file being fetched, kept so that cancel can abort it; it is null between
     * files.
     */
    private volatile Call downloadCall;
    /**
     * Checked at the start of each file, so a cancel between files also stops the files that
     * remain.
     */
    private volatile boolean downloadCancelled;

    /**
     * 伴奏/歌词下载的回调, called on the download thread.
     */
    public interface DownloadListener2 {
        /** The lyric text file is in (it is fetched before the audio). */
        void onTextFile(File file);

        /** The one file of downloadFile is in. */
        void onFileDownloaded(File file);

        /** All files of downloadSongFiles are in. */
        void onAllDownloaded(List<File> files);

        /**
         * Also called after cancel, because a cancelled call makes download throw an IOException.
         */
        void onError(Exception e);

        /** The file being fetched is this far along, in percent. */
        void onDownloading(int progress);
    }

    private OkHttpUtils() {
        client = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized OkHttpUtils getInstance() {
        if (sInstance == null) {
            sInstance = new OkHttpUtils();
        }
        return sInstance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * The body of a GET, or null when the server answers with an error status.
     */
    public String fetchString(String url) throws IOException {
        return execute(new Request.Builder().url(url).get().build());
    }

    /**
     * The body of a POST, or null when the server answers with an error status.
     */
    public String postForString(String url, RequestBody body) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        if (body != null) {
            builder.post(body);
        } else {
            // OkHttp's post needs a body, so a null body is sent as an empty one.
            builder.post(RequestBody.create(null, new byte[0]));
        }
        return execute(builder.build());
    }

    private String execute(Request request) throws IOException {
        Response response = client.newCall(request).execute();
        try {
            // isSuccessful means a 2xx status. Any other status gives null instead of an
            // exception; only failures to get a response throw.
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            // string reads the whole body into memory, and the close in finally runs after it.
            return response.body().string();
        } finally {
            response.close();
        }
    }

    /**
     * Downloads url into dir/name on a thread of its own.
     */
    public void downloadFile(final String url, final String dir, final String name, final DownloadListener2 listener) {
        // Reset on the caller's thread before the new thread starts, so an earlier cancel does not
        // stop this download.
        downloadCancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The listener hears this file's progress and then onFileDownloaded with the
                    // finished target. Every failure, cancel included, ends in onError.
                    File file = download(url, new File(dir, name), listener);
                    if (listener != null) {
                        listener.onFileDownloaded(file);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError(e);
                    }
                }
            }
        }, "OkHttpUtils-download").start();
    }

    /**
     * Downloads the song's lyric (bzid.txt, reported first by onTextFile), accompaniment
     * (bzid.mp3) and original (bzidorigin.mp3, the name BanzouBean.toSong looks for), those it has
     * urls for, into the singing folder.
     */
    public void downloadSongFiles(final Song song, final DownloadListener2 listener) {
        // A null song throws here on the caller's thread, before any thread starts; bzid is turned
        // into text for the file names.
        downloadSongFiles(String.valueOf(song.bzid), song.lyricxUrl, song.banzouURL, song.originUrl, listener);
    }

    /** downloadFile under the recording page's name. */
    public void download(String url, String dir, String name, DownloadListener2 listener) {
        downloadFile(url, dir, name, listener);
    }

    /** downloadSongFiles for the recording page's song. */
    public void downloadSong(com.gallavia.ksing.bean.Song song, DownloadListener2 listener) {
        // Reads the same fields as the other overload, so both song types are saved under the same
        // file names.
        downloadSongFiles(String.valueOf(song.bzid), song.lyricxUrl, song.banzouURL, song.originUrl, listener);
    }

    private void downloadSongFiles(final String bzid, final String lyricxUrl, final String banzouURL,
                                   final String originUrl, final DownloadListener2 listener) {
        downloadCancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // All three files go into the one folder that StoragePaths.getDirPath returns.
                String dir = StoragePaths.getDirPath(19);
                List<File> files = new ArrayList<File>();
                try {
                    if (lyricxUrl != null && lyricxUrl.length() > 0) {
                        // The lyric is fetched without a listener, so it reports no progress.
                        // onTextFile follows right after it, before any audio is fetched.
                        File lyric = download(lyricxUrl, new File(dir, bzid + ".txt"), null);
                        files.add(lyric);
                        if (listener != null) {
                            listener.onTextFile(lyric);
                        }
                    }
                    if (banzouURL != null && banzouURL.length() > 0) {
                        // Only the accompaniment download gets the listener, so onDownloading
                        // percentages refer to this file alone.
                        files.add(download(banzouURL, new File(dir, bzid + ".mp3"), listener));
                    }
                    if (originUrl != null && originUrl.length() > 0) {
                        // Example: bzid 42 gives 42.txt, 42.mp3 and 42origin.mp3.
                        files.add(download(originUrl, new File(dir, bzid + "origin.mp3"), null));
                    }
                    if (listener != null) {
                        // files holds only the downloads that had a url, in the order lyric,
                        // accompaniment, original. With no urls at all it is empty, and
                        // onAllDownloaded still fires.
                        listener.onAllDownloaded(files);
                    }
                } catch (Exception e) {
                    // Files that were already finished stay on disk when a later one fails.
                    if (listener != null) {
                        listener.onError(e);
                    }
                }
            }
        }, "OkHttpUtils-download").start();
    }

    /**
     * Stops the download that is running; its listener gets onError.
     */
    public void cancel() {
        // The flag is set before the call is cancelled, so a file that has not started yet is
        // refused by the check in download.
        downloadCancelled = true;
        Call call = downloadCall;
        if (call != null) {
            // Cancelling makes the execute or read in download throw an IOException, which the
            // download thread passes to onError.
            call.cancel();
        }
    }

    /**
     * Writes the body into a .tmp file beside target and renames it when complete, so a broken
     * download never leaves a file that looks whole. The listener, when given, hears the progress
     * in percent each time it moves on.
     */
    private File download(String url, File target, DownloadListener2 listener) throws IOException {
        // A cancel made since this download began stops it here, before any request goes out.
        if (downloadCancelled) {
            throw new IOException("Canceled");
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            // A folder that cannot be created shows up later as an IOException from
            // FileOutputStream.
            parent.mkdirs();
        }
        Call call = client.newCall(new Request.Builder().url(url).get().build());
        downloadCall = call;
        Response response = call.execute();
        // Example: the target 42.mp3 is first written as 42.mp3.tmp.
        File tmp = new File(target.getPath() + ".tmp");
        try {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                // A non-2xx status throws, which the thread reports through onError; the finally
                // block still closes the response.
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            InputStream in = body.byteStream();
            FileOutputStream out = new FileOutputStream(tmp);
            // contentLength is -1 when the server sends no length, and then no progress is
            // reported.
            long total = body.contentLength();
            long done = 0;
            int lastProgress = -1;
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (listener != null && total > 0) {
                        // done * 100 is computed in long, so it cannot overflow on large files.
                        // Example: 512000 of 2048000 bytes gives 25. Reporting only on a change
                        // keeps this to at most 101 calls per file.
                        int progress = (int) (done * 100 / total);
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            listener.onDownloading(progress);
                        }
                    }
                }
            } finally {
                out.close();
            }
        } finally {
            response.close();
            // Cleared whether the body finished or failed, so a later cancel does not touch a call
            // that has already ended.
            downloadCall = null;
        }
        if (target.exists()) {
            target.delete();
        }
        // If the rename fails, the .tmp file stays behind and an exception is thrown, and by then
        // any older target has already been deleted.
        if (!tmp.renameTo(target)) {
            throw new IOException("Cannot write " + target);
        }
        return target;
    }
}
