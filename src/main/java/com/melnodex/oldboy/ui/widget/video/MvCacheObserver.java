/*
 * Turns each cache callback into one call of play, which writes the address and two flags into the
 * shared DuoMvPlayer fields and asks for a new texture view. onCodeResult instead marks the item
 * invalid and shows the error. Every callback first checks player.destroyed, so a reply that
 * arrives after teardown changes nothing.
 */
package com.melnodex.oldboy.ui.widget.video;

import android.net.Uri;

import com.melnodex.oldboy.callback.MvCacheListener;
import com.melnodex.oldboy.media.data.PlayState;

/**
 * Takes the play address the MV cache found for DuoMvPlayer's item: the network address, a
 * finished file, or the cache's address while it downloads. The address waits in videoUri until
 * the new texture view has its surface. A failure shows the error.
 */
class MvCacheObserver implements MvCacheListener {

    private final DuoMvPlayer player;

    MvCacheObserver(DuoMvPlayer player) {
        this.player = player;
    }

    @Override
    public void onUriReady(Uri uri) {
        // A network address, so the item is neither cached nor downloading.
        play(uri, false, false);
    }

    @Override
    public void onUriDone(Uri uri) {
        // A finished file, so the item comes from the cache and no download is running.
        play(uri, true, false);
    }

    /** delayReady: the cache holds the whole file already. */
    @Override
    public void onUriChecked(Uri uri, boolean delayReady) {
        // Always counted as cached. downloading is the opposite of delayReady, so a file still
        // being fetched (false) plays with downloading true.
        play(uri, true, !delayReady);
    }

    @Override
    public void onCodeResult(int error) {
        if (player.destroyed) {
            return;
        }
        // Same give-up state as the last branch of MvPlayerListener.onError: the item is invalid
        // and retryTicks -1 stops the stall counter.
        player.mvInvalid = true;
        player.retryTicks = -1;
        player.updateRepeatCount();
        if (player.listener != null) {
            player.listener.setPlayState(PlayState.ERROR);
        }
    }

    private void play(Uri uri, boolean fromCache, boolean downloading) {
        if (player.destroyed || uri == null) {
            return;
        }
        // Every field is written before initTextureView, so whatever that call sets off sees the
        // new address and flags.
        player.loadingFromCache = fromCache;
        player.downloading = downloading;
        player.videoUri = uri;
        player.currentUrl = uri.toString();
        player.needReload = false;
        player.initTextureView();
    }
}
