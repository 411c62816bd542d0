package com.tencent.xmagic;

/** Stand-in for Tencent Effect (XMagic) beauty SDK (com.tencent.xmagic): loads the engine's native libraries. */
public class XmagicApi {
    private static String libPath;

    /**
     * Only keeps the path; no native library is loaded here, unlike the real call.
     */
    public static void setLibPathAndLoad(String path) {
        libPath = path;
    }
}
