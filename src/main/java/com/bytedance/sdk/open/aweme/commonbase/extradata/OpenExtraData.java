/*
 * Collects tracking state for one request: a list of named time points, a JSON object of params
 * and a processed flag, which Gson maps to the open_* names. Each added time point is appended and
 * then reported at once through OpenExtraUtils.reportTimeline, which sends the current params and
 * every point recorded so far.
 */
package com.bytedance.sdk.open.aweme.commonbase.extradata;

import com.bytedance.sdk.open.aweme.utils.GsonUtil;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class OpenExtraData {
    @SerializedName("open_time_points")
    public ArrayList<OpenTimePoint> timePoints = new ArrayList<>();
    @SerializedName("open_mob_params")
    public JSONObject mobParams = new JSONObject();
    @SerializedName("open_is_processed")
    public boolean processed = false;

    /**
     * Returns null when parsing throws, so callers must check the result before use.
     */
    public static OpenExtraData fromJson(String extraStr) {
        try {
            return GsonUtil.fromJson(extraStr, OpenExtraData.class);
        } catch (Exception e) {
//            忽略解析错误
        }
        return null;
    }

    public void addTimePoint(OpenTimePoint point) {
        timePoints.add(point);
        OpenExtraUtils.reportTimeline(this, point);
    }

    /**
     * 记录当前操作的时间点
     *
     * @param point 记录节点
     */
    public void recordTimePoint(String point) {
        addTimePoint(new OpenTimePoint(point, System.currentTimeMillis()));
    }

    public JSONObject getMobParams() {
        return mobParams;
    }

    public ArrayList<OpenTimePoint> getTimePoints() {
        return timePoints;
    }


    /**
     * An exception from JSONObject.put is swallowed, so a failed write leaves the param silently
     * unset.
     */
    public void putIntParam(String key, int value) {
        try {
            mobParams.put(key, value);
        } catch (Exception e) {

        }
    }

    public void putStringParam(String key, String value) {
        try {
            mobParams.put(key, value);
        } catch (Exception e) {

        }
    }

    /**
     * Returns the empty string, not null, when serialization throws.
     */
    public String toJson() {
        try {
            return GsonUtil.toJson(this);
        } catch (Exception e) {
//            忽略解析错误
        }
        return "";
    }

}
