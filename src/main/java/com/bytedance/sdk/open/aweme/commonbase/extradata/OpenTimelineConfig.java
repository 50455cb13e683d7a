/*
 * Gson-mapped settings that fillTimeline reads as open_timeline_config. Each custom_duration_stage
 * entry names two stages and the param key under which their time difference is reported.
 */
package com.bytedance.sdk.open.aweme.commonbase.extradata;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class OpenTimelineConfig {

    @SerializedName(value = "custom_duration_stage")
    public ArrayList<CustomDurationStage> customDurationStages = new ArrayList<>();

    public class CustomDurationStage {

        @SerializedName(value = "param_key")
        public String paramKey;

        @SerializedName(value = "start")
        public String start;

        @SerializedName(value = "end")
        public String end;

    }

}
