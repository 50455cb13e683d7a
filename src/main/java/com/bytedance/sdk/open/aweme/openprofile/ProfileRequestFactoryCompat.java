/*
 * Builds OpenHostRequest objects for the profile and video cards, the profile show type and the
 * cover item, all on one fixed https host with the paths kept in the constants below. Callers use
 * the singleton INSTANCE; each method reads the host open id, show-card open id, isHost() and
 * optional extra bundle from a RequestModel. It sets a JSON Content-Type header, a ticket type and
 * the client key taken from DouYinSdkContext.inst(). The card methods put that header into the map
 * the caller passes in. updateCoverItemBuilder hands back a builder that still needs build().
 */
package com.bytedance.sdk.open.aweme.openprofile;

import android.os.BaseBundle;

import com.bytedance.sdk.open.aweme.commonbase.net.mime.JsonRequestBody;
import com.bytedance.sdk.open.aweme.core.net.OpenHostRequest;
import com.bytedance.sdk.open.aweme.init.DouYinSdkContext;
import com.bytedance.sdk.open.aweme.openprofile.openmodel.RequestModel;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProfileRequestFactoryCompat {
    /**
     * Shared singleton; the constructor is private, so no other instance exists.
     */
    public static final ProfileRequestFactoryCompat INSTANCE = new ProfileRequestFactoryCompat();
    public static final String PROFILE_CARD_SELF_PATH = "/api/douyin/v1/user/card_profile/self/";
    public static final String PROFILE_CARD_OTHER_PATH = "/api/douyin/v1/user/card_profile/other/";
    public static final String VIDEO_CARD_SELF_PATH = "/api/douyin/v1/user/card_video/self/";
    public static final String VIDEO_CARD_OTHER_PATH = "/api/douyin/v1/user/card_video/other/";
    public static final String UPDATE_SHOW_TYPE_PATH = "/api/douyin/v1/user/update_profile_show_type/v3/";
    public static final String UPDATE_COVER_ITEM_PATH = "/api/douyin/v1/user/update_cover_item/";

    private ProfileRequestFactoryCompat() {
    }

    /**
     * Sends a POST with body {"show_type": showType}; the ticket type is always 2 and a missing
     * client key becomes "".
     */
    public final OpenHostRequest updateShowTypeRequest(RequestModel model, String showType) throws JSONException {
        Intrinsics.checkNotNullParameter(model, "model");
        Intrinsics.checkNotNullParameter(showType, "showType");
        StringBuilder sb2 = new StringBuilder();
        sb2.append("https://open-client.douyin.com").append(UPDATE_SHOW_TYPE_PATH);
        HashMap hashMap = new HashMap();
        hashMap.put("Content-Type", "application/json; charset=utf-8");
        JSONObject jSONObject = new JSONObject();
        jSONObject.putOpt("show_type", showType);
        OpenHostRequest.Builder builder = new OpenHostRequest.Builder(sb2.toString()).setHeaders(hashMap).post(new JsonRequestBody(jSONObject)).setOpenId(model.getHostOpenId()).setUseTicketType(2);
        String clientKey = DouYinSdkContext.inst().getClientKey();
        OpenHostRequest build = builder.setClientKey(clientKey != null ? clientKey : "").build();
        Intrinsics.checkNotNullExpressionValue(build, "OpenHostRequest.Builder(\u2026 \"\")\n            .build()");
        return build;
    }

    /**
     * Sends a GET to the self path when isHost() is true, else to the other path. Example: a
     * non-host model with show-card id A, an empty host id and an extra bundle holding
     * custom_max_video_count 5 gives the other path plus
     * ?target_open_id=A&custom_max_video_count=5.
     */
    public final OpenHostRequest profileCardRequest(RequestModel model, HashMap<String, String> headers) {
        Intrinsics.checkNotNullParameter(model, "model");
        Intrinsics.checkNotNullParameter(headers, "headers");
        StringBuilder sb2 = new StringBuilder();
        sb2.append("https://open-client.douyin.com").append(model.isHost() ? PROFILE_CARD_SELF_PATH : PROFILE_CARD_OTHER_PATH);
        sb2.append("?target_open_id=").append(model.getShowCardOpenId());
        if (model.getHostOpenId().length() > 0) {
            sb2.append("&open_id=").append(model.getHostOpenId());
        }
        BaseBundle extra = model.getExtra();
        // num is null only when getExtra() returns null; a bundle without the key gives the
        // default -1, which is still appended to the URL.
        Integer num = extra != null ? extra.getInt("custom_max_video_count", -1) : null;
        // Adds to, and overwrites Content-Type in, the map owned by the caller.
        headers.put("Content-Type", "application/json; charset=utf-8");
        if (num != null) {
            sb2.append("&custom_max_video_count=").append(num.intValue());
        }
        // Host requests use ticket type 2, others 4.
        int ticketType = model.isHost() ? 2 : 4;
        OpenHostRequest.Builder builder = new OpenHostRequest.Builder(sb2.toString()).get().setHeaders(headers).setUseTicketType(ticketType).setOpenId(model.getHostOpenId());
        DouYinSdkContext inst = DouYinSdkContext.inst();
        Intrinsics.checkNotNullExpressionValue(inst, "DouYinSdkContext.inst()");
        // No fallback here: whatever getClientKey() returns, null included, is set on the builder.
        OpenHostRequest build = builder.setClientKey(inst.getClientKey()).build();
        Intrinsics.checkNotNullExpressionValue(build, "OpenHostRequest.Builder(\u2026Key)\n            .build()");
        return build;
    }

    /**
     * Apart from passing model to Intrinsics.checkNotNullParameter, this ignores it and builds a request with an empty URL
     * and no other settings.
     */
    public final OpenHostRequest emptyRequest(RequestModel model) {
        Intrinsics.checkNotNullParameter(model, "model");
        OpenHostRequest build = new OpenHostRequest.Builder("").build();
        Intrinsics.checkNotNullExpressionValue(build, "OpenHostRequest.Builder(\"\").build()");
        return build;
    }

    /**
     * Same query string as profileCardRequest, sent as a POST whose JSON body lists videoIds under
     * aweme_ids. Example: ["x"] posts {"aweme_ids":["x"]}, and an empty list posts an empty array.
     */
    public final OpenHostRequest videoCardRequest(RequestModel model, List<String> videoIds, HashMap<String, String> headers) throws JSONException {
        Intrinsics.checkNotNullParameter(model, "model");
        Intrinsics.checkNotNullParameter(videoIds, "videoIds");
        Intrinsics.checkNotNullParameter(headers, "headers");
        StringBuilder sb2 = new StringBuilder();
        sb2.append("https://open-client.douyin.com").append(model.isHost() ? VIDEO_CARD_SELF_PATH : VIDEO_CARD_OTHER_PATH);
        sb2.append("?target_open_id=").append(model.getShowCardOpenId());
        if (model.getHostOpenId().length() > 0) {
            sb2.append("&open_id=").append(model.getHostOpenId());
        }
        headers.put("Content-Type", "application/json; charset=utf-8");
        BaseBundle extra = model.getExtra();
        // As in profileCardRequest, a present bundle without the key appends -1.
        Integer num = extra != null ? extra.getInt("custom_max_video_count", -1) : null;
        if (num != null) {
            sb2.append("&custom_max_video_count=").append(num.intValue());
        }
        int ticketType = model.isHost() ? 2 : 4;
        JSONArray jSONArray = new JSONArray();
        // Copies ids in iteration order, keeping duplicates.
        for (String str : videoIds) {
            jSONArray.put(str);
        }
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("aweme_ids", jSONArray);
        OpenHostRequest.Builder builder = new OpenHostRequest.Builder(sb2.toString()).setHeaders(headers).post(new JsonRequestBody(jSONObject)).setUseTicketType(ticketType).setOpenId(model.getHostOpenId());
        DouYinSdkContext inst = DouYinSdkContext.inst();
        Intrinsics.checkNotNullExpressionValue(inst, "DouYinSdkContext.inst()");
        String clientKey = inst.getClientKey();
        // Falls back to an empty string when no client key is set.
        OpenHostRequest build = builder.setClientKey(clientKey != null ? clientKey : "").build();
        Intrinsics.checkNotNullExpressionValue(build, "OpenHostRequest.Builder(\u2026 \"\")\n            .build()");
        return build;
    }

    /**
     * Returns an unbuilt builder, so the caller can add options before calling build().
     * JSONException is declared on the method and propagates directly.
     */
    public final OpenHostRequest.Builder updateCoverItemBuilder(RequestModel model, String videoId) throws JSONException {
        Intrinsics.checkNotNullParameter(model, "model");
        Intrinsics.checkNotNullParameter(videoId, "videoId");
        StringBuilder sb2 = new StringBuilder();
        sb2.append("https://open-client.douyin.com").append(UPDATE_COVER_ITEM_PATH);
        HashMap hashMap = new HashMap();
        hashMap.put("Content-Type", "application/json; charset=utf-8");
        JSONObject jSONObject = new JSONObject();
        // videoId was checked non-null, so putOpt always writes item_id.
        jSONObject.putOpt("item_id", videoId);
        OpenHostRequest.Builder builder = new OpenHostRequest.Builder(sb2.toString()).setHeaders(hashMap).post(new JsonRequestBody(jSONObject)).setOpenId(model.getHostOpenId()).setUseTicketType(2);
        String clientKey = DouYinSdkContext.inst().getClientKey();
        // Replaces a null client key with "" so setClientKey never receives null.
        if (clientKey == null) {
            clientKey = "";
        }
        OpenHostRequest.Builder withClientKey = builder.setClientKey(clientKey);
        Intrinsics.checkNotNullExpressionValue(withClientKey, "OpenHostRequest.Builder(\u2026t.inst().clientKey ?: \"\")");
        return withClientKey;
    }
}
