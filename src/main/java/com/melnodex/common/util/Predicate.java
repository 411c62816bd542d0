/*
 * A single-method test that CollectionUtil.indexOf uses to pick the first matching list item.
 */
package com.melnodex.common.util;

/** Tells whether an item is the one looked for. */
public interface Predicate<T> {

    boolean test(T item);
}
