/*
 * Gson model for the extra error object inside an ErrorResponse: error and sub-error codes with
 * their descriptions, the log id and the now value. The constructor sets both codes to -1, so they
 * stay -1 when the JSON omits them. toJson serializes the object with a fresh Gson and returns
 * null if that throws.
 */
package com.bytedance.sdk.open.aweme.openprofile;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public final class ErrorDetail {
    public final int getSubErrorCode() {
        return subErrorCode;
    }

    @Nullable
    public final String getSubDescription() {
        return subDescription;
    }

    @Nullable
    @SerializedName("description")
    public String description;

    @Nullable
    public final String getDescription() {
        return description;
    }

    @Nullable
    @SerializedName("logid")
    public String logId;

    public final long getNow() {
        return now;
    }

    @Nullable
    @SerializedName("sub_description")
    public String subDescription;
    public final int getErrorCode() {
        return errorCode;
    }

    @Nullable
    public final String getLogId() {
        return logId;
    }

    @SerializedName("now")
    public long now;

    @SerializedName("error_code")
    public final int errorCode;

    @SerializedName("sub_error_code")
    public final int subErrorCode;

    public ErrorDetail() {
        errorCode = -1;
        subErrorCode = -1;
    }

    @Nullable
    public final String toJson() {
        try {
            // toJsonTree followed by toString produces compact JSON keyed by the SerializedName
            // names, such as error_code and sub_error_code.
            return new Gson().toJsonTree(this).toString();
        } catch (Exception e) {
            return null;
        }
    }
}
