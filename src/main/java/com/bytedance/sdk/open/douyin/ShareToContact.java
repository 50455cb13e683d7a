/*
 * Defines the contact-share request and its answer, which add no fields to their bases; only the
 * type differs.
 */
package com.bytedance.sdk.open.douyin;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

/**
 * Shares to a contact in the host app's messages.
 */
public final class ShareToContact {
    private ShareToContact() {
    }

    public static class Request extends BaseReq {
        public Request() {
        }

        public Request(Bundle bundle) {
            super(bundle);
        }

        @Override
        public int getType() {
            // 5 for the request and 6 for its answer, apart from share's 3 and 4 and OpenRecord's
            // 7 and 8.
            return 5;
        }
    }

    public static class Response extends BaseResp {
        public Response() {
        }

        public Response(Bundle bundle) {
            super(bundle);
        }

        @Override
        public int getType() {
            return 6;
        }
    }
}
