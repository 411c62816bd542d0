/*
 * Closes a stream without throwing, so the file helpers can call it in finally blocks without a
 * close error replacing the method's own result.
 */
package com.melnodex.common.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流的关闭
 */
public class IoUtils {

    /**
     * 关闭流，null时不做什么，关闭出错时忽略
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
