/*
 * Decodes returning ability intents through IDataHandler.handlePair with request type 9. Other
 * types, a null bundle or a failed check give false.
 */
package com.bytedance.sdk.open.aweme.commonability;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.handler.IDataHandler;

/** Type 9 becomes an ability request, type 10 its answer. */
public class CommonAbilityDataHandler implements IDataHandler {
    @Override
    public boolean handle(int type, Bundle bundle, IApiEventHandler handler) {
        return IDataHandler.handlePair(type, bundle, handler, 9, CommonAbility.Request::new, CommonAbility.Response::new);
    }
}
