/*
 * Holds what a request reports back; HttpRequestService fills responseBody, connRet and url.
 * toString shows only xmlFile and connRet.
 */
package com.melnodex.oldboy.http;

import java.io.File;

/**
 * 传递下载结果的数据结构
 * 
 *
 */
public class NetResult {

    public boolean finished;      // 是否下载完成

    public File xmlFile;          // 下载存放的文件
    public int connRet;           // 连接结果
    public String url;            // 请求地址

    public String responseBody;   // 字符串型的结果

    public String errorMessage;   // 错误信息

    public boolean fromCache; // 是否返回的是缓存数据

    @Override
    public String toString() {
        return "mXmlFile: " + xmlFile + "; connRet: " + connRet;
    }

}
