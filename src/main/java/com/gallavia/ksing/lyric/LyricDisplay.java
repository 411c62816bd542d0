/*
 * Contract between the ksing lyric views and the player. Data flows in through updateLyric and the
 * icon setters, and a user's pick of a line flows back out through the SeekCallback given to
 * setSeekToCallback.
 */
package com.gallavia.ksing.lyric;

import android.graphics.Bitmap;

import com.melnodex.oldboy.sing.lyric.LyricData;
import com.melnodex.oldboy.sing.lyric.LyricHelper;

import java.util.List;

/**
 * What the ksing lyric views share: they take each LyricData snapshot of the playback, show the
 * display lines LyricHelper split the sentences into, take the icons of the two singers (left and
 * right part) and ask the player to seek when the user picks a line.
 */
public interface LyricDisplay {

    void updateLyric(LyricData data);

    List<LyricHelper.LyricSentence> getAllRealSentences();

    void setLeftIcon(Bitmap icon);

    void setRightIcon(Bitmap icon);

    void setSeekToCallback(SeekCallback callback);

    /**
     * Asks the player to jump to a position in milliseconds.
     */
    interface SeekCallback {
        void seekTo(long time);
    }
}
