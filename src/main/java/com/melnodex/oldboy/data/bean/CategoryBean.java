package com.melnodex.oldboy.data.bean;

/**
 * A navigation category of an album page (the "nav" and "rep_nav" arrays); 121 and 122 are the
 * full-play and excerpt categories the album page adds itself.
 */
public class CategoryBean {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
