/*
 * An immutable pair fixed by the constructor; neither value is checked, so a null platform or
 * regId is kept as given.
 */
package com.fenmera.push.bean;

/**
 * A successful registration: the platform and the registration id it issued.
 */
public class PushPlatform {
    private final String platform;
    private final String regId;

    public PushPlatform(String platform, String regId) {
        this.platform = platform;
        this.regId = regId;
    }

    public String getPlatform() {
        return platform;
    }

    public String getRegId() {
        return regId;
    }
}
