/*
 * Network interceptor that adds ticket headers to outgoing requests according to their ticket
 * type, and retries once when the server reports err_no 28001003 or 28001008. Type 4 requests get
 * client-key headers plus the client ticket, type 2 requests get access-ticket headers for the
 * client key and open id, and all other requests pass through unchanged. Both retry paths fetch
 * headers from OpenSdkTicketService, replace the access-token header and send through the chain.
 * On those error codes they remove the cached ticket and call themselves with a smaller count.
 */
package com.bytedance.sdk.open.aweme.openticket;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.sdk.open.aweme.commonbase.net.interceptor.OpenException;
import com.bytedance.sdk.open.aweme.commonbase.net.interceptor.OpenInterceptor;
import com.bytedance.sdk.open.aweme.core.OpenResult;
import com.bytedance.sdk.open.aweme.core.OpenSdkTicketService;
import com.bytedance.sdk.open.aweme.core.OpenServiceManager;
import com.bytedance.sdk.open.aweme.core.net.OpenHostRequest;
import com.bytedance.sdk.open.aweme.core.net.OpenHostResponse;
import com.bytedance.sdk.open.aweme.utils.LogUtils;

import java.util.List;

/**
 * 票据刷新逻辑：仅 TicketInterceptor
 * 针对服务端接口返回错误码 28001003, 28001008 的情况可以刷新票据.
 */
public final class TicketInterceptor implements OpenInterceptor {


    /**
     * Log tag for the debug lines of both retry methods.
     */
    public final String tag = "TicketOpenInterceptor";

    @Override
    public OpenHostResponse intercept(final Chain chain) throws Exception {
        if (chain == null) {
            throw new OpenException(-1, "chain is null");
        }
        OpenHostRequest originRequest = chain.request();
        // A starting count of 1 allows one retry, so a request is sent at most twice.
        if (originRequest.getUseTicketType() == 4) {
            // 用 clientKey 获取票据 以及其余 client key 请求头
            return retryClientTicket(chain, originRequest, 1);
        }

        if (originRequest.getUseTicketType() == 2) {
            // 用 clientKey 和 openId 获取 access ticket 请求头
            return retryAccessTicket(chain, originRequest, 1);
        }
        OpenHostResponse response = chain.proceed(chain.request());
        return response;
    }


    /**
     * 使用 access ticket 的请求 28001003, 28001008 情况下 票据过期，移除后重试
     */
    public final OpenHostResponse retryAccessTicket(
            final Chain chain,
            final OpenHostRequest request,
            int retryCount)
            throws Exception {
        // Both clientKey and openId must be non-empty, otherwise OpenException 40004 is thrown
        // before any network call.
        LogUtils.debug(tag, "retryRequestAccessTicket request=" + request + " retryCount=" + retryCount);
        if (TextUtils.isEmpty(request.getClientKey()) || TextUtils.isEmpty(request.getOpenId())) {
            throw new OpenException(40004, "clientKey or openId is empty");
        }
        OpenSdkTicketService ticketService = OpenServiceManager.getInst().getService(OpenSdkTicketService.class);
        // A URL whose path cannot be parsed is signed with an empty path.
        String path = getUriPath(request.getUrl());
        final OpenResult<List<Pair<String, String>>> headerForAct = ticketService.getHeaderForAct(
                request.getClientKey(),
                request.getOpenId(),
                path == null ? "" : path
        );
        if (headerForAct == null) {
            throw new OpenException(40002, "getHeaderForAct is empty");
        }
        // A failed header fetch is rethrown with the service's own code and message, so the
        // request is never sent without its headers.
        if (!headerForAct.isSuccess()) {
            throw new OpenException(headerForAct.getErrCode(), headerForAct.getMsg());
        }
        OpenHostRequest.Builder requestBuilder = new OpenHostRequest.Builder(request);
        if (headerForAct.getData() != null) {
            for (Pair<String, String> pair : headerForAct.getData()) {
                requestBuilder.addHeader(pair.first, pair.second);
            }
        }
        // Removing first means the ticket replaces any access-token the original request carried,
        // rather than being added next to it.
        requestBuilder.removeHeader("access-token");
        requestBuilder.addHeader("access-token", ticketService.getAccessTicket(request.getClientKey(), request.getOpenId()));
        final OpenHostResponse openHostResponse = chain.proceed(requestBuilder.build());
        LogUtils.debug(tag, "retryRequestAccessTicket openHostResponse=" + openHostResponse + " retryCount=" + retryCount);
        // Only a successful response with a parsed JSON body is checked for ticket errors;
        // anything else is returned as is.
        if (openHostResponse.isSuccessful()
                && openHostResponse.body != null
                && openHostResponse.body.jsonBody() != null) {
            // A body without err_no reads as -1000, which never triggers a retry.
            int intErrNo = openHostResponse.body.jsonBody().optInt("err_no", -1000);
            if (intErrNo == 28001008 || intErrNo == 28001003) {
                OpenSdkTicketService service = OpenServiceManager.getInst().getService(OpenSdkTicketService.class);
                if (service != null) {
                    service.removeAccessTicket(request.getClientKey(), request.getOpenId());
                }
                // Trace: intercept passes 1, and an expired-ticket reply recurses with 0 after the
                // ticket is removed. If that reply is also expired, the ticket is removed again
                // and the reply is returned to the caller.
                if (retryCount > 0) {
                    return retryAccessTicket(chain, request, retryCount - 1);
                }
            }
        }
        return openHostResponse;
    }

    // get path from url
    public final String getUriPath(String inputUrl) {
        String urlPath = null;
        try {
            Uri uri = Uri.parse(inputUrl);
            urlPath = uri.getPath();
        } catch (Exception ignore) {
        }
        return urlPath;
    }

    /**
     * 请求头需要用 client key 的情况，使用 client ticket 的请求 28001003, 28001008 情况下 票据过期
     */
    public final OpenHostResponse retryClientTicket(
            final Chain chain,
            final OpenHostRequest request,
            int retryCount)
            throws Exception {
        // Works like retryAccessTicket but for client-ticket requests, and has no clientKey
        // emptiness check; the error codes and the one-retry limit are the same.
        LogUtils.debug(tag, "retryRequestClientTicket request=" + request + " retryCount=" + retryCount);
        OpenSdkTicketService ticketService = OpenServiceManager.getInst()
                .getService(OpenSdkTicketService.class);
        String path = getUriPath(request.getUrl());
        OpenResult<List<Pair<String, String>>> openResult = ticketService.getHeaderForCTKWithRefresh(
                request.getClientKey(),
                path == null ? "" : path
        );
        if (openResult == null) {
            throw new OpenException(40002, "getConsumerHeaderForCTK is empty");
        }
        if (!openResult.isSuccess()) {
            // 拉取失败，直接抛出异常
            throw new OpenException(openResult.getErrCode(), openResult.getMsg());
        }
        OpenHostRequest.Builder requestBuilder = new OpenHostRequest.Builder(request);
        if (openResult.getData() != null) {
            for (Pair<String, String> pair : openResult.getData()) {
                requestBuilder.addHeader(pair.first, pair.second);
            }
        }
        requestBuilder.removeHeader("access-token");
        String clientTicket = ticketService.getClientTicket(request.getClientKey());
        // A missing client ticket is sent as an empty access-token rather than failing the
        // request.
        requestBuilder.addHeader("access-token", clientTicket != null ? clientTicket : "");
        final OpenHostResponse openHostResponse = chain.proceed(requestBuilder.build());
        LogUtils.debug(tag, "retryRequestClientTicket openHostResponse=" + openHostResponse + " retryCount=" + retryCount);
        if (openHostResponse.isSuccessful()
                && openHostResponse.body != null
                && openHostResponse.body.jsonBody() != null) {
            int intErrNo = openHostResponse.body.jsonBody().optInt("err_no", -1000);
            if (intErrNo == 28001008 || intErrNo == 28001003) {
                OpenSdkTicketService service = OpenServiceManager.getInst().getService(OpenSdkTicketService.class);
                if (service != null) {
                    service.removeClientTicket(request.getClientKey());
                }
                if (retryCount > 0) {
                    return retryClientTicket(chain, request, retryCount - 1);
                }
            }
        }
        return openHostResponse;
    }
}
