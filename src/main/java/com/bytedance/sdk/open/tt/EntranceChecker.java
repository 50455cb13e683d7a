package com.bytedance.sdk.open.tt;

/**
 * 入口检查器
 */
public class EntranceChecker {
    public static final String a = "EntranceChecker";

    public enum a_2 {
        DOUYIN,
        DOUYIN_LITE,
        DOUYIN_HOTSOON,
    }

    public enum b_2 {
        AUTH,
        SHARE,
    }

    /**
     * Both arguments are ignored, so every action is allowed for every target.
     */
    public static Boolean a(b_2 sdkAction, a_2 appTarget) {
        return Boolean.TRUE;
    }
}
