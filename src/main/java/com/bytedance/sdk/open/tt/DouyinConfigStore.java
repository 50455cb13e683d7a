/*
 * Supplies the per-process list of app entries and two integer switches, read once from the
 * settings store and cached in a static field. getInstance builds the instance under the class
 * lock. If no stored config exists it uses a default object, and if the list is null or empty it
 * adds three built-in entries made by the create methods. Each create method sets fixed fields,
 * calls fillAbilities so that ability types 1 to 5 exist, then changes single ability entries.
 * findAppByKey reads the cached list, so its first call triggers the build.
 */
package com.bytedance.sdk.open.tt;

import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.commonbase.settings.OpenSettingsManager;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings read from the "open_douyin_config" key and held as one lazily built, process-wide
 * instance.
 */
public class DouyinConfigStore {
    /**
     * Null until the first getInstance call. A value set here beforehand is returned as is and
     * skips every fallback step.
     */
    public static DouyinConfigStore instance;

    @SerializedName("open_app_config_list")
    public ArrayList<AppConfig> openAppConfigList = new ArrayList<>();

    /**
     * Stays 0 when no stored config exists, since the fallback object is built with new; the field
     * below likewise stays 1.
     */
    @SerializedName("auth_open_app_with_fragment_open")
    public int authOpenAppWithFragmentOpen = 0;

    @SerializedName("auto_remove_fragment_when_empty")
    public int autoRemoveFragmentWhenEmpty = 1;

    /**
     * Returns the first entry whose supportName equals key, or null when none matches.
     */
    public static AppConfig findAppByKey(String key) {
        List<AppConfig> list = getInstance().openAppConfigList;
        // The first match in list order wins, so with a duplicate supportName the earlier entry
        // hides the later one. For the built-ins the order is douyin, douyinLite, dyhts.
        // TextUtils.equals treats two nulls as equal, so a null key matches an entry with no
        // supportName.
        for (AppConfig app : list) {
            if (TextUtils.equals(app.supportName, key)) {
                return app;
            }
        }
        return null;
    }

    /**
     * Built once under the class lock. A missing config falls back to the defaults, and a null or
     * empty list gets the three built-in entries, so the list is non-empty when instance is first set.
     */
    public static DouyinConfigStore getInstance() {
        if (null == instance) {
            synchronized (DouyinConfigStore.class) {
                if (null == instance) {
                    // Passing null as the default means a missing or unreadable setting comes back
                    // as null, which is handled just below.
                    DouyinConfigStore config = OpenSettingsManager.getInstance()
                            .getConfig("open_douyin_config", DouyinConfigStore.class, null);

                    if (null == config) {
                        config = new DouyinConfigStore();
                    }

                    if (null == config.openAppConfigList) {
                        config.openAppConfigList = new ArrayList<>();
                    }

                    // A non-empty stored list is used untouched: no built-in entry is added, and
                    // getInstance runs fillAbilities on none of its entries.
                    if (config.openAppConfigList.size() == 0) {
                        config.openAppConfigList.add(createDouyin());
                        config.openAppConfigList.add(createDouyinLite());
                        config.openAppConfigList.add(createHotsoon());
                    }

                    instance = config;
                }
            }
        }

        return instance;
    }

    /**
     * Makes sure ability types 1 to 5 each have an entry, adding any that are missing. A null remoteActivity is
     * filled from HostAppChecker.getDefaultActivity for that type, and other fields of existing entries are kept.
     */
    public static void fillAbilities(AppConfig app) {
        // Example: an entry holding only type 3, with a remoteActivity set, ends with types 3, 1,
        // 2, 4, 5 in that list order. Its type 3 activity is kept and the other four get the
        // defaults.
        for (int abilityType = 1; abilityType <= 5; abilityType += 1) {
            AppConfig.AbilityConfig abilityConfig = app.findAbility(abilityType);
            if (null == abilityConfig) {
                abilityConfig = new AppConfig.AbilityConfig();
                abilityConfig.ability = abilityType;
                app.abilityList.add(abilityConfig);
            }

            // Runs for found and new entries alike, so a stored entry that lacks only
            // remoteActivity is completed too.
            if (null == abilityConfig.remoteActivity) {
                abilityConfig.remoteActivity = HostAppChecker.getDefaultActivity(abilityType);
            }
        }
    }

    public static AppConfig createDouyin() {
        AppConfig douyin = new AppConfig();
        douyin.appName = "抖音";
        douyin.openState = 1;
        douyin.supportName = "douyin";
        // autoPriority runs 1, 2, 3 across the three built-ins, in the order getInstance adds
        // them.
        douyin.autoPriority = 1;
        douyin.packageName = "com.ss.android.ugc.aweme";
        fillAbilities(douyin);
        return douyin;
    }

    public static AppConfig createDouyinLite() {
        AppConfig douyinLite = new AppConfig();
        douyinLite.appName = "抖极";
        douyinLite.openState = 1;
        douyinLite.supportName = "douyinLite";
        douyinLite.autoPriority = 2;
        douyinLite.packageName = "com.ss.android.ugc.aweme.lite";

        fillAbilities(douyinLite);

        // This runs after fillAbilities(), which adds a type 1 entry if findAbility(1) found none.
        AppConfig.AbilityConfig abilityConfig = douyinLite.findAbility(1);
        // Only type 1 gets this limit; types 2 to 5 keep the AbilityConfig default.
        abilityConfig.minRequiredApi = 10;
        return douyinLite;
    }

    public static AppConfig createHotsoon() {
        AppConfig hotsoon = new AppConfig();
        hotsoon.appName = "抖火";
        hotsoon.openState = 1;
        hotsoon.supportName = "dyhts";
        hotsoon.autoPriority = 3;
        hotsoon.packageName = "com.ss.android.ugc.live";

        fillAbilities(hotsoon);

        AppConfig.AbilityConfig abilityConfig = hotsoon.findAbility(1);
        // Only the type 1 entry gets open set to 0; types 2 to 5 keep their default.
        abilityConfig.open = 0;
        return hotsoon;
    }
}
