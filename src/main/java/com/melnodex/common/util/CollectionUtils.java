package com.melnodex.common.util;

import java.util.Collection;
import java.util.List;

/** Helpers for lists: emptiness and finding an item by a test. */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** Index of the first item the predicate accepts, or -1. */
    public static <T> int indexOf(List<T> list, Predicate<? super T> predicate) {
        if (list == null || predicate == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (predicate.test(list.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /** Index of the first item the matcher matches, or -1. */
    public static <T> int indexOf(List<T> list, ItemMatcher<? super T> matcher) {
        if (list == null || matcher == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (matcher.matches(list.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public static <T> int findIndex(List<T> list, Predicate<? super T> predicate) {
        return indexOf(list, predicate);
    }

    /** First item the filter accepts, or null. */
    public static <T> T find(List<T> list, Filter<? super T> filter) {
        if (list == null || filter == null) {
            return null;
        }
        for (T item : list) {
            if (filter.accept(item)) {
                return item;
            }
        }
        return null;
    }
}
