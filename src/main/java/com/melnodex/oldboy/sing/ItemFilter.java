/*
 * Decides whether an item may enter a list; DuoListAdapter drops any item it rejects.
 */
package com.melnodex.oldboy.sing;

/**
 * Item的筛选器，判断是否接收此元素
 */
public interface ItemFilter<T> {

    boolean accept(T item);
}
