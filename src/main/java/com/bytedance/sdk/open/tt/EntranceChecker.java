/*
 * Answers whether an SDK action may target a given app; isAllowed returns TRUE for every pair
 * without reading its arguments.
 */
package com.bytedance.sdk.open.tt;

/**
 * 入口检查器
 */
public class EntranceChecker {
    public static final String TAG = "EntranceChecker";

    public enum AppTarget {
        DOUYIN,
        DOUYIN_LITE,
        DOUYIN_HOTSOON,
    }

    public enum SdkAction {
        AUTH,
        SHARE,
    }

    public static Boolean isAllowed(SdkAction sdkAction, AppTarget appTarget) {
        return Boolean.TRUE;
    }
}
