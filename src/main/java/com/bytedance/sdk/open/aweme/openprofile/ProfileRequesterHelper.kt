/*
 * Fetches and updates profile-card data over OpenNetworkManager, choosing between
 * ProfileRequestFactory and ProfileRequestFactoryCompat request builders through an isNewFactory
 * flag. The network methods run synchronously on the calling thread and report through a listener
 * or callback, using 20001 as the local code for parse, decryption and transport failures. Profile
 * and video payloads arrive encrypted: decryptData derives an AES key from the seed and
 * open_trace_id response headers. The decrypted JSON then goes to fillProfile or parseVideoList.
 * Parsed videos get a name from createRequestId, so the same open id and video id always map to
 * the same id.
 */
package com.bytedance.sdk.open.aweme.openprofile

import android.content.Context
import android.text.TextUtils
import android.util.Base64
import com.bytedance.sdk.open.aweme.commonbase.net.OpenNetworkManager
import com.bytedance.sdk.open.aweme.commonbase.net.interceptor.OpenException
import com.bytedance.sdk.open.aweme.core.net.OpenHostResponse
import com.bytedance.sdk.open.aweme.openprofile.openmodel.RequestModel
import com.bytedance.sdk.open.aweme.utils.GsonUtil
import com.bytedance.sdk.open.aweme.utils.LogUtils
import com.bytedance.sdk.open.aweme.utils.Md5Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import kotlin.random.Random

internal class ProfileRequesterHelper {
    /**
     * The SYNCHRONIZED lazy means GsonUtil.getGson runs at most once per helper instance, even
     * when several threads make their first request at the same time.
     */
    private val gsonLazy: Lazy<Gson> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        GsonUtil.getGson()
    }

    val gson: Gson
        get() = gsonLazy.value

    /**
     * Gson reads the generic superclass of these TypeToken subclasses to get the full
     * ApiResponse<Any?> type, so each needs its own subclass; the three are currently identical.
     */
    class UpdateShowCardType : TypeToken<ApiResponse<Any?>>()
    class UpdateShowTypeType : TypeToken<ApiResponse<Any?>>()
    class UpdateCoverVideoType : TypeToken<ApiResponse<Any?>>()

    /**
     * Each requestVideoData call ends in exactly one of these two methods; filterReason is an
     * empty object, never null, when the server sends none.
     */
    interface VideoListCallback {
        fun onSuccess(videos: List<VideoItem>, filterReason: JSONObject)
        fun onFail(errNo: Int, errMsg: String)
    }

    /**
     * When the MD5 is available, the id is deterministic: hashing "open_id=<id>video_Id:<vid>"
     * gives the same value for every fetch of that pair. The fallback mixes in a random int and
     * the current time, so it differs on every call.
     */
    fun createRequestId(videoItem: VideoItem, model: RequestModel): String {
        val requestId = Md5Utils.md5("open_id=${model.showCardOpenId}video_Id:${videoItem.videoId}")
        return requestId ?: (model.showCardOpenId + Random.nextInt() + System.currentTimeMillis())
    }

    /**
     * Callers pass "" for a missing header, but a null openTraceId would be templated as the text
     * "null" and give a different key.
     */
    fun decryptData(seed: String, openTraceId: String?, encryptedData: String?): String? {
        return try {
            // The key is the MD5 of the trace id wrapped around the seed header
            val key = Md5Utils.md5("${openTraceId}${seed}${openTraceId}")
            // Flag 0 is Base64.DEFAULT. Malformed input, a wrong key or a cipher error all end in
            // the catch below and yield null rather than an exception.
            val decodedData = Base64.decode(encryptedData, 0)
            val aesCipher = AesCipher()
            val decrypted = aesCipher.decrypt(decodedData, key.toByteArray(Charsets.UTF_8))
            String(decrypted, Charsets.UTF_8)
        } catch (e: Exception) {
            LogUtils.warn(TAG, e.message)
            null
        }
    }


    /**
     * All-or-nothing: one element that fails to parse discards the whole list and returns null,
     * unlike fillProfile, which skips bad items one at a time.
     */
    fun parseVideoList(videoJson: String, model: RequestModel): List<VideoItem>? {
        return try {
            val videoList = ArrayList<VideoItem>()
            val listArray = JSONArray(videoJson)
            for (i in 0..<listArray.length()) {
                // optString turns an object element back into its JSON text, so Gson can map it
                // onto VideoItem.
                val videoInfoString = listArray.optString(i)
                val videoInfo =
                    gson.fromJson(videoInfoString, VideoItem::class.java)
                // The server's name is overwritten with the stable request id, so downstream code
                // can key on it.
                videoInfo.name = createRequestId(videoInfo, model)
                videoList.add(videoInfo)
            }
            videoList
        } catch (e: Exception) {
            LogUtils.debug(TAG, e)
            null
        }
    }


    /**
     * Unlike the other update methods, it has no try around building or executing the request, so
     * exceptions from those steps reach the caller instead of the listener.
     */
    fun updateCoverVideo(
        context: Context,
        model: RequestModel,
        coverVideoId: String,
        listener: ResponseCallback<Boolean>?
    ) {
        val req = ProfileRequestFactory.INSTANCE.updateCoverItemBuilder(model, coverVideoId)
        val response = OpenNetworkManager.getInstance(context).execute(req.build())
        if (response.isSuccessful) {
            // The default instance makes apiResponse definitely assigned; if parsing fails, the
            // catch returns before it is read.
            var apiResponse = ApiResponse<Any?>()
            try {
                apiResponse =
                    gson.fromJson<ApiResponse<Any?>>(
                        response.body.stringBody(),
                        UpdateCoverVideoType().type
                    )
                LogUtils.info(
                    TAG,
                    "updateCoverVideo err=${apiResponse.errNo} " +
                            "errMsg=${apiResponse.errMsg} " +
                            "logid=${apiResponse.logId}"
                )
            } catch (e: Exception) {
                listener?.onFail(20001, e.message ?: "")
                LogUtils.debug(TAG, e)
                return
            }
            if (apiResponse.errNo == 0) {
                listener?.onSuccess(true)
            } else {
                listener?.onFail(apiResponse.errNo, apiResponse.errMsg)
            }

        } else if (!response.isSuccessful && response.throwable is OpenException) {
            listener?.onFail(response.code, response.message ?: "net error")
        } else {
            listener?.onFail(20001, response.message ?: "")
        }

    }

    fun updateShowType(
        context: Context,
        model: RequestModel,
        type: String,
        isNewFactory: Boolean,
        listener: ResponseCallback<Boolean>
    ) {
        // The try covers both building and executing the request, so an exception from either
        // reaches the listener as 20001 and stops the method.
        val response: OpenHostResponse = try {
            val req = if (isNewFactory) {
                ProfileRequestFactory.INSTANCE.updateShowTypeRequest(model, type)
            } else {
                ProfileRequestFactoryCompat.INSTANCE.updateShowTypeRequest(model, type)
            }
            OpenNetworkManager.getInstance(context.applicationContext).execute(req)
        } catch (e: Exception) {
            LogUtils.debug(TAG, e)
            listener.onFail(20001, e.message ?: "")
            return
        }
        // The checks run in this order: OpenException failures first; then success with a JSON
        // body; everything else, including a success with no body, ends in the final else.
        if (!response.isSuccessful && response.throwable is OpenException) {
            listener.onFail(response.code, response.message ?: "net error")
        } else if (response.isSuccessful && response.body != null && response.body.jsonBody() != null) {
            var apiResponse = ApiResponse<Any?>()
            try {
                // The body is parsed a second time from the raw string, because Gson needs the
                // typed ApiResponse and not the JSONObject.
                apiResponse = gson.fromJson<ApiResponse<Any?>>(
                    response.body.stringBody(),
                    UpdateShowTypeType().type
                )
            } catch (e: Exception) {
                listener.onFail(20001, e.message ?: "")
                LogUtils.debug(TAG, e)
                return
            }
            if (apiResponse.errNo == 0) {
                listener.onSuccess(true)
            } else {
                listener.onFail(apiResponse.errNo, apiResponse.errMsg)
            }

        } else {
            listener.onFail(20001, response.message ?: "net error")
        }
    }

    /**
     * A server-side error (err_no != 0) still goes to onSuccess with errCode set, so listeners
     * must check cardResponse.errCode. Only transport, decryption and parse problems use onFail.
     */
    fun requestProfile(
        context: Context,
        model: RequestModel,
        headExtras: HashMap<String, String>,
        isNewFactory: Boolean,
        listener: ResponseCallback<CardResponse>
    ) {
        val response: OpenHostResponse = try {

            val req = if (isNewFactory) {
                ProfileRequestFactory.INSTANCE.profileCardRequest(model, headExtras)
            } else {
                ProfileRequestFactoryCompat.INSTANCE.profileCardRequest(model, headExtras)
            }
            OpenNetworkManager.getInstance(context.applicationContext).execute(req)
        } catch (e: Exception) {
            LogUtils.warn(TAG, e.message)
            listener.onFail(20001, e.message)
            return
        }
        if (!response.isSuccessful && response.throwable is OpenException) {
            listener.onFail(response.code, response.message ?: "net error")
        } else if (response.isSuccessful && response.body != null && response.body.jsonBody() != null) {
            val respObj = response.body.jsonBody()
            // -1000 marks a missing err_no, which is then treated as a server error and not as
            // success.
            val errCode = respObj.optInt("err_no", -1000)
            val description = respObj.optString("err_msg")
            val cardResponse = CardResponse()
            cardResponse.errCode = errCode
            cardResponse.errMsg = description
            // The sub-error fields are always reset here; the server's values are never read.
            cardResponse.subErrCode = 0
            cardResponse.subErrMsg = ""
            if (errCode == 0) {
                val data = respObj.optJSONObject("data")
                if (data != null) {
                    val responseHeaders = response.headers
                    // The seed and trace id come from the HTTP headers, not the body. Both feed
                    // the key derivation in decryptData.
                    val seed = responseHeaders.firstHeaderString("seed") ?: ""
                    val traceId = responseHeaders.firstHeaderString("open_trace_id") ?: ""
                    val encryptedCardData = data.optString("card_data")
                    val decryptStr = decryptData(seed, traceId, encryptedCardData)
                    if (decryptStr != null) {
                        try {
                            val cardObj = JSONObject(decryptStr)
                            // fillProfile sits inside the try, so a bad card JSON or an exception
                            // from fillProfile reports 20001 instead of a partly filled response.
                            fillProfile(cardObj, cardResponse, model)
                        } catch (e: Exception) {
                            LogUtils.debug(TAG, "requestProfile parseProfileData error")
                            listener.onFail(20001, "body is empty")
                            return
                        }
                        // onSuccess runs after the try, so an exception thrown by the listener is
                        // not caught and misreported as a parse failure.
                        listener.onSuccess(cardResponse)

                    } else {
                        LogUtils.debug(TAG, "requestProfile decryptData error")
                        listener.onFail(20001, "body is empty")
                    }
                } else {
                    LogUtils.debug(TAG, "requestProfile decryptData error")
                    listener.onFail(20001, "body is empty")
                }

            } else {
                LogUtils.debug(
                    TAG,
                    "requestProfile errCode=$errCode description=$description"
                )
                listener.onSuccess(cardResponse)
            }
        } else {
            LogUtils.debug(TAG, "requestProfile net error")
            listener.onFail(20001, response.message ?: "net error")
        }
    }

    /**
     * Same flow as requestProfile, except that a non-zero err_no goes to onFail with the server's
     * code and message.
     */
    fun requestVideoData(
        context: Context,
        model: RequestModel,
        videoIds: List<String>,
        headExtras: HashMap<String, String>,
        isNewFactory: Boolean,
        callback: VideoListCallback
    ) {
        val response: OpenHostResponse = try {
            val request = if (isNewFactory) {
                ProfileRequestFactory.INSTANCE.videoCardRequest(model, videoIds, headExtras)
            } else {
                ProfileRequestFactoryCompat.INSTANCE.videoCardRequest(model, videoIds, headExtras)
            }
            OpenNetworkManager.getInstance(context.applicationContext).execute(request)
        } catch (e: Exception) {
            LogUtils.warn(TAG, e.message)
            callback.onFail(20001, e.message ?: "")
            return
        }
        if (!response.isSuccessful && response.throwable is OpenException) {
            callback.onFail(response.code, response.message ?: "net error")
        } else if (response.isSuccessful && response.body != null && response.body.jsonBody() != null) {
            val respObj = response.body.jsonBody()
            val errCode = respObj.optInt("err_no", -1000)
            val description = respObj.optString("err_msg")
            // cardResponse is filled in here but never passed to the callback.
            val cardResponse = CardResponse()
            if (errCode == 0) {
                cardResponse.errCode = errCode
                cardResponse.errMsg = description
                val headers = response.headers
                val seed = headers.firstHeaderString("seed") ?: ""
                val traceId = headers.firstHeaderString("open_trace_id") ?: ""
                val showVideoObj = respObj.optJSONObject("data")
                if (showVideoObj != null) {
                    val encryptedVideoData = showVideoObj.optString("video_data")
                    val filterReason =
                        showVideoObj.optJSONObject("filter_reason") ?: JSONObject()
                    val decryptStr = decryptData(seed, traceId, encryptedVideoData)
                    if (decryptStr != null) {
                        val videoList = parseVideoList(decryptStr, model)
                        if (videoList != null) {
                            callback.onSuccess(videoList, filterReason)
                        } else {
                            callback.onFail(20001, "parse video error")
                        }
                    } else {
                        callback.onFail(20001, "body is empty")
                    }
                } else {
                    LogUtils.debug(TAG, "body is empty")
                    callback.onFail(20001, "body is empty")
                }
            } else {
                callback.onFail(errCode, description)
            }
        } else {
            callback.onFail(20001, response.message ?: "net error")
        }
    }

    /**
     * Convenience entry point that sends no extra headers.
     */
    fun requestVideosByIds(
        context: Context,
        requestModel: RequestModel,
        videoIds: List<String>,
        isNewFactory: Boolean,
        callback: VideoListCallback
    ) {
        requestVideoData(context, requestModel, videoIds, hashMapOf(), isNewFactory, callback)
    }

    /**
     * Copies the decrypted card JSON into cardResponse. optString and optInt supply "" or 0 for
     * missing keys, unless a default is given. An exception from a JSONArray read propagates to
     * requestProfile.
     */
    fun fillProfile(
        cardObj: JSONObject,
        cardResponse: CardResponse,
        model: RequestModel
    ) {
        cardResponse.nickName = cardObj.optString("nickname")
        cardResponse.clientName = cardObj.optString("client_name")
        val avatar168x168Obj = cardObj.optJSONObject("avatar_168x168")
        if (avatar168x168Obj != null) {
            avatar168x168Obj.optString("uri")
            val urlListArray = avatar168x168Obj.optJSONArray("url_list")
            if (urlListArray != null) {
                val urlList = ArrayList<String>()
                // The first non-empty URL becomes avatarUrl, and only while avatarUrl is still
                // null. For ["", "a", "b"], avatarUrl is "a" and avatarUrls is [a, b].
                for (i in 0..<urlListArray.length()) {
                    val url = urlListArray.getString(i)
                    if (!TextUtils.isEmpty(url)) {
                        if (cardResponse.avatarUrl == null) {
                            cardResponse.avatarUrl = url
                        }
                        urlList.add(url)
                    }
                }
                cardResponse.avatarUrls = urlList
            }
        }
        cardResponse.gender = cardObj.optInt("gender")
        cardResponse.birthday = cardObj.optString("birthday")
        // A missing birthday becomes "" via optString, which fails to parse, so age is -1.
        cardResponse.age = calculateAge(cardResponse.birthday)
        cardResponse.signature = cardObj.optString("signature")
        cardResponse.schoolName = cardObj.optString("school_name")
        cardResponse.location = cardObj.optString("location")
        cardResponse.district = cardObj.optString("district")
        cardResponse.city = cardObj.optString("city")
        cardResponse.province = cardObj.optString("province")
        cardResponse.country = cardObj.optString("country")
        // "\u6682\u4e0d\u8bbe\u7f6e" ("not set for now") is treated as an empty value
        if (TextUtils.equals(cardResponse.country, "\u6682\u4e0d\u8bbe\u7f6e")) {
            cardResponse.country = ""
        }
        if (TextUtils.equals(cardResponse.location, "\u6682\u4e0d\u8bbe\u7f6e")) {
            cardResponse.location = ""
        }
        if (TextUtils.equals(cardResponse.province, "\u6682\u4e0d\u8bbe\u7f6e")) {
            cardResponse.province = ""
        }
        if (TextUtils.equals(cardResponse.city, "\u6682\u4e0d\u8bbe\u7f6e")) {
            cardResponse.city = ""
        }
        cardResponse.uniqueId = cardObj.optString("unique_id")
        cardResponse.numericId = cardObj.optInt("short_id")
        cardResponse.followingCount = cardObj.optLong("following_count")
        cardResponse.fanCount = cardObj.optLong("fan_count")
        cardResponse.videoDiggCount = cardObj.optLong("video_digg_count")
        cardResponse.videoCount = cardObj.optInt("video_count")
        cardResponse.isSecret = cardObj.optBoolean("is_secret")
        cardResponse.hasSetCustomVideo = cardObj.optBoolean("has_set_custom_video")
        cardResponse.showType = cardObj.optString("show_type")
        cardResponse.customVideoCount = cardObj.optInt("custom_video_count")
        // -1 marks an absent follow_target, which keeps it apart from a real 0.
        cardResponse.followTarget = cardObj.optInt("follow_target", -1)
        cardResponse.authFollowStatus = cardObj.optBoolean("auth_follow_status", false)
        cardResponse.targetAuthFollowStatus =
            cardObj.optBoolean("target_auth_follow_status", false)
        cardResponse.authCardVideo = cardObj.optBoolean("auth_card_video", false)
        cardResponse.isViewMore = cardObj.optBoolean("is_view_more", false)

        val videoArray = cardObj.optJSONArray("videos")
        // For a missing or empty array, videoList keeps whatever CardResponse holds by default.
        if (videoArray != null && videoArray.length() > 0) {
            val videoList = ArrayList<VideoItem>()
            // A fresh Gson is used here instead of the shared gson property, so any settings
            // GsonUtil applies do not affect these items.
            val videoGson = Gson()
            for (i in 0..<videoArray.length()) {
                // Each item is parsed on its own; a bad entry is logged and skipped, and the rest
                // of the list is kept.
                try {
                    val videoInfoString = videoArray.optString(i)
                    val videoInfo = videoGson.fromJson(videoInfoString, VideoItem::class.java)
                    videoInfo.name = createRequestId(videoInfo, model)
                    videoList.add(videoInfo)
                } catch (e: Exception) {
                    LogUtils.warn(TAG, e.message)
                }
            }
            cardResponse.videoList = videoList
        }
    }

    /**
     * Sends the factory's emptyRequest. Every non-successful response becomes 20001, with no
     * OpenException branch, and exceptions from building or executing the request are not caught.
     */
    fun updateShowCard(
        context: Context,
        model: RequestModel,
        isNewFactory: Boolean,
        listener: ResponseCallback<Boolean>?
    ) {
        val req = if (isNewFactory) {
            ProfileRequestFactory.INSTANCE.emptyRequest(model)
        } else {
            ProfileRequestFactoryCompat.INSTANCE.emptyRequest(model)
        }
        val response = OpenNetworkManager.getInstance(context).execute(req)
        if (response.isSuccessful) {
            var apiResponse = ApiResponse<Any?>()
            try {
                apiResponse =
                    gson.fromJson<ApiResponse<Any?>>(
                        response.body.stringBody(),
                        UpdateShowCardType().type
                    )
            } catch (e: Exception) {
                listener?.onFail(20001, e.message ?: "")
                LogUtils.debug(TAG, e)
                return
            }
            if (apiResponse.errNo == 0) {
                listener?.onSuccess(true)
            } else {
                listener?.onFail(apiResponse.errNo, apiResponse.errMsg)
            }

        } else {
            listener?.onFail(20001, response.message ?: "")
        }
    }

    /**
     * Same as requestProfile with no extra headers.
     */
    fun requestProfileDefault(
        context: Context,
        model: RequestModel,
        isNewFactory: Boolean,
        listener: ResponseCallback<CardResponse>
    ) {
        requestProfile(context, model, HashMap(), isNewFactory, listener)
    }

    /**
     * Returns whole years lived, or -1 when the text is not yyyy-MM-dd, the input is null, or the
     * date lies in the future. The format uses the default locale and time zone.
     */
    fun calculateAge(birthday: String?): Int {
        try {
            val format = SimpleDateFormat("yyyy-MM-dd")
            val birthDate = format.parse(birthday)
            val calendar = Calendar.getInstance()
            // This check must come before the calendar is moved to birthDate, because the
            // current-date fields below are read from it.
            if (calendar.time.before(birthDate)) {
                return -1
            }
            val yearNow = calendar[Calendar.YEAR]
            val monthNow = calendar[Calendar.MONTH]
            val dayOfMonthNow = calendar[Calendar.DAY_OF_MONTH]
            calendar.time = birthDate
            val yearBirth = calendar[Calendar.YEAR]
            val monthBirth = calendar[Calendar.MONTH]
            val dayOfMonthBirth = calendar[Calendar.DAY_OF_MONTH]
            // Example: with years 30 apart, in birth month 5 on day 19 for a birthday on day 20,
            // the same-month branch drops this to 29. On day 20 or later it stays 30.
            // Calendar.MONTH is zero-based, but both sides use it, so the comparison holds.
            var age = yearNow - yearBirth
            if (monthNow > monthBirth) {
                return age
            }
            if (monthNow == monthBirth) {
                if (dayOfMonthNow >= dayOfMonthBirth) {
                    return age
                }
                age--
                return age
            }

            // The current month is earlier than the birth month, so this year's birthday has not
            // come yet.
            age--
            return age
        } catch (e: Exception) {
            return -1
        }

    }

    companion object {
        /**
         * Log tag shared by every LogUtils call in this helper.
         */
        const val TAG = "open_profile_ProfileRequesterHelper"
    }

}
