package com.melnodex.oldboy.data.bean.list;

import java.util.ArrayList;

/**
 * ArrayList with paging metadata; MelnodexList copies these fields from each loaded page onto its
 * merged list.
 */
public class MyArrayList<T> extends ArrayList<T> {
    public String baseURL = null;
    public boolean hasMore = false;
    public boolean fromNet = false;
}
