package com.bytedance.sdk.open.aweme.utils;

import com.bytedance.sdk.open.aweme.commonbase.settings.OpenSettingsManager;

public final class OpenUtils {
    private OpenUtils() {
    }

    /**
     * Monitoring is on unless the open_monitor_enabled setting says false.
     */
    public static boolean isMonitorEnabled() {
        return OpenSettingsManager.getInstance().getConfig("open_monitor_enabled", Boolean.class, true);
    }
}
