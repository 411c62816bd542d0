package com.youku.nativeplayer;

/** Stand-in for the Youku native player's global switches. */
public class NativePlayerConfig {
    public static boolean nativePlayerEnabled;
}
