package com.bytedance.sdk.open.aweme.commonbase.extradata;

import kk.c_2;

/**
 * One named moment in the timeline. The JSON keys are point and time.
 */
public class OpenTimePoint {

    @c_2(value = "point")
    public String point;
    @c_2(value = "time")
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
