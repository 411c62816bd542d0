/*
 * Takes the download listener's results and applies them to the recording page. Each result is
 * posted to the page's handler and dropped once the page is destroyed. Single files or a whole
 * batch set the song's paths and "downloaded" flags. The lyric file is loaded right away. The
 * accompaniment, or the full batch, ends in finished(), which marks the bar complete; an error
 * marks it failed.
 */
package com.melnodex.oldboy.sing;

import com.melnodex.oldboy.network.okhttp.OkHttpUtils;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;

import java.io.File;
import java.util.List;

/**
 * Download of the accompaniment (and lyric and original) for the recording page. Results arrive
 * on the download thread and are applied on the page's handler: the files go into the song, the
 * progress bar ends finished (tap to start singing) or failed (tap to retry).
 */
class RecordDownloadCallback implements OkHttpUtils.DownloadListener2 {

    private final RecordVideoFragment fragment;

    RecordDownloadCallback(RecordVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextFile(final File file) {
        // Every callback posts instead of touching the page directly, because the song and the
        // views are changed on the handler's thread. A lyric file alone does not call finished(),
        // so the bar stays in progress until the accompaniment or the batch arrives.
        fragment.handler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment.destroyed) {
                    return;
                }
                fragment.song.lyricxPath = file.getAbsolutePath();
                fragment.song.isDownLyric = true;
                fragment.loadLyric();
            }
        });
    }

    @Override
    public void onFileDownloaded(final File file) {
        fragment.handler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment.destroyed) {
                    return;
                }
                // A single downloaded file is always taken as the accompaniment.
                fragment.song.banzouPath = file.getPath();
                fragment.song.isDownBz = true;
                finished();
            }
        });
    }

    @Override
    public void onAllDownloaded(final List<File> files) {
        fragment.handler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment.destroyed) {
                    return;
                }
                // Told apart by their name endings, as on the live sing page.
                for (File f : files) {
                    String path = f.getAbsolutePath();
                    // Example: ".../origin.mp3" becomes the original and ".../x.txt" the lyric.
                    // Any other ending, such as ".m4a", falls to the last branch and is stored as
                    // the accompaniment, so a later such file overwrites an earlier banzouPath.
                    if (path.endsWith("origin.mp3")) {
                        fragment.song.originPath = path;
                        fragment.song.isDownOrigin = true;
                    } else if (path.endsWith(".txt")) {
                        fragment.song.lyricxPath = path;
                        fragment.song.isDownLyric = true;
                        fragment.loadLyric();
                    } else {
                        fragment.song.banzouPath = path;
                        fragment.song.isDownBz = true;
                    }
                }
                // finished() runs once after the whole batch, not once per file.
                finished();
            }
        });
    }

    @Override
    public void onError(final Exception e) {
        // The flag is cleared at once on the calling thread, outside the post, so the page leaves
        // the downloading state even if it is already destroyed.
        fragment.downloading = false;
        fragment.handler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment.destroyed) {
                    return;
                }
                fragment.downloadProgress.setFailed(true);
            }
        });
        // The failure events are sent whatever state the page is in; the reason is sent only when
        // an exception is given.
        AnalyticsManager.Ins_Analytics.sendEvent("down_bz_event", "failed");
        if (e != null) {
            AnalyticsManager.Ins_Analytics.sendEvent("down_bz_fail_reason", e.getMessage());
        }
    }

    @Override
    public void onDownloading(final int progress) {
        fragment.handler.post(new Runnable() {
            @Override
            public void run() {
                if (!fragment.destroyed) {
                    fragment.downloadProgress.setProgress(progress);
                }
            }
        });
    }

    /**
     * Called only from inside the posted runnables, after their destroyed check, so the progress
     * view is only touched on the handler's thread and only while the page lives. Setting 100 is
     * what turns the bar into its finished state.
     */
    private void finished() {
        fragment.downloading = false;
        fragment.downloadProgress.setProgress(100);
        AnalyticsManager.Ins_Analytics.sendEvent("down_bz_event", "success");
    }
}
