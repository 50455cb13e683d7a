package com.bytedance.sdk.open.aweme.core.api;

/**
 * Marks an API that OpenApiFactoryManager hands out.
 */
public interface IOpenApi {
}
