/*
 * Starts the host's contact-share activity, using a new empty ShareToContact request when none is
 * given, and returns what startHostActivity reports.
 */
package com.bytedance.sdk.open.douyin;

import android.app.Activity;

import com.bytedance.sdk.open.aweme.commonbase.RequestContext;

public class DouYinContactImpl {
    /** The client key travels in each call's RequestContext. */
    public DouYinContactImpl(String clientKey) {
    }

    /** Hands the request (a bare one when null) to the host's contact activity that context names. */
    public boolean shareToContact(Activity activity, ShareToContact.Request req, RequestContext context) {
        return (req == null ? new ShareToContact.Request() : req).startHostActivity(activity, context);
    }
}
