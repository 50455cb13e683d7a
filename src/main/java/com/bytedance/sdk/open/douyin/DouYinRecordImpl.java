/*
 * Starts the host's camera activity through the request's startHostActivity with the given
 * RequestContext and returns its result; a null req throws.
 */
package com.bytedance.sdk.open.douyin;

import android.app.Activity;

import com.bytedance.sdk.open.aweme.commonbase.RequestContext;
import com.bytedance.sdk.open.douyin.model.OpenRecord;

public class DouYinRecordImpl {
    /** The client key travels in each call's RequestContext. */
    public DouYinRecordImpl(String clientKey) {
    }

    /** Hands the request to the host's camera activity that context names. */
    public boolean openRecord(Activity activity, OpenRecord.Request req, RequestContext context) {
        return req.startHostActivity(activity, context);
    }
}
