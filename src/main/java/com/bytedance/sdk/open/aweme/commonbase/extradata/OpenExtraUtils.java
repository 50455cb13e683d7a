/*
 * Records the stages of an SDK call as time points on an OpenExtraData and turns them into
 * dysdk_call_timeline events. Each mark method adds one named point, and every addition triggers
 * reportTimeline, which uses fillTimeline to attach the params, the stages sorted by time and the
 * durations between stage pairs. The pairs come from the remote timeline config and from
 * DURATION_STAGES. markApiCall puts the action id and api name into the params, so events reported
 * before it lack them, and markComplete acts only once per extra data.
 */
package com.bytedance.sdk.open.aweme.commonbase.extradata;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.commonbase.OpenEvent;
import com.bytedance.sdk.open.aweme.commonbase.settings.OpenSettingsManager;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.aweme.utils.GsonUtil;
import com.bytedance.sdk.open.aweme.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 用于统一管理OpenExtraData埋点
 */
public class OpenExtraUtils {
    public static final String TAG = "OpenExtraUtils";

    public final static String DEVELOP_CALL_API_EVENT = "sdk_develop_call_api";
    public final static String CALL_HOST_APP_EVENT = "sdk_call_host_app";
    public final static String ABILITY_LAUNCH_EVENT = "douyin_ability_launch";
    public final static String CALL_OTHER_EVENT = "douyin_call_other";
    public final static String CALL_OTHER_BACK_EVENT = "douyin_call_other_back";
    public final static String ABILITY_END_EVENT = "douyin_ability_end";
    public final static String CALL_SDK_EVENT = "douyin_call_sdk";
    public final static String ABILITY_COMPLETE_EVENT = "sdk_ability_complete";

    public final static String API_NAME_KEY = "api_name";
    public final static String ACTION_ID_KEY = "action_id";

    public static void markApiCall(OpenExtraData extra, String apiName) {
        if (extra == null) {
            return;
        }
        // A fresh random id on each call; calling again on the same extra data replaces the id and
        // name but keeps the older time points.
        extra.putStringParam(ACTION_ID_KEY, UUID.randomUUID().toString());
        extra.putStringParam(API_NAME_KEY, apiName);
        extra.putStringParam("open_from", "sdk");
        extra.recordTimePoint(DEVELOP_CALL_API_EVENT);
    }

    public static void markCallHostApp(OpenExtraData extra) {
        if (extra == null) {
            return;
        }
        extra.recordTimePoint(CALL_HOST_APP_EVENT);
    }

    /**
     * The given value is stored as the point's time, not the current clock, and fillTimeline sorts
     * and subtracts it against clock timestamps.
     */
    public static void markAbilityLaunch(BaseReq request, long duration) {
        OpenExtraData extraData = request == null ? null : request.openExtraData;
        if (extraData == null) {
            return;
        }
        extraData.addTimePoint(new OpenTimePoint(ABILITY_LAUNCH_EVENT, duration));
    }

    public static void markCallSdk(BaseReq request) {
        OpenExtraData extraData = request == null ? null : request.openExtraData;
        if (extraData == null) {
            return;
        }
        extraData.recordTimePoint(CALL_SDK_EVENT);
    }

    public static void markAbilityEnd(BaseReq request) {
        OpenExtraData extraData = request == null ? null : request.openExtraData;
        if (extraData == null) {
            return;
        }
        extraData.recordTimePoint(ABILITY_END_EVENT);
    }

    /**
     * The processed flag makes a second call on the same extra data log a warning and record
     * nothing. For Share.Response the share-specific error code replaces errorCode, while errorMsg
     * comes from the base response.
     */
    public static void markComplete(BaseResp resp) {
        OpenExtraData extraData = resp == null ? null : resp.openExtraData;
        if (extraData == null) {
            return;
        }
        if (extraData.processed) {
            LogUtils.warn(TAG, "openExtraData is processed");
            return;
        }
        extraData.processed = true;

        int errorCode = resp.errorCode;
        String errorMsg = resp.errorMsg;
        if (resp instanceof Share.Response) {
            errorCode = ((Share.Response) resp).shareErrorCode;
        }
        extraData.putIntParam("error_code", errorCode);
        extraData.putStringParam("error_msg", errorMsg);

        // Recorded after the error params are put, so the event reported for this point already
        // carries error_code and error_msg.
        extraData.recordTimePoint(ABILITY_COMPLETE_EVENT);
    }

    /**
     * Sends one event per added point: current_stage is that point, while stages lists every point
     * so far. Exceptions are logged, not thrown to the caller.
     */
    public static void reportTimeline(OpenExtraData extraData, OpenTimePoint timePoint) {
        if (extraData == null || timePoint == null) {
            return;
        }
        try {
            OpenEvent.Builder builder = new OpenEvent.Builder("dysdk_call_timeline");
            fillTimeline(extraData, builder);
            builder.addStringParam("current_stage", timePoint.getPoint());
            builder.build().report();
        } catch (Exception e) {
            LogUtils.error(TAG, "mobEvent error", e);
        }

    }

    public static void fillTimeline(OpenExtraData extraData, OpenEvent.Builder builder) {
        JSONObject mobParams = extraData.getMobParams();
        if (mobParams != null) {
            builder.addParams(mobParams);
        }
        ArrayList<OpenTimePoint> timePoints = extraData.getTimePoints();
        HashMap<String, OpenTimePoint> timePointMap = new HashMap<>();
        if (timePoints != null) {
            // Sorting a copy leaves the stored list in insertion order; the sort is stable, so
            // equal timestamps keep insertion order.
            ArrayList<OpenTimePoint> newList = new ArrayList<>(timePoints);
            Collections.sort(newList, new Comparator<OpenTimePoint>() {
                @Override
                public int compare(OpenTimePoint point1, OpenTimePoint point2) {
                    return Long.compare(point1.getTime(), point2.getTime());
                }
            });
            LogUtils.info(TAG, "timePoints=" + GsonUtil.toJson(newList));
            StringBuilder pointStr = new StringBuilder();
            StringBuilder timeStr = new StringBuilder();
            // Example: sdk_develop_call_api at 100, sdk_call_host_app at 130 and
            // sdk_develop_call_api at 200 give stages_timestamp "100,130,200". The map keeps only
            // the earliest point per name, so sdk_duration is 130 - 100 = 30.
            for (OpenTimePoint point : newList) {
                pointStr.append(point.getPoint()).append(",");
                timeStr.append(point.getTime()).append(",");
                if (!timePointMap.containsKey(point.getPoint())) {
                    timePointMap.put(point.getPoint(), point);
                }
            }
            // Drops the trailing commas; with no points both strings stay empty and are still
            // added.
            if (pointStr.length() > 0) {
                pointStr.delete(pointStr.length() - 1, pointStr.length());
                timeStr.delete(timeStr.length() - 1, timeStr.length());
            }
            builder.addStringParam("stages", pointStr.toString());
            builder.addStringParam("stages_timestamp", timeStr.toString());

            // Durations from the remote config are added first, each under its param_key. A pair
            // is skipped when either stage is unrecorded, and the default config has no pairs.
            OpenTimelineConfig config = OpenSettingsManager.getInstance().getConfig("open_timeline_config", OpenTimelineConfig.class, new OpenTimelineConfig());
            if (config != null && config.customDurationStages != null) {
                for (OpenTimelineConfig.CustomDurationStage durationStage : config.customDurationStages) {
                    OpenTimePoint startEvent = timePointMap.get(durationStage.start);
                    OpenTimePoint endEvent = timePointMap.get(durationStage.end);
                    if (startEvent != null && endEvent != null) {
                        long duration = endEvent.getTime() - startEvent.getTime();
                        builder.addLongParam(durationStage.paramKey, duration);
                    }
                }
            }

            // Built-in durations use the same first-occurrence rule; for example call_sdk_duration
            // is the sdk_ability_complete time minus the douyin_call_sdk time.
            for (DurationStage durationStage : DURATION_STAGES) {
                OpenTimePoint startEvent = timePointMap.get(durationStage.getStartEvent());
                OpenTimePoint endEvent = timePointMap.get(durationStage.getEndEvent());
                if (startEvent != null && endEvent != null) {
                    long duration = endEvent.getTime() - startEvent.getTime();
                    builder.addLongParam(durationStage.getName(), duration);
                }
            }
        }
    }

    /**
     * An immutable pair of stage names; fillTimeline reports the difference of their first
     * recorded times under name. The constructor takes name first, then start, then end.
     */
    public static class DurationStage {
        public final String endEvent;
        public final String name;
        public final String startEvent;

        public DurationStage(String name, String startEvent, String endEvent) {
            this.name = name;
            this.startEvent = startEvent;
            this.endEvent = endEvent;
        }

        public String getEndEvent() {
            return endEvent;
        }

        public String getName() {
            return name;
        }

        public String getStartEvent() {
            return startEvent;
        }
    }

    /**
     * The built-in pairs chain api call, host app call, ability launch and ability end, and
     * total_duration spans the api call to completion.
     */
    public static final DurationStage[] DURATION_STAGES = new DurationStage[]{
            new DurationStage("total_duration", DEVELOP_CALL_API_EVENT, ABILITY_COMPLETE_EVENT),
            new DurationStage("sdk_duration", DEVELOP_CALL_API_EVENT, CALL_HOST_APP_EVENT),
            new DurationStage("call_douyin_duration", CALL_HOST_APP_EVENT, ABILITY_LAUNCH_EVENT),
            new DurationStage("ability_duration", ABILITY_LAUNCH_EVENT, ABILITY_END_EVENT),
            new DurationStage("call_other_duration", CALL_OTHER_EVENT, CALL_OTHER_BACK_EVENT),
            new DurationStage("call_sdk_duration", CALL_SDK_EVENT, ABILITY_COMPLETE_EVENT),
            new DurationStage("ability_open_duration", ABILITY_LAUNCH_EVENT, CALL_OTHER_EVENT),
    };
}
