/*
 * Pairs the DouYinTicketApi interface, returned by apiClass, with a new DouYinTicketApiImpl from
 * each createApi call; the Context is not used.
 */
package com.bytedance.sdk.open.aweme.openticket;

import android.content.Context;

import com.bytedance.sdk.open.aweme.core.api.IOpenApiFactory;
import com.bytedance.sdk.open.aweme.openticket.api.DouYinTicketApi;

public final class DouYinTicketApiFactory implements IOpenApiFactory<DouYinTicketApi> {

    @Override
    public DouYinTicketApi createApi(Context context) {

        return new DouYinTicketApiImpl();
    }

    @Override
    public Class<DouYinTicketApi> apiClass() {
        return DouYinTicketApi.class;
    }
}
