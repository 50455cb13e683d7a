/*
 * Creates API instances of one type and names that type as its registry key.
 */
package com.bytedance.sdk.open.aweme.core.api;

import android.content.Context;

public interface IOpenApiFactory<T extends IOpenApi> {
    T createApi(Context context);

    Class<T> apiClass();
}
