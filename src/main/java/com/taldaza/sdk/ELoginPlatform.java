/*
 * Maps each supported login platform to the integer code callers pass in; fromValue scans the
 * constants in order and throws IllegalArgumentException for any unmatched code, such as 0 or 5.
 */
package com.taldaza.sdk;

public enum ELoginPlatform {
    WECHAT(1),      // 微信
    ONEKEY(2),      // 一键登录
    KUAISHOU(3),    // 快手
    BYTEDANCE(4);   // 字节跳动

    private final int value;

    ELoginPlatform(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static ELoginPlatform fromValue(int value) {
        for (ELoginPlatform platform : ELoginPlatform.values()) {
            if (platform.value == value) {
                return platform;
            }
        }
        throw new IllegalArgumentException("Unknown platform value: " + value);
    }
}
