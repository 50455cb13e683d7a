/*
 * Holds one host app's settings as mapped from JSON field names by Gson, with its list of
 * per-ability settings; findAbility does a linear search of that list by ability code.
 */
package com.bytedance.sdk.open.tt;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class AppConfig {

    @SerializedName("open")
    public int openState;
    @SerializedName("auto_priority")
    public int autoPriority = Integer.MAX_VALUE;
    @SerializedName("package")
    public String packageName = "";
    @SerializedName("name")
    public String appName;
    @SerializedName("signature")
    public String signature;
    @SerializedName("support_name")
    public String supportName = "";

    @SerializedName("ability_list")
    public ArrayList<AbilityConfig> abilityList = new ArrayList<>();

    /**
     * Returns the first entry whose ability equals type, or null when none matches or the list is
     * empty.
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

        @SerializedName("ability")
        public int ability = -1;

        @SerializedName("ability_name")
        public String abilityName;

        @SerializedName("min_required_api")
        public int minRequiredApi = 1;

        @SerializedName("open")
        public int open = 1;

        @SerializedName("remote_activity")
        public String remoteActivity;

        @SerializedName("schema_prefix")
        public String schemaPrefix;
    }
}
