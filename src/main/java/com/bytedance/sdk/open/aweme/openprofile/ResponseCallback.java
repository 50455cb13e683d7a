/*
 * Delivers either data, which may be null, or an error code and message.
 */
package com.bytedance.sdk.open.aweme.openprofile;

import org.jetbrains.annotations.Nullable;

public interface ResponseCallback<T> {
    void onSuccess(@Nullable T data);

    void onFail(int errorCode, @Nullable String errorMessage);
}
