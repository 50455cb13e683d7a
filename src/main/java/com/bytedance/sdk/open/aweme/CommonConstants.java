/*
 * Holds constants shared across the SDK; InvokeStrategy lists the ways a call can be limited to
 * certain host apps, from all of them in priority order down to a single one.
 */
package com.bytedance.sdk.open.aweme;

public final class CommonConstants {
    private CommonConstants() {
    }

    /**
     * Which host apps a call may go to: AUTO tries every configured app by its auto_priority, the
     * others only the apps they name.
     */
    public enum InvokeStrategy {
        AUTO,
        DOUYIN_ONLY,
        LITE_ONLY,
        HOTSOON_ONLY,
        DOUYIN_AND_LITE,
        DOUYIN_AND_HOTSOON,
        LITE_AND_HOTSOON,
        SEARCH_ONLY,
        SELECT_ONLY,
        MAYA_ONLY
    }
}
