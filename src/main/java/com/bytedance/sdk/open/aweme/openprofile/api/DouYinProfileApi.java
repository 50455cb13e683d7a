package com.bytedance.sdk.open.aweme.openprofile.api;

import com.bytedance.sdk.open.aweme.core.api.IOpenApi;

/**
 * The profile calls as OpenApiFactoryManager hands them out.
 */
public interface DouYinProfileApi extends BaseProfileApi, IOpenApi {
}
