package com.yunos.tvhelper.utils.cfg;

/** Stand-in for the Yunos TV-helper app settings: the developer mode is off. */
public class AppCfgs {
    private static final AppCfgs INST = new AppCfgs();

    public static AppCfgs getInst() {
        return INST;
    }

    public boolean isDevMode() {
        return false;
    }
}
