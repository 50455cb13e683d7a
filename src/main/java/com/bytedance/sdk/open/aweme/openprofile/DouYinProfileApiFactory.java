/*
 * Supplies the profile API through IOpenApiFactory: apiClass names DouYinProfileApi as the
 * interface served, and createApi returns a new DouYinProfileApiImpl on every call without using
 * the context.
 */
package com.bytedance.sdk.open.aweme.openprofile;

import android.content.Context;

import com.bytedance.sdk.open.aweme.core.api.IOpenApiFactory;
import com.bytedance.sdk.open.aweme.openprofile.api.DouYinProfileApi;

public class DouYinProfileApiFactory implements IOpenApiFactory<DouYinProfileApi> {

    @Override
    public DouYinProfileApi createApi(Context context) {
        return new DouYinProfileApiImpl();
    }

    @Override
    public Class<DouYinProfileApi> apiClass() {
        return DouYinProfileApi.class;
    }

}
