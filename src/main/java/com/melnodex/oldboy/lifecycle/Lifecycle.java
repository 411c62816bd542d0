/*
 * Contract for components set up by init and freed by release.
 */
package com.melnodex.oldboy.lifecycle;

public interface Lifecycle {
    /**
     * 组件初始化
     */
    void init();

    /**
     * 组件资源销毁
     */
    void release();
}
