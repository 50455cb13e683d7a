/*
 * Implements four profile operations: fetching a card, fetching videos by id, switching the card
 * display mode and changing the cover video. Each public method first reports the call. It then
 * wraps the caller's optional callback so that every outcome is forwarded and also reported as a
 * dysdk_profile_api_result event. Inputs are validated on the calling thread, and the network work
 * is handed to ThreadUtils.execute. Responses from ProfileRequesterHelper are converted into the
 * open model types by toProfileModel, toBaseInfo and toOpenVideoList. Validation failures use code
 * 20002, and an empty card response uses 20001.
 */
package com.bytedance.sdk.open.aweme.openprofile;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.commonbase.OpenEvent;
import com.bytedance.sdk.open.aweme.helper.OpenEventHelper;
import com.bytedance.sdk.open.aweme.openprofile.api.DouYinProfileApi;
import com.bytedance.sdk.open.aweme.openprofile.api.ProfileCallback;
import com.bytedance.sdk.open.aweme.openprofile.openmodel.OpenBaseInfo;
import com.bytedance.sdk.open.aweme.openprofile.openmodel.OpenProfileModel;
import com.bytedance.sdk.open.aweme.openprofile.openmodel.OpenVideoInfo;
import com.bytedance.sdk.open.aweme.openprofile.openmodel.RequestModel;
import com.bytedance.sdk.open.aweme.utils.LogUtils;
import com.bytedance.sdk.open.aweme.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public class DouYinProfileApiImpl implements DouYinProfileApi {
    public static final String TAG = "DouYinProfileApiImpl";

    /**
     * Shared by all requests on this instance; each public method calls one of its methods from
     * inside the background runnable.
     */
    public final ProfileRequesterHelper service = new ProfileRequesterHelper();

    public final OpenBaseInfo toBaseInfo(CardResponse resp) {
        OpenBaseInfo baseInfo = new OpenBaseInfo();
        baseInfo.nickName = resp.nickName;
        baseInfo.avatar = resp.avatarUrl;
        baseInfo.fanCount = resp.fanCount;
        baseInfo.videoDiggCount = resp.videoDiggCount;
        baseInfo.isSecret = resp.isSecret;
        baseInfo.hasSetCustomVideo = resp.hasSetCustomVideo;
        baseInfo.showType = resp.showType;
        baseInfo.customVideoCount = resp.customVideoCount;
        baseInfo.authCardVideo = resp.authCardVideo;
        baseInfo.isViewMore = resp.isViewMore;
        baseInfo.signature = resp.signature;

        // A non-empty uniqueId from the response is used as is. Otherwise a non-zero numericId is
        // converted to its decimal string, so 12345 gives "12345". A numericId of 0 counts as
        // absent, and the early return leaves uniqueId at OpenBaseInfo's default.
        if (!TextUtils.isEmpty(resp.uniqueId)) {
            baseInfo.uniqueId = resp.uniqueId;
        } else {
            if (resp.numericId == 0) {
                return baseInfo;
            }
            baseInfo.uniqueId = String.valueOf(resp.numericId);
        }
        return baseInfo;
    }

    /**
     * Always returns a new list and never null; a null input yields an empty list. Each item's
     * description becomes title, and the filter below can shorten the output: three items where
     * one has a null or empty videoUrlList give two entries.
     */
    public final ArrayList<OpenVideoInfo> toOpenVideoList(List<? extends VideoItem> list) {
        ArrayList<OpenVideoInfo> result = new ArrayList<>();

        if (list != null) {
            for (VideoItem item : list) {
                OpenVideoInfo resp = new OpenVideoInfo();
                resp.videoId = item.videoId;
                resp.title = item.description;
                resp.diggCount = item.diggCount;
                resp.videoWidth = item.videoWidth;
                resp.videoHeight = item.videoHeight;
                // Both URL lists are assigned by reference, so the OpenVideoInfo shares the same
                // List objects as the source VideoItem.
                resp.coverUrlList = item.coverUrlList;
                resp.videoUrlList = item.videoUrlList;
                resp.isClientTop = item.isClientTop;

                // only videos that have playable urls are returned
                if (resp.videoUrlList != null && !resp.videoUrlList.isEmpty()) {
                    result.add(resp);
                }
            }
        }

        return result;
    }

    /**
     * Sends one analytics event per finished call. Success is reported with code 0 and message
     * "success"; failures carry the code and message given to onFail, and that message may be
     * null.
     */
    public final void reportEvent(String source, int errCode, String errMsg) {
        new OpenEvent.Builder("dysdk_profile_api_result")
                .addParam("api_name", source)
                .addParam("err_code", errCode)
                .addParam("err_msg", errMsg)
                .build()
                .report();
    }

    /**
     * Shared precondition check. When the model is null or its showCardOpenId is missing, it
     * notifies the callback (if any) with 20002 and returns false; otherwise it returns true.
     * Callers must return at once on false, because the failure has already been delivered.
     */
    public final <T> boolean checkRequest(RequestModel requestModel, ProfileCallback<T> callback) {
        if (requestModel == null) {
            LogUtils.info(TAG, "model is null");
            if(callback != null) {
                callback.onFail(20002, "model is null");
            }
            return false;
        }

        // TextUtils.isEmpty treats a null id the same as an empty one.
        if (TextUtils.isEmpty(requestModel.getShowCardOpenId())) {
            LogUtils.info(TAG, "showCardOpenId is empty");
            if(callback != null) {
                callback.onFail(20002, "showCardOpenId is empty");
            }
            return false;
        }

        return true;
    }

    /**
     * Copies the response's error and sub-error codes into the model next to the converted base
     * info and video list. In fetchDouYinCardModel this is only reached after errCode has been
     * checked to be 0.
     */
    public final OpenProfileModel toProfileModel(CardResponse resp) {
        OpenProfileModel result = new OpenProfileModel();

        result.errCode = resp.errCode;
        result.errMsg = resp.errMsg;
        result.subErrCode = resp.subErrCode;
        result.subErrMsg = resp.subErrMsg;
        result.baseInfo = toBaseInfo(resp);
        result.openVideoInfos = toOpenVideoList(resp.videoList);
        return result;
    }

    /**
     * 拉取名片模型
     *
     * @param requestModel   请求数据模型
     */
    @Override
    public void fetchDouYinCardModel(@Nullable Context context, @Nullable final RequestModel requestModel,
                                     @Nullable ProfileCallback<OpenProfileModel> callback) {
        OpenEventHelper.reportApiCall("fetchDouYinCardModel");

        // Every exit path below goes through this wrapper, including the synchronous validation
        // failures. As a result, the caller's callback (when non-null) is invoked and the outcome
        // is reported, in that order.
        final ProfileCallback<OpenProfileModel> wrapper = new ProfileCallback<OpenProfileModel>() {
            @Override
            public void onSuccess(@Nullable OpenProfileModel data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
                reportEvent("fetchDouYinCardModel", 0, "success");
            }

            @Override
            public void onFail(int code, @Nullable String message) {
                if (callback != null) {
                    callback.onFail(code, message);
                }
                reportEvent("fetchDouYinCardModel", code, message);
            }
        };

        // Checked before checkRequest, so a null context is reported as "context is null" even
        // when the model is also invalid.
        if (context == null) {
            LogUtils.info(TAG, "fetchDouYinCardModel context == null");
            wrapper.onFail(20002, "context is null");
            return;
        }


        if (!checkRequest(requestModel, wrapper)) {
            return;
        }


        // Validation failures above reach the callback synchronously on the calling thread. The
        // request itself is passed to ThreadUtils.execute, so its results arrive from whatever
        // thread runs the request and its callback.
        ThreadUtils.execute(new Runnable() {
            @Override
            public final void run() {
                service.requestProfileDefault(context, requestModel, true, new ResponseCallback<CardResponse>() {
                    @Override
                    public void onSuccess(@Nullable CardResponse data) {
                        // A null body counts as failure 20001, not as success.
                        if (data == null) {
                            LogUtils.info(TAG, "fetchDouYinCardModel data ==null");
                            wrapper.onFail(20001, "model is empty");
                            return;
                        }

                        // A non-zero errCode in the body is passed on as the failure code with the
                        // server's errMsg. Callers can therefore see server codes as well as the
                        // SDK's own 20001 and 20002.
                        if (data.errCode != 0) {
                            LogUtils.info(TAG, "fetchDouYinCardModel  errCode=" + data.errCode);
                            wrapper.onFail(data.errCode, data.errMsg);
                            return;
                        }

                        OpenProfileModel model = toProfileModel(data);
                        wrapper.onSuccess(model);
                    }

                    // Request-level failures from the requester are forwarded with their code and
                    // message unchanged.
                    @Override
                    public void onFail(int errorCode, @Nullable String errorMessage) {
                        wrapper.onFail(errorCode, errorMessage);
                    }
                });
            }
        });
    }

    /**
     * 根据视频id数组获取视频信息
     *
     * @param requestModel   请求数据模型
     * @param videoIds       视频id列表
     */
    @Override
    public void getVideoUrlList(@Nullable Context context, @Nullable RequestModel requestModel, @Nullable List<String> videoIds,
                                @Nullable ProfileCallback<List<OpenVideoInfo>> callback) {
        OpenEventHelper.reportApiCall("getVideoUrlList");

        final ProfileCallback<List<OpenVideoInfo>> wrapper = new ProfileCallback<List<OpenVideoInfo>>() {
            @Override
            public void onSuccess(@Nullable List<OpenVideoInfo> data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
                reportEvent("getVideoUrlList", 0, "success");
            }

            @Override
            public void onFail(int code, @Nullable String message) {
                if (callback != null) {
                    callback.onFail(code, message);
                }
                reportEvent("getVideoUrlList", code, message);
            }
        };

        // Unlike fetchDouYinCardModel, a null context here is reported with the generic message
        // "param error".
        if (context == null) {
            wrapper.onFail(20002, "param error");
            return;
        }

        if (!checkRequest(requestModel, wrapper)) {
            return;
        }

        // Checked after checkRequest, so an invalid model is reported ahead of a null or empty id
        // list; either case fails with 20002 before any request is made.
        if (videoIds == null|| videoIds.isEmpty()) {
            wrapper.onFail(20002, "videoIds is empty");
            return;
        }

        ThreadUtils.execute(new Runnable() {
            @Override
            public final void run() {
                service.requestVideosByIds(context, requestModel, videoIds, true, new ProfileRequesterHelper.VideoListCallback() {
                    @Override
                    public void onSuccess(@NotNull List<? extends VideoItem> videoInfos, @NotNull JSONObject filterReason) {
                        ArrayList<OpenVideoInfo> results = toOpenVideoList(videoInfos);
                        wrapper.onSuccess(results);
                    }

                    @Override
                    public void onFail(int errorCode, @NotNull String msg) {
                        wrapper.onFail(errorCode, msg);
                    }
                });
            }
        });
    }

    /**
     * 修改名片展示模式
     *
     * @param requestModel  请求数据模型
     * @param mode          名片展示模式
     */
    @Override
    public void switchCardShowMode(@Nullable Context context, @Nullable RequestModel requestModel, @Nullable String mode,
                                   @Nullable ProfileCallback<Boolean> callback) {
        OpenEventHelper.reportApiCall("switchCardShowMode");

        final ProfileCallback<Boolean> wrapper = new ProfileCallback<Boolean>() {
            @Override
            public void onSuccess(@Nullable Boolean data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
                reportEvent("switchCardShowMode", 0, "success");
            }

            @Override
            public void onFail(int code, @Nullable String message) {
                if (callback != null) {
                    callback.onFail(code, message);
                }
                reportEvent("switchCardShowMode", code, message);
            }
        };

        if (context == null) {
            wrapper.onFail(20002, "param error");
            return;
        }

        if (!checkRequest(requestModel, wrapper)) {
            return;
        }

        // mode is only checked for null; its content is passed to updateShowType unvalidated.
        if (mode == null) {
            wrapper.onFail(20002, "mode is null");
            return;
        }

        // checkRequest has already rejected a null model, so in practice this fails only when
        // isHost returns false.
        if (requestModel == null || !requestModel.isHost()) {
            wrapper.onFail(20002, "only host support");
            return;
        }

        ThreadUtils.execute(new Runnable() {
            @Override
            public final void run() {
                service.updateShowType(context, requestModel, mode, true, new ResponseCallback<Boolean>() {
                    @Override
                    public void onSuccess(@Nullable Boolean data) {
                        // A null result becomes false, so on success the caller always receives a
                        // non-null Boolean.
                        wrapper.onSuccess(data != null ? data : false);
                    }

                    @Override
                    public void onFail(int errorCode, @Nullable String errorMessage) {
                        wrapper.onFail(errorCode, errorMessage);
                    }
                });
            }
        });
    }

    /**
     * 更新主页封面视频
     *
     * @param requestModel   请求数据模型
     * @param videoId        主页封面视频id
     */
    @Override
    public void updateCoverVideo(@Nullable Context context, @Nullable RequestModel requestModel, @Nullable String videoId,
                                 @Nullable ProfileCallback<Boolean> callback) {
        OpenEventHelper.reportApiCall("updateCoverVideo");

        final ProfileCallback<Boolean> wrapper = new ProfileCallback<Boolean>() {
            @Override
            public void onSuccess(@Nullable Boolean data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
                reportEvent("updateCoverVideo", 0, "success");
            }

            @Override
            public void onFail(int code, @Nullable String message) {
                if (callback != null) {
                    callback.onFail(code, message);
                }
                reportEvent("updateCoverVideo", code, message);
            }
        };

        if (context == null) {
            wrapper.onFail(20002, "param error");
            return;
        }

        if (!checkRequest(requestModel, wrapper)) {
            return;
        }

        // Same validation order as switchCardShowMode: context, model, then the argument, then
        // isHost.
        if (videoId == null) {
            wrapper.onFail(20002, "videoId is null");
            return;
        }

        if (requestModel == null || !requestModel.isHost()) {
            wrapper.onFail(20002, "only host support");
            return;
        }

        ThreadUtils.execute(new Runnable() {
            @Override
            public final void run() {
                // Unlike switchCardShowMode, no boolean flag is passed and a null result is
                // forwarded unchanged, so the caller's onSuccess may receive null.
                service.updateCoverVideo(context, requestModel, videoId, new ResponseCallback<Boolean>() {
                    @Override
                    public void onSuccess(@Nullable Boolean data) {
                        wrapper.onSuccess(data);
                    }

                    @Override
                    public void onFail(int errorCode, @Nullable String errorMessage) {
                        wrapper.onFail(errorCode, errorMessage);
                    }
                });
            }
        });
    }
}
