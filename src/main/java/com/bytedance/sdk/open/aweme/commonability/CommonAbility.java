/*
 * Models a call to a host ability as a request and response pair. The request carries the ability
 * type and the platform API level it requires; the response carries only the common BaseResp
 * fields.
 */
package com.bytedance.sdk.open.aweme.commonability;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;

/**
 * A host ability chosen by abilityType.
 */
public final class CommonAbility {
    public static final String KEY_ABILITY_TYPE = "_bytedance_params_ability_type";

    private CommonAbility() {
    }

    /**
     * The host platform API an ability type needs: abilities came one per API version, so type n
     * needs API n, and types below 1 need API 1.
     */
    public static int getMinRequiredApi(int abilityType) {
        // For example, type 3 needs API 3, while types 0 or -2 need API 1.
        return Math.max(1, abilityType);
    }

    public static class Request extends BaseReq {
        public int abilityType;
        public int requireApi;

        public Request() {
            // requireApi starts at 1, the lowest level, and fromBundle uses the same default when
            // the key is absent.
            requireApi = 1;
        }

        public Request(Bundle bundle) {
            super(bundle);
        }

        @Override
        public int getType() {
            return 9;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt(KEY_ABILITY_TYPE, abilityType);
            // The requirement goes under Share's KEY_REQUIRE_API key, so share and ability
            // requests use the same extra for it.
            bundle.putInt(Share.KEY_REQUIRE_API, requireApi);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            // A missing ability type reads as 0.
            abilityType = bundle.getInt(KEY_ABILITY_TYPE);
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
            return 10;
        }
    }
}
