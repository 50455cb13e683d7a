/*
 * Decodes returning authorize intents through IDataHandler.handlePair with request type 1. Any
 * other type, a null bundle or a failed checkArgs gives false and no callback.
 */
package com.bytedance.sdk.open.aweme.authorize.handler;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.handler.IDataHandler;

/** Type 1 becomes an authorize request, type 2 its answer. */
public class SendAuthDataHandler implements IDataHandler {
    @Override
    public boolean handle(int type, Bundle bundle, IApiEventHandler handler) {
        return IDataHandler.handlePair(type, bundle, handler, 1, Authorization.Request::new, Authorization.Response::new);
    }
}
