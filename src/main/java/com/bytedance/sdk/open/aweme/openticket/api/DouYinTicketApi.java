package com.bytedance.sdk.open.aweme.openticket.api;

import android.util.Pair;

import com.bytedance.sdk.open.aweme.core.OpenCallback;
import com.bytedance.sdk.open.aweme.core.OpenResult;
import com.bytedance.sdk.open.aweme.core.api.IOpenApi;
import com.bytedance.sdk.open.aweme.openticket.openmodel.AccessTicketData;

import java.util.List;

import org.json.JSONException;

/**
 * Every operation is keyed by clientKey. Some methods return their result directly, others report
 * through an OpenCallback.
 */
public interface DouYinTicketApi extends IOpenApi {

    /**
     * 本地获取Access Ticket
     * Locally obtain the Access Ticket
     *
     * @param clientKey 必选，请求票据的clientKey
     *                 Required, the clientKey of the request ticket
     * @param openId    可选，请求票据的openId
     *                 Optional, openId of the request ticket
     * @return 同步返回，获取accessTicket 的结果
     * Synchronization returns the result of obtaining the accessTicket
     */
    AccessTicketData getAccessTicket(String clientKey, String openId);

    /**
     * 获取Access Ticket，可以发起请求
     * Get Access Ticket and send a request
     *
     * @param clientKey 必选，请求票据的clientKey
     *                 Required, the clientKey of the request ticket
     * @param openId    可选，请求票据的openId
     *                 Optional, openId of the request ticket
     * @param callback  可选，异步回调，获取accessTicket 结果
     *                Optional, asynchronous callback, get accessTicket result
     */
    void fetchAccessTicket(String clientKey, String openId, OpenCallback<AccessTicketData> callback);

    /**
     * 删除本地的accessTicket
     * Delete the local accessTicket
     *
     * @param clientKey 必选，请求票据的clientKey
     * @param openId    可选，请求票据的openId
     */
    void removeAccessTicket(String clientKey, String openId);

    /**
     * 获取client ticket
     * Get the client ticket
     *
     * @param clientKey 应用的clientKey
     *                  ClientKey of an application
     * @return 返回client ticket
     * Return the client ticket
     */
    String getClientTicket(String clientKey);

    /**
     * 删除本地的client ticket
     * Delete the local client ticket
     *
     * @param clientKey 应用的clientKey
     *                 ClientKey of an application
     */
    void removeClientTicket(String clientKey);

    /**
     * 向开放平台发送请求获取code, client ticket，并使用client ticket对外部url签名
     * Send a request to the open platform to obtain the code and client ticket, and use the client ticket to sign the external URL
     * @param clientKey 应用的clientKey
     *                 ClientKey of an application
     * @param url       待签名的url
     *                 URLS to be signed
     * @return 同步返回签名的处理结果
     * Synchronously returns the result of the signing
     */
    OpenResult<List<Pair<String, String>>> getAuthHeadersResult(String clientKey, String url);

    /**
     * Signs path with the access ticket of clientKey and openId, fetching one if needed. Returns the same
     * OpenResult-wrapped list of name/value pairs as getAuthHeadersResult.
     */
    OpenResult<List<Pair<String, String>>> getSignedHeadersResult(String clientKey, String openId, String path);

    /**
     * Unlike getAuthHeadersResult and getSignedHeadersResult, this returns a bare list with no error code and declares JSONException,
     * which callers must catch or propagate.
     */
    List<Pair<String, String>> getAuthHeaders(String clientKey, String url) throws JSONException;

    /**
     * Signs path with the given ticket itself. Callers handle JSONException as for getAuthHeaders.
     */
    List<Pair<String, String>> getSignedHeaders(String ticket, String path) throws JSONException;

    /**
     * 使用 clientKey 异步获取 client code
     * use clientKey to get client code asynchronously
     *
     * @param clientKey 必选，请求票据的clientKey
     *                Required, the clientKey of the request ticket
     * @param callback  异步回调，获取client code结果
     *                Asynchronous callback, get client code result
     */
    void fetchClientCode(String clientKey, OpenCallback<String> callback);
}
