/*
 * Declares native string and byte-array encryption methods backed by the url_encode library, which
 * the static block loads once. Callers can check isLoaded, because a native call after a failed
 * load throws UnsatisfiedLinkError.
 */
package com.melnodex.oldboy.utils;

import com.melnodex.oldboy.log.Logger;

public class NativeDES {

    private static String LOG_TAG = NativeDES.class.getSimpleName();

    public native String EncryptByteArray(byte[] plainByteArray);

    public native String Encrypt(String plainString);

    public native String Decrypt(String cryptString);

    private static boolean sLoaded;

    /**
     * 静态方法加载native libs
     */
    static {
        try {
            System.loadLibrary("url_encode");
            sLoaded = true;
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
            sLoaded = false;
        }

        /* 记录加密so库的加载结果 */
        Logger.log(LOG_TAG, "load url_encode lib, res:" + sLoaded);
    }

    public static boolean isLoaded() {
        return sLoaded;
    }

}
