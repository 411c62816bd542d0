package com.youku.do_.if_;

/** Stand-in for the Youku SDK's (obfuscated) native-library loader. */
public class class_ {
    /** Loads the native library of that name. */
    public static void if__3(String libName) {
        System.loadLibrary(libName);
    }
}
