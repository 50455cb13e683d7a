package com.bytedance.sdk.open.aweme.commonbase.extradata;

import java.util.ArrayList;

import kk.c_2;

/**
 * Settings-provided extra duration params. Each entry names the param key and its start and end
 * stage names.
 */
public class OpenTimelineConfig {

    @c_2(value = "custom_duration_stage")
    public ArrayList<CustomDurationStage> customDurationStages = new ArrayList<>();

    public class CustomDurationStage {

        @c_2(value = "param_key")
        public String paramKey;

        @c_2(value = "start")
        public String start;

        @c_2(value = "end")
        public String end;

    }

}
