// Stand-in for the gateway auth SDK's AuthUIConfig: the auth page's look. Each Builder setter keeps its
// value(s) under the setter's name without the "set" prefix (e.g. "screenOrientation"); a setter with
// two values keeps them as an Object[].
package com.mobile.auth.gatewayauth;

import java.util.HashMap;
import java.util.Map;

public class AuthUIConfig {
    private final Map<String, Object> mValues;

    private AuthUIConfig(Map<String, Object> values) {
        mValues = values;
    }

    public static class Builder {
        private final Map<String, Object> mValues = new HashMap<>();

        private Builder keep(String name, Object... values) {
            mValues.put(name, values.length == 1 ? values[0] : values);
            return this;
        }

        public Builder setPrivacyBefore(String value) { return keep("privacyBefore", value); }
        public Builder setAppPrivacyOne(String value1, String value2) { return keep("appPrivacyOne", value1, value2); }
        public Builder setAppPrivacyTwo(String value1, String value2) { return keep("appPrivacyTwo", value1, value2); }
        public Builder setAppPrivacyColor(int value1, int value2) { return keep("appPrivacyColor", value1, value2); }
        public Builder setSwitchAccHidden(boolean value) { return keep("switchAccHidden", value); }
        public Builder setLogBtnToastHidden(boolean value) { return keep("logBtnToastHidden", value); }
        public Builder setNavColor(int value) { return keep("navColor", value); }
        public Builder setStatusBarColor(int value) { return keep("statusBarColor", value); }
        public Builder setWebViewStatusBarColor(int value) { return keep("webViewStatusBarColor", value); }
        public Builder setLightColor(boolean value) { return keep("lightColor", value); }
        public Builder setBottomNavColor(int value) { return keep("bottomNavColor", value); }
        public Builder setWebNavTextSizeDp(int value) { return keep("webNavTextSizeDp", value); }
        public Builder setAuthPageActIn(String value1, String value2) { return keep("authPageActIn", value1, value2); }
        public Builder setAuthPageActOut(String value1, String value2) { return keep("authPageActOut", value1, value2); }
        public Builder setProtocolShakePath(String value) { return keep("protocolShakePath", value); }
        public Builder setVendorPrivacyPrefix(String value) { return keep("vendorPrivacyPrefix", value); }
        public Builder setVendorPrivacySuffix(String value) { return keep("vendorPrivacySuffix", value); }
        public Builder setPageBackgroundPath(String value) { return keep("pageBackgroundPath", value); }
        public Builder setLogoImgPath(String value) { return keep("logoImgPath", value); }
        public Builder setLogBtnBackgroundPath(String value) { return keep("logBtnBackgroundPath", value); }
        public Builder setScreenOrientation(int value) { return keep("screenOrientation", value); }
        public Builder setPrivacyAlertIsNeedShow(boolean value) { return keep("privacyAlertIsNeedShow", value); }
        public Builder setPrivacyAlertIsNeedAutoLogin(boolean value) { return keep("privacyAlertIsNeedAutoLogin", value); }
        public Builder setPrivacyAlertAlignment(int value) { return keep("privacyAlertAlignment", value); }
        public Builder setPrivacyAlertBackgroundColor(int value) { return keep("privacyAlertBackgroundColor", value); }
        public Builder setPrivacyAlertMaskAlpha(float value) { return keep("privacyAlertMaskAlpha", value); }
        public Builder setPrivacyAlertWidth(int value) { return keep("privacyAlertWidth", value); }
        public Builder setPrivacyAlertHeight(int value) { return keep("privacyAlertHeight", value); }
        public Builder setPrivacyAlertCornerRadiusArray(int[] value) { return keep("privacyAlertCornerRadiusArray", value); }
        public Builder setPrivacyAlertTitleTextSize(int value) { return keep("privacyAlertTitleTextSize", value); }
        public Builder setPrivacyAlertTitleColor(int value) { return keep("privacyAlertTitleColor", value); }
        public Builder setPrivacyAlertContentTextSize(int value) { return keep("privacyAlertContentTextSize", value); }
        public Builder setPrivacyAlertContentColor(int value) { return keep("privacyAlertContentColor", value); }
        public Builder setPrivacyAlertContentBaseColor(int value) { return keep("privacyAlertContentBaseColor", value); }
        public Builder setPrivacyAlertContentHorizontalMargin(int value) { return keep("privacyAlertContentHorizontalMargin", value); }
        public Builder setPrivacyAlertContentAlignment(int value) { return keep("privacyAlertContentAlignment", value); }
        public Builder setPrivacyAlertContentVerticalMargin(int value) { return keep("privacyAlertContentVerticalMargin", value); }
        public Builder setPrivacyAlertBtnTextColor(int value) { return keep("privacyAlertBtnTextColor", value); }
        public Builder setPrivacyAlertBtnTextColorPath(String value) { return keep("privacyAlertBtnTextColorPath", value); }
        public Builder setPrivacyAlertEntryAnimation(String value) { return keep("privacyAlertEntryAnimation", value); }
        public Builder setPrivacyAlertExitAnimation(String value) { return keep("privacyAlertExitAnimation", value); }
        public Builder setPrivacyAlertBtnGrivaty(int[] value) { return keep("privacyAlertBtnGrivaty", value); }
        public Builder setPrivacyAlertBtnOffsetX(int value) { return keep("privacyAlertBtnOffsetX", value); }
        public Builder setPrivacyAlertBtnOffsetY(int value) { return keep("privacyAlertBtnOffsetY", value); }
        public Builder setPrivacyAlertTitleContent(String value) { return keep("privacyAlertTitleContent", value); }
        public Builder setPrivacyAlertBtnContent(String value) { return keep("privacyAlertBtnContent", value); }
        public Builder setPrivacyAlertPageBackgroundPath(String value) { return keep("privacyAlertPageBackgroundPath", value); }
        public Builder setPrivacyAlertBtnHorizontalMargin(int value) { return keep("privacyAlertBtnHorizontalMargin", value); }
        public Builder setPrivacyAlertBtnVerticalMargin(int value) { return keep("privacyAlertBtnVerticalMargin", value); }
        public Builder setTapPrivacyAlertMaskCloseAlert(boolean value) { return keep("tapPrivacyAlertMaskCloseAlert", value); }
        public Builder setCheckBoxMarginTop(int value) { return keep("checkBoxMarginTop", value); }

        public AuthUIConfig create() {
            // Nothing here reads the kept values, whereas the SDK applies them to the auth page it
            // draws.
            return new AuthUIConfig(new HashMap<>(mValues));
        }
    }
}
