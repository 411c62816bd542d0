/*
 * Stand-in for com.umeng.umverify.view.UMAuthUIConfig (umeng one-tap sign-in, not served): the
 * looks of the sign-in page, kept by name. The page never opens here.
 */
package com.umeng.umverify.view;

import java.util.HashMap;
import java.util.Map;

public class UMAuthUIConfig {

    private final Map<String, Object> values;

    private UMAuthUIConfig(Map<String, Object> values) {
        this.values = values;
    }

    public Object getValue(String name) {
        return values.get(name);
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();

        public Builder setAppPrivacyOne(String name, String url) {
            values.put("AppPrivacyOne.name", name);
            values.put("AppPrivacyOne.url", url);
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            values.put("AppPrivacyTwo.name", name);
            values.put("AppPrivacyTwo.url", url);
            return this;
        }

        public Builder setPrivacyBefore(String text) {
            values.put("PrivacyBefore", text);
            return this;
        }

        public Builder setPrivacyTextSize(int size) {
            values.put("PrivacyTextSize", size);
            return this;
        }

        public Builder setNavReturnHidden(boolean hidden) {
            values.put("NavReturnHidden", hidden);
            return this;
        }

        public Builder setDialogBottom(boolean bottom) {
            values.put("DialogBottom", bottom);
            return this;
        }

        public Builder setNavColor(int color) {
            values.put("NavColor", color);
            return this;
        }

        public Builder setDialogWidth(int width) {
            values.put("DialogWidth", width);
            return this;
        }

        public Builder setDialogHeight(int height) {
            values.put("DialogHeight", height);
            return this;
        }

        public Builder setPrivacyOffsetY(int offsetY) {
            values.put("PrivacyOffsetY", offsetY);
            return this;
        }

        public Builder setAppPrivacyColor(int baseColor, int protocolColor) {
            values.put("AppPrivacyColor.baseColor", baseColor);
            values.put("AppPrivacyColor.protocolColor", protocolColor);
            return this;
        }

        public Builder setCheckedImgPath(String path) {
            values.put("CheckedImgPath", path);
            return this;
        }

        public Builder setUncheckedImgPath(String path) {
            values.put("UncheckedImgPath", path);
            return this;
        }

        public Builder setCheckboxHidden(boolean hidden) {
            values.put("CheckboxHidden", hidden);
            return this;
        }

        public Builder setPrivacyState(boolean checked) {
            values.put("PrivacyState", checked);
            return this;
        }

        public Builder setNavHidden(boolean hidden) {
            values.put("NavHidden", hidden);
            return this;
        }

        public Builder setStatusBarHidden(boolean hidden) {
            values.put("StatusBarHidden", hidden);
            return this;
        }

        public Builder setStatusBarColor(int color) {
            values.put("StatusBarColor", color);
            return this;
        }

        public Builder setLogoHidden(boolean hidden) {
            values.put("LogoHidden", hidden);
            return this;
        }

        public Builder setSwitchAccHidden(boolean hidden) {
            values.put("SwitchAccHidden", hidden);
            return this;
        }

        public Builder setSwitchAccText(String text) {
            values.put("SwitchAccText", text);
            return this;
        }

        public Builder setSwitchAccTextColor(int color) {
            values.put("SwitchAccTextColor", color);
            return this;
        }

        public Builder setSwitchAccTextSize(int size) {
            values.put("SwitchAccTextSize", size);
            return this;
        }

        public Builder setSwitchOffsetY(int offsetY) {
            values.put("SwitchOffsetY", offsetY);
            return this;
        }

        public Builder setSloganText(String text) {
            values.put("SloganText", text);
            return this;
        }

        public Builder setSloganTextColor(int color) {
            values.put("SloganTextColor", color);
            return this;
        }

        public Builder setSloganTextSizeDp(int size) {
            values.put("SloganTextSizeDp", size);
            return this;
        }

        public Builder setSloganOffsetY(int offsetY) {
            values.put("SloganOffsetY", offsetY);
            return this;
        }

        public Builder setNumberColor(int color) {
            values.put("NumberColor", color);
            return this;
        }

        public Builder setNumberSizeDp(int size) {
            values.put("NumberSizeDp", size);
            return this;
        }

        public Builder setNumFieldOffsetY(int offsetY) {
            values.put("NumFieldOffsetY", offsetY);
            return this;
        }

        public Builder setLogBtnText(String text) {
            values.put("LogBtnText", text);
            return this;
        }

        public Builder setLogBtnWidth(int width) {
            values.put("LogBtnWidth", width);
            return this;
        }

        public Builder setLogBtnHeight(int height) {
            values.put("LogBtnHeight", height);
            return this;
        }

        public Builder setLogBtnToastHidden(boolean hidden) {
            values.put("LogBtnToastHidden", hidden);
            return this;
        }

        public Builder setLogBtnTextSize(int size) {
            values.put("LogBtnTextSize", size);
            return this;
        }

        public Builder setLogBtnTextColor(int color) {
            values.put("LogBtnTextColor", color);
            return this;
        }

        public Builder setLogBtnTextSizeDp(int size) {
            values.put("LogBtnTextSizeDp", size);
            return this;
        }

        public Builder setLogBtnBackgroundPath(String path) {
            values.put("LogBtnBackgroundPath", path);
            return this;
        }

        public Builder setLogBtnOffsetY(int offsetY) {
            values.put("LogBtnOffsetY", offsetY);
            return this;
        }

        public Builder setPageBackgroundPath(String path) {
            values.put("PageBackgroundPath", path);
            return this;
        }

        public Builder setAuthPageActIn(String enterAnim, String exitAnim) {
            values.put("AuthPageActIn.enterAnim", enterAnim);
            values.put("AuthPageActIn.exitAnim", exitAnim);
            return this;
        }

        public Builder setAuthPageActOut(String enterAnim, String exitAnim) {
            values.put("AuthPageActOut.enterAnim", enterAnim);
            values.put("AuthPageActOut.exitAnim", exitAnim);
            return this;
        }

        public Builder setDialogAlpha(float alpha) {
            values.put("DialogAlpha", alpha);
            return this;
        }

        public Builder setVendorPrivacyPrefix(String prefix) {
            values.put("VendorPrivacyPrefix", prefix);
            return this;
        }

        public Builder setVendorPrivacySuffix(String suffix) {
            values.put("VendorPrivacySuffix", suffix);
            return this;
        }

        public Builder setScreenOrientation(int orientation) {
            values.put("ScreenOrientation", orientation);
            return this;
        }

        public Builder setWebNavColor(int color) {
            values.put("WebNavColor", color);
            return this;
        }

        public Builder setWebViewStatusBarColor(int color) {
            values.put("WebViewStatusBarColor", color);
            return this;
        }

        public Builder setWebSupportedJavascript(boolean enabled) {
            values.put("WebSupportedJavascript", enabled);
            return this;
        }

        public UMAuthUIConfig create() {
            return new UMAuthUIConfig(new HashMap<>(values));
        }
    }
}
