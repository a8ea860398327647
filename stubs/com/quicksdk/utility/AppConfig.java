// Stand-in for QuickSDK's com.quicksdk.utility.AppConfig (the app's QuickSDK settings, served by no
// registry): the product code is read from the Java system property "quicksdk.product.code",
// "default" when it is unset.
package com.quicksdk.utility;

public class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public String getProductCode() {
        return System.getProperty("quicksdk.product.code", "default");
    }
}
