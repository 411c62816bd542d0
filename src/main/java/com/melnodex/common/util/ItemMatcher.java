/*
 * Predicate for finding an item: matches returns true for the item being sought.
 */
package com.melnodex.common.util;

/** Tells whether an item is the one looked for. */
public interface ItemMatcher<T> {

    boolean matches(T item);
}
