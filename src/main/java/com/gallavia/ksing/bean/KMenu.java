/*
 * Represents a menu entry with an id, a title and a list of child entries of the same type,
 * forming a tree; the constructor and setter keep the caller's list reference rather than copying
 * it.
 */
package com.gallavia.ksing.bean;

import java.util.List;

/**
 * 本地菜单栏目实体类
 */

public class KMenu {

    /**
     * 二级栏目
     **/
    public List<KMenu> subMenu;
    /**
     * 一级栏目ID
     **/
    private int id;
    /**
     * 一级栏目标题
     **/
    private String title;

    public KMenu( int id, String title ,List<KMenu> subMenu) {
        super();
        this.id = id;
        this.title = title ;
        this.subMenu = subMenu;
    }

    public int getId() {
        return id;
    }

    public List<KMenu> getSubMenu() {
        return subMenu;
    }

    public String getTitle() {
        return title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSubMenu(List<KMenu> subMenu) {
        this.subMenu = subMenu;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
