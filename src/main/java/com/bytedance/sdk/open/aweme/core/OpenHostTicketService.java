/*
 * Both methods answer through an OpenCallback: the client code per client key, and the access code
 * per client key and openId.
 */
package com.bytedance.sdk.open.aweme.core;

/**
 * Implemented by the app: it gets the codes that the open platform exchanges for tickets.
 */
public interface OpenHostTicketService {
    void requestClientCode(String clientKey, OpenCallback<String> callback);

    void requestAccessCode(String clientKey, String openId, OpenCallback<String> callback);
}
