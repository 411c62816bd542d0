package com.melnodex.oldboy.net.impl;

import java.io.IOException;

/**
 * url传输接口
 */
public interface Transfer {

    /**
     * 上传数据
     */
    int upload(String postUrl, byte[] text, String type) throws IOException, Exception;


    /**
     * 下载文件
     */
    int download(String url, long startTime, long endTime) throws IOException, Exception;

    /**
     * 取消当前传输
     */
    boolean cancel();

}
