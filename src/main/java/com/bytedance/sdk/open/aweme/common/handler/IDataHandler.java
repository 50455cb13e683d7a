/*
 * Defines one decoder per kind of intent, chosen by the type number in the extras. handlePair is
 * the shared routine: it builds the model from the bundle, checks it and hands it to the caller's
 * callback.
 */
package com.bytedance.sdk.open.aweme.common.handler;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.commonbase.extradata.OpenExtraUtils;

import java.util.function.Function;

/**
 * Turns the extras of a returning intent of one kind into a callback.
 */
public interface IDataHandler {
    boolean handle(int type, Bundle bundle, IApiEventHandler handler);

    /**
     * The handling of a kind whose request has type reqType and response reqType + 1: the
     * response is marked complete before its check, as the record and contact handlers do.
     */
    static boolean handlePair(int type, Bundle bundle, IApiEventHandler handler, int reqType,
                              Function<Bundle, BaseReq> request, Function<Bundle, BaseResp> response) {
        if (bundle == null || handler == null) {
            return false;
        }
        // For reqType 9, type 9 builds a request and type 10 a response; any other type, such as
        // 11, falls through to false.
        if (type == reqType) {
            BaseReq req = request.apply(bundle);
            // A model that fails checkArgs is dropped without a callback, and the result is false.
            if (req.checkArgs()) {
                handler.onReq(req);
                return true;
            }
        } else if (type == reqType + 1) {
            BaseResp resp = response.apply(bundle);
            OpenExtraUtils.markComplete(resp);
            if (resp.checkArgs()) {
                handler.onResp(resp);
                return true;
            }
        }
        return false;
    }
}
