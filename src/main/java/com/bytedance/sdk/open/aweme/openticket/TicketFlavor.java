/*
 * enableDefault writes an error-level log entry under the TicketFlavor tag and does nothing else.
 */
package com.bytedance.sdk.open.aweme.openticket;

import com.bytedance.sdk.open.aweme.utils.LogUtils;

public class TicketFlavor {

    public static final String TAG = "TicketFlavor";

    public static void enableDefault() {
        LogUtils.error(TAG, "not impl");
    }
}
