/*
 * Finds the position of the first list item accepted by a Predicate, scanning from index 0.
 */
package com.melnodex.core.utils;

import com.melnodex.common.util.Predicate;

import java.util.List;

public final class CollectionUtil {

    private CollectionUtil() {
    }

    /** The index of the first item the predicate accepts, or -1 (also for a null list). */
    public static <T> int indexOf(List<T> list, Predicate<T> predicate) {
        if (list == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            // The predicate must not be null once the list has items. Items are passed to it as
            // they are, null items included.
            if (predicate.test(list.get(i))) {
                return i;
            }
        }
        return -1;
    }
}
