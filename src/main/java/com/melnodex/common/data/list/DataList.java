/*
 * Position-based read access for adapters: a size, plus the item at each position.
 */
package com.melnodex.common.data.list;

/**
 * A list that adapters read by position: its size and the item at a position.
 */
public interface DataList<T> {

    int getListSize();

    T getListData(int pos);
}
