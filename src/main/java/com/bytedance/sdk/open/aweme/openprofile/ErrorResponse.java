/*
 * Gson model for a failed server reply: err_no, err_msg and an optional extra ErrorDetail. The
 * constructor sets errNo to -1 and makes errMsg non-null, and these values remain when the reply
 * omits the fields.
 */
package com.bytedance.sdk.open.aweme.openprofile;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ErrorResponse {
    public final int getErrNo() {
        return errNo;
    }

    @NotNull
    @SerializedName("err_msg")
    public final String errMsg;

    @NotNull
    public final String getErrMsg() {
        return errMsg;
    }

    @Nullable
    public final ErrorDetail getExtra() {
        return extra;
    }

    @Nullable
    @SerializedName("extra")
    public ErrorDetail extra;

    @SerializedName("err_no")
    public final int errNo;

    public ErrorResponse() {
        errMsg = "";
        errNo = -1;
    }
}
