/*
 * Defines the camera request and its answer. The request adds requireApi, written and read the
 * same way as Share.Request's under Share.KEY_REQUIRE_API. The answer adds nothing to BaseResp.
 */
package com.bytedance.sdk.open.douyin.model;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;

/**
 * Opens the host app's camera to record.
 */
public final class OpenRecord {
    private OpenRecord() {
    }

    public static class Request extends BaseReq {
        public int requireApi;

        public Request() {
            requireApi = 1;
        }

        public Request(Bundle bundle) {
            super(bundle);
        }

        @Override
        public int getType() {
            // Types 7 and 8 keep this pair apart from share's 3 and 4 and contact's 5 and 6.
            return 7;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt(Share.KEY_REQUIRE_API, requireApi);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            // A bundle without the key gives 1, matching the no-argument constructor.
            requireApi = bundle.getInt(Share.KEY_REQUIRE_API, 1);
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
            return 8;
        }
    }
}
