package com.tencent.xmagic.module;

import android.content.Context;

/** Stand-in for Tencent Effect (XMagic) beauty SDK (com.tencent.xmagic): where the beauty resources live. */
public class XmagicResParser {
    private static String resPath;

    public static void setResPath(String path) {
        resPath = path;
    }

    /** Reads the resource list of resPath; this stand-in has no effects to list. */
    public static void parseRes(Context context) {
    }
}
