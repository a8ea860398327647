/*
 * Each constant carries the string returned by getValue, which here is the same as the constant's
 * own name.
 */
package com.fenmera.push.base;

/**
 * The vendor platforms a push message or registration is tagged with.
 */
public enum PlatformType {
    mi("mi"),
    vivo("vivo");

    private final String value;

    PlatformType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
