/*
 * Success with data that may be null, or failure with a code and message.
 */
package com.bytedance.sdk.open.aweme.openprofile.api;

import org.jetbrains.annotations.Nullable;

public interface ProfileCallback<T> {
    void onSuccess(@Nullable T data);

    void onFail(int code, @Nullable String message);
}
