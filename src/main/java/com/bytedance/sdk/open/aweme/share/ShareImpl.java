/*
 * Starts the host's share activity by handing the request and its RequestContext to the request's
 * own startHostActivity, and returns whatever that call reports.
 */
package com.bytedance.sdk.open.aweme.share;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.open.aweme.commonbase.RequestContext;

public class ShareImpl {
    /** The client key travels in each call's RequestContext. */
    public ShareImpl(Context context, String clientKey) {
    }

    /** Hands the request to the host's share activity that requestContext names. */
    public boolean share(Activity activity, Share.Request req, RequestContext requestContext) {
        return req.startHostActivity(activity, requestContext);
    }
}
