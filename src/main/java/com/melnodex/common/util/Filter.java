/*
 * Predicate for keeping items: accept returns true for every item that stays.
 */
package com.melnodex.common.util;

/** Tells whether an item is kept. */
public interface Filter<T> {

    boolean accept(T item);
}
