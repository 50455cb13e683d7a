/*
 * Reports one dysdk_api_call event per call, with the API's name as its api_name parameter.
 */
package com.bytedance.sdk.open.aweme.helper;

import com.bytedance.sdk.open.aweme.commonbase.OpenEvent;

public final class OpenEventHelper {
    private OpenEventHelper() {
    }

    public static void reportApiCall(String apiName) {
        new OpenEvent.Builder("dysdk_api_call").addStringParam("api_name", apiName).build().report();
    }
}
