package com.melnodex.duonewslib.app;

/**
 * What the host app does for the news module: it hears of each article the user opens.
 */
public interface AppInterface {

    /**
     * An article was opened: its title, url and the category it was listed under ("搜索" for a
     * search result).
     */
    void a(String title, String url, String category);
}
