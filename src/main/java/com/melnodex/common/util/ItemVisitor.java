/*
 * Generic callback whose result type is the item type, so a visitor can return the found item
 * directly.
 */
package com.melnodex.common.util;

/**
 * Visits one item of a list walked by CollectionUtils.traverse; data is the item's index. A
 * non-null result ends the walk.
 */
public interface ItemVisitor<T> {

    T visit(T item, Object data);
}
