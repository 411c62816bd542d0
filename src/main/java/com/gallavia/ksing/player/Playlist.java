package com.gallavia.ksing.player;

import android.util.Log;

import com.gallavia.ksing.bean.WeiBo;
import com.melnodex.oldboy.log.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

/**
 * Keeps the entries plus the index `selected`, where -1 means nothing is selected. Serializing it
 * also serializes the ArrayList, so every WeiBo in it must be Serializable.
 */
public class Playlist implements Serializable {

    public static final int PLAYLIST_MAX_SIZE = 100;
    private static final String TAG = "Playlist";
    private static final long serialVersionUID = 1L;

    private PlaylistPlaybackMode mPlaylistPlaybackMode = PlaylistPlaybackMode.NORMAL;
    protected ArrayList<WeiBo> playlist = null;
    protected int selected = -1;

    public Playlist() {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Playlist constructor start");
        }
        playlist = new ArrayList<WeiBo>();

        calculateOrder(true);

        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Playlist constructor stop");
        }
    }



    /**
     * Metoda, koja izračunava raspored pjesama ovisno o trenutni način reprodukcije.
     *
     * @param changedMode da li je promjenjen način reprodukcije.
     */
    private void calculateOrder(boolean changedMode) {
        if (changedMode) {
            // Ovisno o odabranom načinu reprodukcije, metodi za izračunavanje rasporeda
            // se razlikuju.
            if (mPlaylistPlaybackMode == null) {
                mPlaylistPlaybackMode = PlaylistPlaybackMode.NORMAL;
            }
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Playlist has been maped in " + mPlaylistPlaybackMode + " mode.");
            }

            switch (mPlaylistPlaybackMode) {
                case SHUFFLE:
                    // Miješaj
                case SHUFFLE_AND_REPEAT:
                    // Ponavljaj i miješaj
                    Random rand = new Random();
                    // Shuffle modes only pick a random current index; the list order itself is
                    // never changed. An empty list keeps its selection, because Random.nextInt(0)
                    // throws IllegalArgumentException.
                    if (!playlist.isEmpty()) {
                        selected = rand.nextInt(playlist.size());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Metoda kojom se weibo postavlja na playlistu. Ukoliko je weibo već na playlisti,
     * ne dolazi do ponovnog dodavanja; inače se playlista isprazni i weibo se doda kao jedini.
     *
     * @param entry weibo koja se želi dodati na playlistu
     */
    public void addPlaylistEntry(WeiBo entry) {
        // Ukoliko weibo nije već uključena na playlist, dodaj je
        if (!hasInPlayList(entry)) {
            // A new entry replaces the whole list. An entry already present leaves the list as it
            // is, and select(0) then picks the first item, not necessarily the match.
            playlist.clear();
            playlist.add(0, entry);
        }
        select(0);
    }

    public ArrayList<WeiBo> getArraylist() {
        return playlist;
    }

    /**
     * Vraća trenutni način reprodukcije.
     *
     * @return current playback mode.
     */
    public PlaylistPlaybackMode getPlaylistPlaybackMode() {
        return mPlaylistPlaybackMode;
    }

    /**
     * Vraća indeks odabranog dijela u ovisnosti o rasporedu izračunatom
     * trenutnim načinom reprodukcije.
     *
     * @return index of current selected part.
     */
    public int getSelectedIndex() {
        // Normalizes `selected` before returning it. An empty list gives -1, -1 on a non-empty
        // list becomes 0, and one index past the end wraps once. Example: with size 3 and selected
        // 4, the result is 1.
        if (isEmpty()) {
            selected = -1;
        }

        if (selected == -1 && !isEmpty()) {
            // trenutno se ne nalazi niti jedan dio - odaberi prvi na playlisti.
            selected = 0;
        }

        if (selected >= playlist.size()) {
            selected -= playlist.size();
        }

        return selected;
    }

    public WeiBo getSelectedTrack() {
        int i = getSelectedIndex();
        if (i == -1) {
            return null;
        }
        WeiBo selectedTrack = playlist.get(i);
        Logger.log(TAG, "index = " + i + "; song name = " + selectedTrack.song_name+"-"+selectedTrack.song_singer);
        return selectedTrack;
    }

    public WeiBo getWeiBo(int position) {
        return playlist.get(position);
    }

    /**
     * Metoda koja provjerava je li odabrani weibo već uključen na playlisti
     * ili nije.
     *
     * @param entry weibo koji se traži
     * @return true ako je weibo već na playlisti, inače false.
     */
    public boolean hasInPlayList(WeiBo entry) {
        boolean result = false;
        for (WeiBo track : playlist) {
            // Entries are matched by tid, using replyTo's tid when replyTo is set, so a repost
            // matches the post it replies to.
            String entryTid = entry.replyTo != null ? entry.replyTo.tid : entry.tid;
            String trackTid = track.replyTo != null ? track.replyTo.tid : track.tid;
            if (trackTid.equals(entryTid)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Metoda koja ubacuje dio na playlist.
     *
     * @param weiBo dio koji se ubacuje u playlistu
     * @param index pozicija na koju se dio ubacuje u playlistu
     */
    public void insert(WeiBo weiBo, int index) {
        if (playlist != null &&
                (index < playlist.size() + 1) &&
                index >= 0) {
            // Ukoliko je indeks trenutno odabranog dijela veći od
            // indeksa dijela koji se ubacuje, on se mora povećati za 1
            if (selected >= index) {
                selected++;
            }

            playlist.add(index, weiBo);
        }
    }

    /**
     * Metoda koja provjerava da li je playlista prazna.
     *
     * @return true ako je prazna, inače false.
     */
    public boolean isEmpty() {
        return playlist.size() == 0;
    }

    /**
     * Metoda koja provjerava da li se trenutno nalazi zadnji dio.
     *
     * @return true ako je, inače false.
     */
    public boolean isLastWeiBoOnList() {
        // Compares the raw `selected` value, without the wrapping that getSelectedIndex applies.
        if (selected == size() - 1) {
            return true;
        }
        return false;
    }

    /**
     * Ako playlista ima više od PLAYLIST_MAX_SIZE dijelova, uklanja se zadnji dio.
     */
    public boolean limitPlaylistSize(Boolean save) {
        // Koliko je dijelova dopušteno da ostane na popisu za reprodukciju
        // prije nego bude potrebno napraviti limitaciju?
        int maxPlaylistSize = PLAYLIST_MAX_SIZE;

        // Drops only the last entry, and only one per call, so a list two or more over the limit
        // stays over it.
        if (playlist.size() > maxPlaylistSize) {
            // potrebno je uraditi limitaciju
            WeiBo toRemove = playlist.get(playlist.size() - 1); // zadnji
            playlist.remove(toRemove);

            return true;
        }

        return false;
    }

    /**
     * Metoda koja uklanja dio iz playliste.
     *
     * @param position pozicija dijela koji se briše
     */
    public void remove(int position) {
        if (playlist != null
                && position < playlist.size() && position >= 0) {
            // Removing the selected item moves the selection to the one before it. Removing index
            // 0 while 0 is selected gives -1, which getSelectedIndex turns back into 0.
            if (selected >= position) {
                selected--;
            }
            playlist.remove(position);
        }
    }

    /**
     * Uklonit će sve dije iz playliste
     */
    public void removeAll() {
        // `selected` is left as it is; getSelectedIndex resets it to -1 once the list is empty.
        playlist.clear();
    }

    /**
     * Metoda kojom se postavlja selected vrijednost.
     *
     * @param pos
     */
    public void select(int pos) {
        if (isEmpty()) {
            return;
        }
        if (pos >= 0 && pos < playlist.size()) {
            selected = pos;
        }
    }

    /**
     * Postavlja selected na sljedeći dio, a nakon zadnjeg na prvi.
     */
    public void selectNext() {
        if (isEmpty()) {
            return;
        }
        selected++;
        // Wraps after the last item. Example: with size 3, index 2 becomes 0.
        selected %= playlist.size();
        Logger.log(TAG, "Current (next) selected = " + selected);

    }

    /**
     * Postavlja selected na prethodni track.
     */
    public void selectPrev() {
        if (!isEmpty()) {
            selected--;
            if (selected < 0) {
                selected = playlist.size() - 1;
            }
        }
        Logger.log(TAG, "Current (prev) selected = " + selected);
    }

    public void setArraylist(ArrayList<WeiBo> array) {
        this.playlist = array;
    }

    /**
     * Postavlja način reprodukcije
     *
     * @param playlistPlaybackMode
     */
    public void setPlaylistPlaybackMode(PlaylistPlaybackMode playlistPlaybackMode) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "(Set mode) selected = " + selected);
            Log.d(TAG, "Plyback mode set on: " + playlistPlaybackMode);
        }
        boolean changeOrder = false;

        // A null mode throws NullPointerException in this switch.
        switch (playlistPlaybackMode) {
            case NORMAL:
            case REPEAT:
                // Raspored se ponovno izračunava samo pri izlasku iz načina miješanja.
                changeOrder = (mPlaylistPlaybackMode == PlaylistPlaybackMode.SHUFFLE) ||
                        (mPlaylistPlaybackMode == PlaylistPlaybackMode.SHUFFLE_AND_REPEAT);
                break;
            case SHUFFLE:
            case SHUFFLE_AND_REPEAT:
                // Raspored se ponovno izračunava samo pri ulasku u način miješanja.
                changeOrder = (mPlaylistPlaybackMode == PlaylistPlaybackMode.NORMAL) ||
                        (mPlaylistPlaybackMode == PlaylistPlaybackMode.REPEAT);
                break;
            default:
                break;
        }

        // Must be assigned before calculateOrder, which reads this field.
        mPlaylistPlaybackMode = playlistPlaybackMode;
        // Ako ne želimo ponovno izračunavati redoslijed pjesama na playlisti,
        // nije potrebno učiniti bilo što.
        calculateOrder(changeOrder);
    }

    /**
     * Vraća broj dijelova na playlisti
     *
     * @return broj dijelova na playlisti
     */
    public int size() {
        return playlist == null ? 0 : playlist.size();
    }

    public void remove(WeiBo weiBo) {
        if(playlist.contains(weiBo) ) {
            remove(playlist.indexOf(weiBo));
        }
    }

    public void addPlaylistEntry(WeiBo weiBo, int position) {

        if (weiBo == null) {
            return;
        }
        // Uses WeiBo.equals, unlike hasInPlayList, which compares tids. A new entry is inserted at
        // `position` but the first item gets selected. A position outside 0..size throws
        // IndexOutOfBoundsException.
        if (playlist.contains(weiBo)) {
            select(playlist.indexOf(weiBo));
        } else {
            playlist.add(position,weiBo);
            select(0);

        }
    }



    public enum PlaylistPlaybackMode {
        /**
         * Normal
         */
        NORMAL,
        /**
         * Miješanje pjesama na playlisti
         */
        SHUFFLE,
        /**
         * Ponavlja playliste
         */
        REPEAT,
        /**
         * Miješanje pjesama i ponavljanje playliste
         */
        SHUFFLE_AND_REPEAT
    }

}
