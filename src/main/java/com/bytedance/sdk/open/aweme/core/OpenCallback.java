/*
 * Receives a call's outcome: onSuccess with its data, or onFail with an error code and message.
 */
package com.bytedance.sdk.open.aweme.core;

public interface OpenCallback<T> {
    void onSuccess(T data);

    void onFail(int errCode, String errMsg);
}
