/*
 * Models the authorize call as a request and response pair that round-trip through Bundle extras.
 * Each subclass adds its own keys on top of the BaseReq and BaseResp fields and fixes the type
 * number that IDataHandler.handlePair matches.
 */
package com.bytedance.sdk.open.aweme.authorize.model;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

/**
 * Asks the user to authorize the caller for a scope; the answer carries an auth code.
 */
public final class Authorization {
    private Authorization() {
    }

    public static class Request extends BaseReq {
        public static final String KEY_SCOPE = "_bytedance_params_scope";
        public static final String KEY_SUPPORT_LITE = "_bytedance_params_support_lite";

        public String scope;
        /** False keeps the request away from the Lite host. */
        public boolean isSupportLite;

        public Request() {
            // Lite is allowed by default; the Bundle path gets the same default from fromBundle.
            isSupportLite = true;
        }

        public Request(Bundle bundle) {
            super(bundle);
        }

        @Override
        public int getType() {
            return 1;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString(KEY_SCOPE, scope);
            bundle.putBoolean(KEY_SUPPORT_LITE, isSupportLite);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            scope = bundle.getString(KEY_SCOPE);
            // Defaulting to true when the key is absent keeps a bundle without it allowed on Lite,
            // matching the no-arg constructor.
            isSupportLite = bundle.getBoolean(KEY_SUPPORT_LITE, true);
        }
    }

    public static class Response extends BaseResp {
        public static final String KEY_AUTH_CODE = "_bytedance_params_auth_code";

        public String authCode;

        public Response() {
        }

        public Response(Bundle bundle) {
            super(bundle);
        }

        @Override
        public int getType() {
            // Type 2 pairs with the request's 1, because handlePair expects the response type to
            // be reqType + 1.
            return 2;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString(KEY_AUTH_CODE, authCode);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            // A bundle without the key leaves authCode null.
            authCode = bundle.getString(KEY_AUTH_CODE);
        }
    }
}
