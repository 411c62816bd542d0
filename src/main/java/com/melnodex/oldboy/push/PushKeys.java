package com.melnodex.oldboy.push;

/**
 * APP 推送信息
 */
public class PushKeys {

    /**
     * Business ids passed with a vendor token to the chat service's offline push; each must stay
     * paired with its own vendor channel in syncVendorToken.
     */
    public static final long MI_PUSH_BUZID = 22587L; // 小米
    public static final String MI_APP_ID = "YOUR_MI_APP_ID";//小米
    public static final String MI_APP_KEY = "YOUR_MI_APP_KEY";//小米
    public static final String MI_APP_SECRET = "YOUR_MI_APP_SECRET";//小米

    public static final long HW_PUSH_BUZID = 22588L; // 华为
    public static final String HW_APP_ID = "YOUR_HW_APP_ID";//华为
    public static final String HW_APP_SECRET = "YOUR_HW_APP_SECRET";//华为

    public static final long MZ_PUSH_BUZID = 22589L; // 魅族
    public static final String MZ_APP_ID = "YOUR_MZ_APP_ID";//魅族
    public static final String MZ_APP_SECRET = "YOUR_MZ_APP_SECRET";//魅族

    /**
     * OPPO and VIVO ids are not in vendor order (OPPO 22591, VIVO 22590), so copy by name rather
     * than by sequence.
     */
    public static final long OPPO_PUSH_BUZID = 22591L; // OPPO
    public static final String OPPO_APP_KEY = "YOUR_OPPO_APP_KEY";//oppo
    public static final String OPPO_APP_SECRET = "YOUR_OPPO_APP_SECRET";//oppo
    public static final String OPPO_APP_ID = "YOUR_OPPO_APP_ID";//oppo

    public static final long VIVO_PUSH_BUZID = 22590L; // VIVO
    public static final String VIVO_APP_KEY = "YOUR_VIVO_APP_KEY";//vivo
    public static final String VIVO_APP_SECRET = "YOUR_VIVO_APP_SECRET";//vivo
    public static final String VIVO_APP_ID = "YOUR_VIVO_APP_ID";//vivo

    /**
     * App key and message secret for Umeng push, used both by UMConfigure.init (push 6.0.1 takes the secret there) and by
     * UMConfigure.preInit.
     */
    public static final String APP_KEY = "YOUR_UMENG_APP_KEY";//友盟推送
    public static final String MESSAGE_SECRET = "YOUR_UMENG_MESSAGE_SECRET";//友盟推送

}
