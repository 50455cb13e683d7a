/*
 * Starts authorization either in a host app, through the request's own launch, or on a web page
 * inside the caller's app, filling in the caller's identity before either opens.
 */
package com.bytedance.sdk.open.aweme.authorize;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.commonbase.RequestContext;
import com.bytedance.sdk.open.aweme.utils.LogUtils;

public class AuthImpl {
    /** The caller's activity that takes the answer, after its package. */
    public static final String ENTRY_ACTIVITY = "douyinapi.DouYinEntryActivity";

    private final String clientKey;

    public AuthImpl(String clientKey) {
        this.clientKey = clientKey;
    }

    /** Hands the request to the host app's authorize activity that context names. */
    public boolean authorizeNative(Activity activity, Authorization.Request req, RequestContext context) {
        // clientKey and the caller fields are filled from context inside startHostActivity, not
        // from this object's clientKey.
        return req.startHostActivity(activity, context);
    }

    /** Opens the web authorize page, webActivity, with the request. */
    public boolean authorizeWeb(Activity activity, Class<?> webActivity, Authorization.Request req) {
        if (activity == null || req == null) {
            return false;
        }
        req.clientKey = clientKey;
        req.callerPackage = activity.getPackageName();
        // For package com.example.app, the entry is com.example.app followed by a dot and
        // ENTRY_ACTIVITY.
        req.callerLocalEntry = activity.getPackageName() + "." + ENTRY_ACTIVITY;
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        try {
            // A missing or unstartable webActivity raises an exception here, which becomes false
            // rather than reaching the caller.
            activity.startActivity(new Intent(activity, webActivity).putExtras(bundle));
            return true;
        } catch (Exception e) {
            LogUtils.error("AuthImpl", "web authorize failed ", e);
            return false;
        }
    }
}
