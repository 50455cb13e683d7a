/*
 * Process-wide registry of API factories, keyed by the class each factory reports. getApi asks the
 * matching factory for a fresh instance on every call and passes the context from
 * DouYinSdkContext, which is null until its init has run.
 */
package com.bytedance.sdk.open.aweme.core.api;

import com.bytedance.sdk.open.aweme.init.DouYinSdkContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one factory per API interface; a later registration for the same interface replaces the
 * earlier one.
 */
public final class OpenApiFactoryManager {
    private static final OpenApiFactoryManager INSTANCE = new OpenApiFactoryManager();

    private final Map<Class<?>, IOpenApiFactory<?>> factories = new ConcurrentHashMap<>();

    private OpenApiFactoryManager() {
    }

    public static OpenApiFactoryManager getInst() {
        return INSTANCE;
    }

    public void registerOpenApiFactory(IOpenApiFactory<?> factory) {
        factories.put(factory.apiClass(), factory);
    }

    /**
     * Returns a new API from the factory registered for apiClass, or null when none is.
     */
    public <T extends IOpenApi> T getApi(Class<T> apiClass) {
        IOpenApiFactory<?> factory = factories.get(apiClass);
        // apiClass.cast passes null through and throws ClassCastException if the factory returns
        // another type.
        return factory == null ? null : apiClass.cast(factory.createApi(DouYinSdkContext.inst().getContext()));
    }
}
