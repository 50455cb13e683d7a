package com.bytedance.sdk.open.tt;

import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.commonbase.settings.OpenSettingsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings read from the "open_douyin_config" key and held as one lazily built, process-wide
 * instance.
 */
public class i_2 {
    public static i_2 d;

    @SerializedName("open_app_config_list")
    public ArrayList<g_2> a = new ArrayList<>();

    @SerializedName("auth_open_app_with_fragment_open")
    public int b = 0;

    @SerializedName("auto_remove_fragment_when_empty")
    public int c = 1;

    /**
     * Returns the first entry whose c equals key, or null when none matches.
     */
    public static g_2 b(String key) {
        List<g_2> list = f().a;
        for (g_2 app : list) {
            if (TextUtils.equals(app.c, key)) {
                return app;
            }
        }
        return null;
    }

    /**
     * Built once under the class lock. A missing config falls back to the defaults, and a null or
     * empty list gets the three built-in entries, so the list is non-empty when d is first set.
     */
    public static i_2 f() {
        if (null == d) {
            synchronized (i_2.class) {
                if (null == d) {
                    i_2 config = OpenSettingsManager.getInstance()
                            .getConfig("open_douyin_config", i_2.class, null);

                    if (null == config) {
                        config = new i_2();
                    }

                    if (null == config.a) {
                        config.a = new ArrayList<>();
                    }

                    if (config.a.size() == 0) {
                        config.a.add(a());
                        config.a.add(e());
                        config.a.add(d());
                    }

                    d = config;
                }
            }
        }

        return d;
    }

    /**
     * Makes sure ability types 1 to 5 each have an entry, adding any that are missing. A null e is
     * filled from h_2.f for that type, and other fields of existing entries are kept.
     */
    public static void c(g_2 app) {
        for (int abilityType = 1; abilityType <= 5; abilityType += 1) {
            g_2.a_2 abilityConfig = app.a(abilityType);
            if (null == abilityConfig) {
                abilityConfig = new g_2.a_2();
                abilityConfig.b = abilityType;
                app.g.add(abilityConfig);
            }

            if (null == abilityConfig.e) {
                abilityConfig.e = h_2.f(abilityType);
            }
        }
    }

    public static g_2 a() {
        g_2 douyin = new g_2();
        douyin.b = "抖音";
        douyin.a = 1;
        douyin.c = "douyin";
        douyin.d = 1;
        douyin.e = "com.ss.android.ugc.aweme";
        c(douyin);
        return douyin;
    }

    public static g_2 e() {
        g_2 douyinLite = new g_2();
        douyinLite.b = "抖极";
        douyinLite.a = 1;
        douyinLite.c = "douyinLite";
        douyinLite.d = 2;
        douyinLite.e = "com.ss.android.ugc.aweme.lite";

        c(douyinLite);

        // This runs after c(), which adds a type 1 entry if app.a(1) found none.
        g_2.a_2 abilityConfig = douyinLite.a(1);
        abilityConfig.f = 10;
        return douyinLite;
    }

    public static g_2 d() {
        g_2 hotsoon = new g_2();
        hotsoon.b = "抖火";
        hotsoon.a = 1;
        hotsoon.c = "dyhts";
        hotsoon.d = 3;
        hotsoon.e = "com.ss.android.ugc.live";

        c(hotsoon);

        g_2.a_2 abilityConfig = hotsoon.a(1);
        abilityConfig.a = 0;
        return hotsoon;
    }
}
