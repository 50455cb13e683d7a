/*
 * Reads typed settings: a single instance looks up JSON text in private SharedPreferences and
 * parses it into the requested class, falling back to a default.
 */
package com.bytedance.sdk.open.aweme.commonbase.settings;

import android.content.SharedPreferences;

import com.bytedance.sdk.open.aweme.init.DouYinSdkContext;
import com.bytedance.sdk.open.aweme.utils.GsonUtil;
import com.bytedance.sdk.open.aweme.utils.LogUtils;

/**
 * The SDK's settings: each is JSON text kept under its key in the app's settings preferences.
 */
public final class OpenSettingsManager {
    public static final String SP_NAME = "open_sdk_settings";
    private static final OpenSettingsManager INSTANCE = new OpenSettingsManager();

    private OpenSettingsManager() {
    }

    public static OpenSettingsManager getInstance() {
        return INSTANCE;
    }

    /**
     * The setting under key read as configClass, or defaultValue when it is absent or unreadable.
     */
    public <T> T getConfig(String key, Class<T> configClass, T defaultValue) {
        SharedPreferences preferences = DouYinSdkContext.inst().getContext()
                .getSharedPreferences(SP_NAME, 0);
        String json = preferences.getString(key, null);
        if (json == null) {
            return defaultValue;
        }
        try {
            T config = GsonUtil.fromJson(json, configClass);
            // A null parse result is treated like a missing setting.
            return config == null ? defaultValue : config;
        } catch (Exception e) {
            // Unparsable text is logged with its key and replaced by defaultValue; the error is
            // never thrown to the caller.
            LogUtils.warn("OpenSettingsManager", "bad setting ", key, " ", e);
            return defaultValue;
        }
    }
}
