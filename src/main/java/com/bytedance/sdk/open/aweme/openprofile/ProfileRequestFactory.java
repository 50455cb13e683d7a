/*
 * Builds OpenHostRequest objects for the profile-card endpoints, all on one fixed https host, with
 * the paths held in the constants below. Each public method of the singleton INSTANCE takes a
 * RequestModel and builds a URL, choosing the self or other path by isHost() for the card calls.
 * It adds a JSON Content-Type header and, for writes, a JsonRequestBody. It then sets the host
 * open id, a ticket type and the client key read from DouYinSdkContext.inst(). No state is kept
 * between calls, but the card methods write into the caller's headers map, and
 * updateCoverItemBuilder returns an unbuilt builder that the caller must finish with build().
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

public final class ProfileRequestFactory {
    public static final String PROFILE_CARD_SELF_PATH = "/api/douyin/v1/user/card_profile/self/";
    public static final String PROFILE_CARD_OTHER_PATH = "/api/douyin/v1/user/card_profile/other/";
    public static final String VIDEO_CARD_SELF_PATH = "/api/douyin/v1/user/card_video/self/";
    public static final String VIDEO_CARD_OTHER_PATH = "/api/douyin/v1/user/card_video/other/";
    public static final String UPDATE_SHOW_TYPE_PATH = "/api/douyin/v1/user/update_profile_show_type/v3/";
    public static final String UPDATE_COVER_ITEM_PATH = "/api/douyin/v1/user/update_cover_item/";
    /**
     * Single shared instance; the private constructor below prevents any other.
     */
    public static final ProfileRequestFactory INSTANCE = new ProfileRequestFactory();

    private ProfileRequestFactory() {
    }

    /**
     * Posts {"show_type": showType} to the show-type path with ticket type fixed at 2 whatever
     * isHost() says; a null client key from the SDK context becomes an empty string.
     */
    public final OpenHostRequest updateShowTypeRequest(RequestModel model, String showType) throws JSONException {
        Intrinsics.checkNotNullParameter(model, "model");
        Intrinsics.checkNotNullParameter(showType, "showType");
        StringBuilder sb2 = new StringBuilder();
        sb2.append("https://open-client.douyin.com").append(UPDATE_SHOW_TYPE_PATH);
        HashMap hashMap = new HashMap();
        hashMap.put("Content-Type", "application/json; charset=utf-8");
        JSONObject jSONObject = new JSONObject();
        // putOpt skips null values, but showType has already been checked non-null, so the key is
        // always written.
        jSONObject.putOpt("show_type", showType);
        OpenHostRequest.Builder builder = new OpenHostRequest.Builder(sb2.toString()).setHeaders(hashMap).post(new JsonRequestBody(jSONObject)).setOpenId(model.getHostOpenId()).setUseTicketType(2);
        String clientKey = DouYinSdkContext.inst().getClientKey();
        OpenHostRequest build = builder.setClientKey(clientKey != null ? clientKey : "").build();
        Intrinsics.checkNotNullExpressionValue(build, "OpenHostRequest.Builder(\u2026 \"\")\n            .build()");
        return build;
    }

    /**
     * Builds a GET whose parameters all sit in the query string. Example: a host model with
     * show-card id A, host id B and no extra bundle gives the self path followed by
     * ?target_open_id=A&open_id=B.
     */
    public final OpenHostRequest profileCardRequest(RequestModel model, HashMap<String, String> headers) {
        Intrinsics.checkNotNullParameter(model, "model");
        Intrinsics.checkNotNullParameter(headers, "headers");
        StringBuilder sb2 = new StringBuilder();
        sb2.append("https://open-client.douyin.com").append(model.isHost() ? PROFILE_CARD_SELF_PATH : PROFILE_CARD_OTHER_PATH);
        sb2.append("?target_open_id=").append(model.getShowCardOpenId());
        // open_id is left out when the host open id is empty, so the URL then carries only
        // target_open_id.
        if (model.getHostOpenId().length() > 0) {
            sb2.append("&open_id=").append(model.getHostOpenId());
        }
        BaseBundle extra = model.getExtra();
        // getInt returns a primitive defaulting to -1, so num is null only when there is no extra
        // bundle; a bundle without the key still yields -1 and appends &custom_max_video_count=-1.
        Integer num = extra != null ? extra.getInt("custom_max_video_count", -1) : null;
        // Written into the caller's map, so the caller sees this header afterwards and any
        // Content-Type it had set is replaced.
        headers.put("Content-Type", "application/json; charset=utf-8");
        if (num != null) {
            sb2.append("&custom_max_video_count=").append(num.intValue());
        }
        // Ticket type depends on isHost(): 2 for the host's own card, 4 otherwise.
        int ticketType = model.isHost() ? 2 : 4;
        OpenHostRequest.Builder builder = new OpenHostRequest.Builder(sb2.toString()).get().setHeaders(headers).setUseTicketType(ticketType).setOpenId(model.getHostOpenId());
        DouYinSdkContext inst = DouYinSdkContext.inst();
        Intrinsics.checkNotNullExpressionValue(inst, "DouYinSdkContext.inst()");
        // The client key goes to setClientKey unchanged, with no empty-string fallback, so a null
        // key is passed through.
        OpenHostRequest build = builder.setClientKey(inst.getClientKey()).build();
        Intrinsics.checkNotNullExpressionValue(build, "OpenHostRequest.Builder(\u2026Key)\n            .build()");
        return build;
    }

    /**
     * model is only passed to Intrinsics.checkNotNullParameter. The request gets an empty URL and none of the headers, body,
     * open id or client key that the other methods set.
     */
    public final OpenHostRequest emptyRequest(RequestModel model) {
        Intrinsics.checkNotNullParameter(model, "model");
        OpenHostRequest build = new OpenHostRequest.Builder("").build();
        Intrinsics.checkNotNullExpressionValue(build, "OpenHostRequest.Builder(\"\").build()");
        return build;
    }

    /**
     * Builds the URL exactly as profileCardRequest does, but sends a POST whose body is
     * {"aweme_ids": [...]} with videoIds in list order. Example: ["v1","v2"] gives
     * {"aweme_ids":["v1","v2"]}; an empty list sends an empty array.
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
        // Mutates the caller's headers map, as in profileCardRequest.
        headers.put("Content-Type", "application/json; charset=utf-8");
        BaseBundle extra = model.getExtra();
        Integer num = extra != null ? extra.getInt("custom_max_video_count", -1) : null;
        if (num != null) {
            sb2.append("&custom_max_video_count=").append(num.intValue());
        }
        // Same host-dependent choice of 2 or 4 as for the profile card.
        int ticketType = model.isHost() ? 2 : 4;
        JSONArray jSONArray = new JSONArray();
        for (String str : videoIds) {
            jSONArray.put(str);
        }
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("aweme_ids", jSONArray);
        OpenHostRequest.Builder builder = new OpenHostRequest.Builder(sb2.toString()).setHeaders(headers).post(new JsonRequestBody(jSONObject)).setUseTicketType(ticketType).setOpenId(model.getHostOpenId());
        DouYinSdkContext inst = DouYinSdkContext.inst();
        Intrinsics.checkNotNullExpressionValue(inst, "DouYinSdkContext.inst()");
        String clientKey = inst.getClientKey();
        // A null client key is replaced by an empty string before it is set.
        OpenHostRequest build = builder.setClientKey(clientKey != null ? clientKey : "").build();
        Intrinsics.checkNotNullExpressionValue(build, "OpenHostRequest.Builder(\u2026 \"\")\n            .build()");
        return build;
    }

    /**
     * Returns the configured builder without calling build(), so the caller may add settings but
     * must call build() to get a request. Any throwable, including JSONException from putOpt,
     * passes through rethrow and so escapes without a throws clause.
     */
    public final OpenHostRequest.Builder updateCoverItemBuilder(RequestModel model, String videoId) {
        try {
            Intrinsics.checkNotNullParameter(model, "model");
            Intrinsics.checkNotNullParameter(videoId, "videoId");
            StringBuilder sb2 = new StringBuilder();
            sb2.append("https://open-client.douyin.com").append(UPDATE_COVER_ITEM_PATH);
            HashMap hashMap = new HashMap();
            hashMap.put("Content-Type", "application/json; charset=utf-8");
            JSONObject jSONObject = new JSONObject();
            jSONObject.putOpt("item_id", videoId);
            OpenHostRequest.Builder builder = new OpenHostRequest.Builder(sb2.toString()).setHeaders(hashMap).post(new JsonRequestBody(jSONObject)).setOpenId(model.getHostOpenId()).setUseTicketType(2);
            String clientKey = DouYinSdkContext.inst().getClientKey();
            if (clientKey == null) {
                clientKey = "";
            }
            OpenHostRequest.Builder withClientKey = builder.setClientKey(clientKey);
            Intrinsics.checkNotNullExpressionValue(withClientKey, "OpenHostRequest.Builder(\u2026t.inst().clientKey ?: \"\")");
            return withClientKey;
        } catch (Throwable th) {
            // rethrow itself always throws; the outer throw only lets the method compile without a
            // return after the catch.
            throw rethrow(th);
        }
    }

    // Rethrows any throwable (such as JSONException) without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged,
        // checked or not.
        throw (T) thrown;
    }
}
