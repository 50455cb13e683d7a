/*
 * Checks other apps on the device through the PackageManager. isAppInstalled only asks whether the
 * package is known. isActivitySupported also needs the named activity to exist and be exported,
 * and the app's declared API version to reach minApi. Both return false for a null context, empty
 * names or an unknown package instead of throwing.
 */
package com.bytedance.sdk.open.aweme.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Looks at host apps on the device. A host declares the platform API version it serves as the
 * integer meta-data PLATFORM_API_KEY of its application.
 */
public final class AppUtil {
    public static final String PLATFORM_API_KEY = "open_platform_api_version";

    private AppUtil() {
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when the package's activity exists and is exported, and the package serves at least
     * platform API minApi.
     */
    public static boolean isActivitySupported(Context context, String packageName, String activityName, int minApi) {
        if (context == null || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(activityName)) {
            return false;
        }
        try {
            PackageManager pm = context.getPackageManager();
            ActivityInfo activity = pm.getActivityInfo(new ComponentName(packageName, activityName), 0);
            ApplicationInfo app = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // Missing meta-data or a missing key counts as version 0, so such a host passes only
            // when minApi is 0 or less. A host declaring 3 passes minApi 2 but fails minApi 4.
            int api = app.metaData == null ? 0 : app.metaData.getInt(PLATFORM_API_KEY, 0);
            return activity.exported && api >= minApi;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
