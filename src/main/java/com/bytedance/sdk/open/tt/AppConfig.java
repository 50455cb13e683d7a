package com.bytedance.sdk.open.tt;

import java.util.ArrayList;

import json.JsonField;

/**
 * A host app entry from the config store. openState defaults to 0, so an app must set open=1
 * explicitly. Apps without auto_priority sort last under AUTO.
 */
public class AppConfig {

    @JsonField("open")
    public int openState;
    @JsonField("auto_priority")
    public int autoPriority = Integer.MAX_VALUE;
    @JsonField("package")
    public String packageName = "";
    @JsonField("name")
    public String appName;
    @JsonField("signature")
    public String signature;
    @JsonField("support_name")
    public String supportName = "";

    @JsonField("ability_list")
    public ArrayList<AbilityConfig> abilityList = new ArrayList<>();

    /**
     * Returns the first matching entry, or null if none matches.
     */
    public AbilityConfig findAbility(int type) {
        for (AbilityConfig config : abilityList) {
            if (config.ability == type) {
                return config;
            }
        }
        return null;
    }

    public static class AbilityConfig {

        @JsonField("ability")
        public int ability = -1;

        @JsonField("ability_name")
        public String abilityName;

        @JsonField("min_required_api")
        public int minRequiredApi = 1;

        /**
         * Unlike the app-level flag, an ability is enabled when "open" is absent.
         */
        @JsonField("open")
        public int open = 1;

        @JsonField("remote_activity")
        public String remoteActivity;

        @JsonField("schema_prefix")
        public String schemaPrefix;
    }
}
