package com.taobao.orange;

/**
 * Stand-in for Taobao's Orange remote configuration. There is no Orange service here: every
 * lookup gives the caller's default value.
 */
public class OrangeConfig {
    private static final OrangeConfig INSTANCE = new OrangeConfig();

    public static OrangeConfig getInstance() {
        return INSTANCE;
    }

    public String getConfig(String namespace, String key, String defaultValue) {
        return defaultValue;
    }
}
