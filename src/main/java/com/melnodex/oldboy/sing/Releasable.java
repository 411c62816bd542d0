package com.melnodex.oldboy.sing;

/**
 * 可回收资源，提供初始化和释放两个接口
 */
public interface Releasable {

    /**
     * 初始化
     */
    void init();

    /**
     * 释放当前资源
     */
    void release();
}
