/*
 * Holds its own list of the given tasks with a cursor that screens step through one item at a
 * time. The constructor copies the elements into a new list, so later adds or removes on the
 * caller's list don't show here. After construction the cursor moves only through setCurrentIndex
 * and the two move methods, and each of these keeps it inside the list.
 */
package com.melnodex.opera.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The videos being played, the folder (album) they come from, and the one playing now.
 */
public class Playlist {

    private final DownloadTask folder;
    private final List<DownloadTask> items = new ArrayList<>();
    private int currentIndex;

    public Playlist(DownloadTask folder, List<? extends DownloadTask> list, int index) {
        this.folder = folder;
        if (list != null) {
            items.addAll(list);
        }
        // The start index is stored unchecked. An out-of-range start makes getCurrent return null,
        // and from -1 moveToNext goes to item 0.
        currentIndex = index;
    }

    public DownloadTask getFolder() {
        return folder;
    }

    public int size() {
        return items.size();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /** Indexes outside the list are ignored. */
    public void setCurrentIndex(int index) {
        if (index >= 0 && index < items.size()) {
            currentIndex = index;
        }
    }

    /** Null when the index is outside the list. */
    public DownloadTask get(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    /** Null when the index is outside the list. */
    public DownloadTask getCurrent() {
        return currentIndex >= 0 && currentIndex < items.size() ? items.get(currentIndex) : null;
    }

    /** Moves to the next item and returns it; at the end nothing moves and null is returned. */
    public DownloadTask moveToNext() {
        // With three items and index 2, 2 + 1 >= 3 stops here; an empty list always stops.
        if (currentIndex + 1 >= items.size()) {
            return null;
        }
        currentIndex++;
        return getCurrent();
    }

    /** Moves to the previous item and returns it; at the start nothing moves and null is returned. */
    public DownloadTask moveToPrevious() {
        if (currentIndex <= 0) {
            return null;
        }
        currentIndex--;
        return getCurrent();
    }
}
