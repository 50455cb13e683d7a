/*
 * Launches ability requests in a host app; all caller details, including the client key, are taken
 * from the RequestContext at call time.
 */
package com.bytedance.sdk.open.aweme.commonability;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.open.aweme.commonbase.RequestContext;

public class CommonAbilityImpl {
    /** The client key travels in each call's RequestContext. */
    public CommonAbilityImpl(Context context, String clientKey) {
    }

    /** Hands the request to the host's ability activity that requestContext names. */
    public boolean invoke(Activity activity, CommonAbility.Request req, RequestContext requestContext) {
        // Returns false when activity is null, the request fails checkArgs or the launch throws.
        return req.startHostActivity(activity, requestContext);
    }
}
