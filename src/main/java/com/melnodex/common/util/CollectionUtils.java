/*
 * Every search and walk treats a null list or a null test as empty, returning -1, null or 0. Lists
 * are read by index with get, one get per item until a match. Several overloads take different
 * test interfaces, some from the package and some nested here. Inside this class, the nested ones
 * shadow the package types of the same name.
 */
package com.melnodex.common.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/** Helpers for lists: emptiness and finding an item by a test. */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** Index of the first item the predicate accepts, or -1. */
    public static <T> int indexOf(List<T> list, com.melnodex.common.util.Predicate<? super T> predicate) {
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

    public static <T> int findIndex(List<T> list, com.melnodex.common.util.Predicate<? super T> predicate) {
        return indexOf(list, predicate);
    }

    public static <T> int findIndex(List<T> list, ItemMatcher<? super T> matcher) {
        return indexOf(list, matcher);
    }

    /** First item the filter accepts, or null. */
    public static <T> T find(List<T> list, com.melnodex.common.util.Filter<? super T> filter) {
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

    /** Tells whether an item is the one looked for. */
    public interface Predicate<T> {

        boolean evaluate(T item);
    }

    /** Tells whether an item is the one looked for; the item comes untyped. */
    public interface Filter {

        boolean isMatch(Object object);
    }

    /** Tells whether an item is the one looked for. */
    public interface Finder<T> {

        boolean isMatched(T item);
    }

    /** Index of the first item the predicate accepts, or -1. */
    public static <T> int indexOf(List<T> list, Predicate<? super T> predicate) {
        if (list == null || predicate == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (predicate.evaluate(list.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /** Index of the first item the filter matches, or -1. */
    public static int indexOf(List<?> list, Filter filter) {
        if (list == null || filter == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (filter.isMatch(list.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /** Index of the first item the finder matches, or -1. */
    public static <T> int indexOf(List<T> list, Finder<? super T> finder) {
        if (list == null || finder == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (finder.isMatched(list.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Hands each item to the visitor, from the first when forward is true, else from the last,
     * with the item's index as data. The walk stops at the first non-null result the visitor
     * gives, which is returned; null when it visits every item.
     */
    public static <T> T traverse(List<T> list, ItemVisitor<T> visitor, boolean forward) {
        if (list == null || visitor == null) {
            return null;
        }
        int size = list.size();
        for (int n = 0; n < size; n++) {
            int i = forward ? n : size - 1 - n;
            T result = visitor.visit(list.get(i), i);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /** Removes every item the filter matches; returns how many were removed. */
    public static <T> int delete(List<T> list, ItemFilter<? super T> filter) {
        if (list == null || filter == null) {
            return 0;
        }
        int removed = 0;
        // Removing through the iterator avoids ConcurrentModificationException. The list must
        // support remove; otherwise the first match throws UnsupportedOperationException, as with
        // Arrays.asList.
        Iterator<T> it = list.iterator();
        while (it.hasNext()) {
            if (filter.match(it.next())) {
                it.remove();
                removed++;
            }
        }
        return removed;
    }
}
