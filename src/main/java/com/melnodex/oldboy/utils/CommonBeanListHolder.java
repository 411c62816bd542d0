/*
 * Process-wide holder through a lazily created singleton, so one screen can hand two
 * CommonBeanList references, primary and secondary, to another. Each list is kept by reference
 * until a setter replaces it.
 */
package com.melnodex.oldboy.utils;

import com.melnodex.oldboy.data.list.CommonBeanList;

/**
 * 普通Bean集合保持
 */

public class CommonBeanListHolder {

    private static CommonBeanListHolder instance;

    /**
     * The instance is created on the first call without locking, and it starts with both lists
     * null.
     */
    public static CommonBeanListHolder getInstance() {
        if (instance == null) {
            instance = new CommonBeanListHolder();
        }
        return instance;
    }

    private CommonBeanList primaryBeanList;
    private CommonBeanList secondaryBeanList;

    public CommonBeanList getSecondaryBeanList() {
        return secondaryBeanList;
    }

    public CommonBeanList getPrimaryBeanList() {
        return primaryBeanList;
    }

    public void setSecondaryBeanList(CommonBeanList secondaryBeanList) {
        this.secondaryBeanList = secondaryBeanList;
    }

    public void setPrimaryBeanList(CommonBeanList primaryBeanList) {
        this.primaryBeanList = primaryBeanList;
    }

    private CommonBeanListHolder() {

    }

}
