/*
 * String constants naming three profile card content types (custom, latest, hottest) and a key for
 * a custom maximum video count.
 */
package com.bytedance.sdk.open.aweme.openprofile.constants;

public interface ProfileConstants {
    /**
     * 自定义类型
     */
    String CUSTOM_TYPE = "custom";

    /**
     * 最新类型
     */
    String LATEST_TYPE = "latest";

    /**
     * 最热类型
     */
    String HOTTEST_TYPE = "hottest";

    String CUSTOM_MAX_VIDEO_COUNT_KEY = "custom_max_video_count";
}
