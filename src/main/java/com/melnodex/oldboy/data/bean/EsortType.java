/*
 * Sort choices: none, by popularity, or by recency; SORT_NO_USE comes first, so its ordinal is 0.
 */
package com.melnodex.oldboy.data.bean;

public enum  EsortType {
    SORT_NO_USE,
    SORT_BY_HOT,
    SORT_BY_NEW
}
