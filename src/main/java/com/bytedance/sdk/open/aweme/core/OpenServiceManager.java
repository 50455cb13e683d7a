/*
 * Process-wide registry that maps a service interface to the one implementation registered for it.
 * Lookup uses the exact Class object, so an implementation registered under one interface is never
 * found under another, and getService returns null when nothing is registered.
 */
package com.bytedance.sdk.open.aweme.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the services the SDK's caller hands in, one implementation per service interface.
 */
public final class OpenServiceManager {
    private static final OpenServiceManager INSTANCE = new OpenServiceManager();

    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    private OpenServiceManager() {
    }

    public static OpenServiceManager getInst() {
        return INSTANCE;
    }

    /**
     * Hands in the implementation of serviceClass; null takes it back.
     */
    public <T> void registerService(Class<T> serviceClass, T service) {
        // ConcurrentHashMap rejects null values, so null means removal rather than a put that
        // would throw.
        if (service == null) {
            services.remove(serviceClass);
        } else {
            services.put(serviceClass, service);
        }
    }

    public <T> T getService(Class<T> serviceClass) {
        return serviceClass.cast(services.get(serviceClass));
    }
}
