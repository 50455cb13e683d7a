/*
 * Passes base type 3 and the share request and response constructors to IDataHandler.handlePair,
 * and returns its result.
 */
package com.bytedance.sdk.open.aweme.share;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.handler.IDataHandler;

/** Type 3 becomes a share request, type 4 its answer. */
public class ShareDataHandler implements IDataHandler {
    @Override
    public boolean handle(int type, Bundle bundle, IApiEventHandler handler) {
        return IDataHandler.handlePair(type, bundle, handler, 3, Share.Request::new, Share.Response::new);
    }
}
