/*
 * Predicate marking items for removal: match returns true for each item that should go.
 */
package com.melnodex.common.util;

/** Tells whether an item is one to remove, for CollectionUtils.delete. */
public interface ItemFilter<T> {

    boolean match(T item);
}
