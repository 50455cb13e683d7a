/*
 * onReq and onResp receive decoded models as IDataHandler.handlePair delivers them; onErrorIntent
 * gets the Intent itself instead.
 */
package com.bytedance.sdk.open.aweme.common.handler;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

/**
 * Implemented by the caller's entry activity: gets what handleIntent read from an intent.
 */
public interface IApiEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);

    void onErrorIntent(Intent intent);
}
