/*
 * Each interceptor gets a Chain: request() gives the current request, and proceed() passes a
 * request, possibly a new one, to the rest of the chain and returns its response.
 */
package com.bytedance.sdk.open.aweme.commonbase.net.interceptor;

import com.bytedance.sdk.open.aweme.core.net.OpenHostRequest;
import com.bytedance.sdk.open.aweme.core.net.OpenHostResponse;

/**
 * One link of OpenNetworkManager's chain: it may change the request, proceed with it, and look
 * at the response.
 */
public interface OpenInterceptor {
    OpenHostResponse intercept(Chain chain) throws Exception;

    interface Chain {
        OpenHostRequest request();

        OpenHostResponse proceed(OpenHostRequest request) throws Exception;
    }
}
