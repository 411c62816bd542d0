/*
 * Pairs a channel's service key with its display name. Both are set in the constructor and only
 * read afterwards.
 */
package com.melnodex.duonewslib.bean;

/**
 * A news channel: the key the service knows it by and the name shown on its tab.
 */
public class CategoryBean {

    private String key;
    private String name;

    public CategoryBean(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
