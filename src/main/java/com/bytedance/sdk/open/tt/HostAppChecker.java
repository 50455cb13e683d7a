/*
 * Decides whether a configured host app can serve a given ability, and names the package, entry
 * activity and signature to use for it. createHelpers turns an invoke strategy into an ordered
 * list of checkers, one per host config, and callers walk that list until isAvailable returns
 * true. isAvailable requires the app and the ability to be open in the config. It then asks
 * AppUtil whether the entry activity supports the larger of the requested and configured versions,
 * with extra signature and legacy-entry rules for authorization and share. A share entry found by
 * resolveLegacyActivity is kept in resolvedActivity and returned by getActivity(2) on the same
 * checker from then on.
 */
package com.bytedance.sdk.open.tt;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.CommonConstants;
import com.bytedance.sdk.open.aweme.utils.AppUtil;
import com.bytedance.sdk.open.aweme.utils.LogUtils;
import com.bytedance.sdk.open.aweme.utils.SignatureUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HostAppChecker {

    /**
     * Suffixes that getDefaultActivity appends to the default package; they are mutable statics,
     * so changing one affects every checker.
     */
    public static String authorizeActivity = ".openauthorize.AwemeAuthorizedActivity";
    public static String shareActivity = ".share.SystemShareActivity";
    public static String shareToContactActivity = ".openshare.ShareToContactsActivity";
    public static String commonAbilityActivity = ".openability.CommonAbilityActivity";
    public static String cameraActivity = ".opensdk.OpenCameraActivity";

    /**
     * Fully qualified share entries probed in this order by resolveLegacyActivity; the first
     * exported one wins.
     */
    public static final String[] LEGACY_SHARE_ACTIVITIES = new String[]{
            "com.ss.android.ugc.aweme.share.SystemShareActivity",
            "com.ss.android.ugc.aweme.opensdk.share.SystemShareActivity"
    };

    /**
     * Set only by resolveLegacyActivity; while it is null or empty, getActivity(2) falls through
     * to the config and default rules.
     */
    public String resolvedActivity = null;
    public final Context context;
    public final AppConfig config;

    /**
     * A null context yields an empty list, and a null strategy is treated as AUTO. Key lookups
     * that return null are dropped, so a strategy that names unknown hosts yields fewer checkers
     * or none.
     */
    public static ArrayList<HostAppChecker> createHelpers(
            Context context, CommonConstants.InvokeStrategy strategy) {
        if (context == null) {
            return new ArrayList<>();
        }

        if (strategy == null) {
            strategy = CommonConstants.InvokeStrategy.AUTO;
        }

        DouyinConfigStore configStore = DouyinConfigStore.getInstance();
        ArrayList<AppConfig> appConfigs = new ArrayList<>();
        switch (strategy) {
            case AUTO:
                // Sorts a copy and leaves the store's list order untouched; in ascending
                // autoPriority order a lower number is tried first, and Collections.sort keeps
                // equal priorities in their stored order.
                ArrayList<AppConfig> appConfigList = new ArrayList<>(configStore.openAppConfigList);
                Collections.sort(appConfigList, new Comparator<AppConfig>() {
                    @Override
                    public int compare(AppConfig o1, AppConfig o2) {
                        return o1.autoPriority - o2.autoPriority;
                    }
                });
                appConfigs.addAll(appConfigList);
                break;
            case DOUYIN_ONLY:
                appConfigs.add(DouyinConfigStore.findAppByKey("douyin"));
                break;
            case LITE_ONLY:
                appConfigs.add(DouyinConfigStore.findAppByKey("douyinLite"));
                break;
            case HOTSOON_ONLY:
                appConfigs.add(DouyinConfigStore.findAppByKey("dyhts"));
                break;
            case DOUYIN_AND_LITE:
                appConfigs.add(DouyinConfigStore.findAppByKey("douyin"));
                appConfigs.add(DouyinConfigStore.findAppByKey("douyinLite"));
                break;
            case DOUYIN_AND_HOTSOON:
                appConfigs.add(DouyinConfigStore.findAppByKey("douyin"));
                appConfigs.add(DouyinConfigStore.findAppByKey("dyhts"));
                break;
            case LITE_AND_HOTSOON:
                appConfigs.add(DouyinConfigStore.findAppByKey("douyinLite"));
                appConfigs.add(DouyinConfigStore.findAppByKey("dyhts"));
                break;
            case SEARCH_ONLY:
                appConfigs.add(DouyinConfigStore.findAppByKey("douyinSearch"));
                break;
            case SELECT_ONLY:
                appConfigs.add(DouyinConfigStore.findAppByKey("douyinSelect"));
                break;
            case MAYA_ONLY:
                appConfigs.add(DouyinConfigStore.findAppByKey("douyinMaya"));
                break;
            default:
                break;
        }

        ArrayList<HostAppChecker> helpers = new ArrayList<>();
        for (AppConfig p : appConfigs) {
            if (p != null) {
                helpers.add(new HostAppChecker(context, p));
            }
        }
        return helpers;
    }

    /**
     * Builds the default entry class from a fixed package plus the suffix for ability codes 1 to
     * 5; any other code gives an empty string.
     */
    public static String getDefaultActivity(int type) {
        switch (type) {
            case 1:
                return "com.ss.android.ugc.aweme" + authorizeActivity;
            case 2:
                return "com.ss.android.ugc.aweme" + shareActivity;
            case 3:
                return "com.ss.android.ugc.aweme" + shareToContactActivity;
            case 4:
                return "com.ss.android.ugc.aweme" + cameraActivity;
            case 5:
                return "com.ss.android.ugc.aweme" + commonAbilityActivity;
            default:
                return "";
        }
    }

    public HostAppChecker(Context context, AppConfig appConfig) {
        config = appConfig;
        this.context = context;
    }

    /**
     * 判断 apiType 授权/分享/唤端/录制 能力是否被支持
     *
     * @param apiType 能力类型，取值 1 到 5
     * @param minSupportApi 最小支持 API 版本，如不传需要传 1。
     */
    public boolean isAvailable(int apiType, int minSupportApi) {

        // Passing this also means findAbility below returns non-null, because isAbilityEnabled
        // fails when the ability is missing.
        if (!isAbilityEnabled(apiType)) {
            return false;
        }

        AppConfig.AbilityConfig abilityConfig = config.findAbility(apiType);
        int minApi = abilityConfig.minRequiredApi;

        // 以请求版本和配置版本中更大的为准
        int versionSelected = Math.max(minSupportApi, minApi);

        // versionSelected example: a request of 3 and a configured minimum of 1 give 3.
        switch (apiType) {
            case 1: {
                // 授权还需要进行签名校验
                return AppUtil.isActivitySupported(context, getPackageName(), getActivity(apiType),
                        versionSelected) && verifySignature();
            }
            // Contact share, record and common ability need only the activity version check.
            case 4:
            case 5:
            case 3: {
                return AppUtil.isActivitySupported(context, getPackageName(), getActivity(apiType),
                        versionSelected);
            }
            // Request values 10003, 10007 and 10008 are special: the share entry is checked at the
            // configured minimum only, because versionSelected would hold the large request value.
            case 2: {
                if (minSupportApi == 10003 ||
                        minSupportApi == 10007 ||
                        minSupportApi == 10008) {
                    boolean shareAvailable = AppUtil.isActivitySupported(
                            context, getPackageName(), getActivity(apiType), minApi);
                    // With 10003 on the "douyinLite" host, a configured minimum of 1 means only a
                    // legacy entry must resolve; with any other minimum, both the legacy entry and
                    // the configured share entry must pass.
                    if (minSupportApi == 10003 &&
                            TextUtils.equals(getSupportName(), "douyinLite")) {
                        if (config.findAbility(apiType).minRequiredApi == 1) {
                            return resolveLegacyActivity();
                        } else {
                            return resolveLegacyActivity() && shareAvailable;
                        }
                    } else {
                        // The other special values map onto the authorization entry's version, so
                        // 10007 gives 7, and the share entry must pass as well.
                        int clientMinVersion = minSupportApi - 10000;
                        return AppUtil.isActivitySupported(context, getPackageName(),
                                getActivity(1), clientMinVersion)
                                && shareAvailable;
                    }
                }
                // Any other request value uses versionSelected, as the plain abilities do.
                return AppUtil.isActivitySupported(context,
                        getPackageName(), getActivity(apiType), versionSelected);
            }
            default:
                return false;
        }
    }

    /**
     * 应用与该能力的配置都为 open=1 时才视为提供此能力。
     */
    public boolean isAbilityEnabled(int apiType) {
        if (config.openState != 1) {
            return false;
        }

        AppConfig.AbilityConfig abilityConfig = config.findAbility(apiType);
        if (abilityConfig == null) {
            return false;
        }

        return abilityConfig.open == 1;
    }

    /**
     * 校验宿主的签名是否正确。
     */
    public final boolean verifySignature() {
        // Passes the config's package name and the signature from getSignature to SignatureUtils;
        // within isAvailable this check applies only to ability 1.
        return SignatureUtils.checkSignature(
                context, getPackageName(), getSignature());
    }

    /**
     * 优先使用配置中的签名，否则使用默认签名。
     */
    public final String getSignature() {
        if (config == null || TextUtils.isEmpty(config.signature)) {
            return "aea615ab910015038f73c47e45d21466";
        }

        // Logs the configured value at debug level on every call that uses it.
        LogUtils.debug("OpenCheckHelper", "use config signature=" + config.signature);
        return config.signature;
    }

    public String getPackageName() {
        return config.packageName;
    }

    public String getSupportName() {
        return config.supportName;
    }

    /**
     * Only ability 2 consults resolvedActivity, so a legacy entry never applies to other
     * abilities; a type with no config entry that is outside 1 to 5 ends with an empty string.
     */
    public String getActivity(int type) {
        // 首先，判断是否存在运行时向下兼容的解决方案
        if (type == 2) {
            if (!TextUtils.isEmpty(resolvedActivity)) {
                return resolvedActivity;
            }
        }

        // 接着，尝试拿配置中的入口类名
        AppConfig.AbilityConfig abilityConfig = config.findAbility(type);
        if (abilityConfig != null && !TextUtils.isEmpty(abilityConfig.remoteActivity)) {
            return abilityConfig.remoteActivity;
        }

        // 最后，按照默认规则拼接拿到入口类名
        return getDefaultActivity(type);
    }

    /**
     * resolveLegacyActivity calls this and stops unless the configured package is installed,
     * before it probes its own fixed package name.
     */
    public boolean isPackageInstalled() {
        return AppUtil.isAppInstalled(context, config.packageName);
    }

    /**
     * 在抖音极速版中查找可导出的分享入口，找到后记录下来供 {@link #getActivity(int)} 使用。
     */
    public final boolean resolveLegacyActivity() {
        // Returning early here leaves resolvedActivity unchanged.
        if (!isPackageInstalled()) {
            return false;
        }

        for (String class_ : LEGACY_SHARE_ACTIVITIES) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.ss.android.ugc.aweme.lite", class_));
            // Only default-category, exported activities count; the first match is stored, and
            // later calls to getActivity(2) return it.
            ActivityInfo info = intent.resolveActivityInfo(
                    context.getPackageManager(), PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null && info.exported) {
                resolvedActivity = class_;
                return true;
            }
        }

        return false;
    }
}
