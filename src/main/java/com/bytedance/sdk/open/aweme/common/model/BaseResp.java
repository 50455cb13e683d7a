/*
 * Defines the fields every answer carries and maps them to and from Bundle extras, sharing the
 * type, extra-data and state keys with BaseReq.
 */
package com.bytedance.sdk.open.aweme.common.model;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.commonbase.extradata.OpenExtraData;

/**
 * A host app's answer, as it comes back in an Intent's extras: errorCode 0 is success.
 */
public abstract class BaseResp {
    public static final String KEY_ERROR_CODE = "_bytedance_params_error_code";
    public static final String KEY_ERROR_MSG = "_bytedance_params_error_msg";

    public int errorCode;
    public String errorMsg;
    public OpenExtraData openExtraData;
    public String state;

    public BaseResp() {
    }

    public BaseResp(Bundle bundle) {
        fromBundle(bundle);
    }

    /** The intent type of this response: 2 auth, 4 share, 6 share to contact, 8 record, 10 ability. */
    public abstract int getType();

    public boolean checkArgs() {
        return true;
    }

    public boolean isSuccess() {
        // Only errorCode decides success; errorMsg is not consulted.
        return errorCode == 0;
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt(BaseReq.KEY_TYPE, getType());
        bundle.putInt(KEY_ERROR_CODE, errorCode);
        bundle.putString(KEY_ERROR_MSG, errorMsg);
        bundle.putString(BaseReq.KEY_EXTRA, openExtraData == null ? null : openExtraData.toJson());
        bundle.putString(BaseReq.KEY_STATE, state);
    }

    public void fromBundle(Bundle bundle) {
        // Bundle.getInt returns 0 for a missing key, so a bundle without an error code reads as a
        // success.
        errorCode = bundle.getInt(KEY_ERROR_CODE);
        errorMsg = bundle.getString(KEY_ERROR_MSG);
        String extra = bundle.getString(BaseReq.KEY_EXTRA);
        // Same JSON handling as BaseReq: absent or null text gives a null openExtraData.
        openExtraData = extra == null ? null : OpenExtraData.fromJson(extra);
        state = bundle.getString(BaseReq.KEY_STATE);
    }
}
