/*
 * Defines the share request and its answer as messages carried in a Bundle. Each copies its base
 * fields through BaseReq or BaseResp, then adds one int of its own under a fixed key. getType
 * returns 3 for the request and 4 for the answer, the pair that ShareDataHandler maps back.
 */
package com.bytedance.sdk.open.aweme.share;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public final class Share {
    /**
     * OpenRecord reads and writes its requireApi under this same key.
     */
    public static final String KEY_REQUIRE_API = "_bytedance_params_require_api";

    private Share() {
    }

    public static class Request extends BaseReq {
        /** The host platform API the share needs at least. */
        public int requireApi;

        public Request() {
            requireApi = 1;
        }

        public Request(Bundle bundle) {
            super(bundle);
        }

        @Override
        public int getType() {
            return 3;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt(KEY_REQUIRE_API, requireApi);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            // A bundle without the key reads back as 1, the same value a new request starts with.
            requireApi = bundle.getInt(KEY_REQUIRE_API, 1);
        }
    }

    public static class Response extends BaseResp {
        public static final String KEY_SHARE_ERROR_CODE = "_bytedance_params_share_error_code";

        /** The host's own code for how the share went. */
        public int shareErrorCode;

        public Response() {
        }

        public Response(Bundle bundle) {
            super(bundle);
        }

        @Override
        public int getType() {
            return 4;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt(KEY_SHARE_ERROR_CODE, shareErrorCode);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            // A bundle without the key reads back as 0.
            shareErrorCode = bundle.getInt(KEY_SHARE_ERROR_CODE);
        }
    }
}
