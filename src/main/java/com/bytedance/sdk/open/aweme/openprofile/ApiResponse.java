/*
 * Generic Gson envelope for a server reply: err_no, err_msg, log_id and a typed data payload.
 */
package com.bytedance.sdk.open.aweme.openprofile;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public class ApiResponse<T> {

    public final int getErrNo() {
        return errNo;
    }

    @Nullable
    public final String getErrMsg() {
        return errMsg;
    }

    @Nullable
    @SerializedName("data")
    public T data;

    @Nullable
    public final T getData() {
        return data;
    }

    @Nullable
    @SerializedName("err_msg")
    public String errMsg;

    @Nullable
    @SerializedName("log_id")
    public String logId;

    @Nullable
    public final String getLogId() {
        return logId;
    }

    @SerializedName("err_no")
    public final int errNo;

    /**
     * Gives errNo -1 as its starting value, which it keeps when deserialization supplies none.
     */
    public ApiResponse() {
        errNo = -1;
    }
}
