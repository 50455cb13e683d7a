/*
 * A named stage with its time in milliseconds: System.currentTimeMillis for most marks, a
 * caller-supplied value for ability launch. Gson maps it as point and time.
 */
package com.bytedance.sdk.open.aweme.commonbase.extradata;

import com.google.gson.annotations.SerializedName;

public class OpenTimePoint {

    @SerializedName(value = "point")
    public String point;
    @SerializedName(value = "time")
    public long time;

    public String getPoint() {
        return point;
    }

    public long getTime() {
        return time;
    }

    public OpenTimePoint(String point, long time) {
        this.point = point;
        this.time = time;
    }
}
