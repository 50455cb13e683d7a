/*
 * Process-wide holder. init keeps the application context rather than the one passed in, so no
 * activity is held, and the volatile fields make the values visible to other threads. Both getters
 * return null until init runs.
 */
package com.bytedance.sdk.open.aweme.init;

import android.content.Context;

/**
 * The app context and client key the SDK runs with, set once by the caller through init.
 */
public final class DouYinSdkContext {
    private static final DouYinSdkContext INSTANCE = new DouYinSdkContext();

    private volatile Context context;
    private volatile String clientKey;

    private DouYinSdkContext() {
    }

    public static DouYinSdkContext inst() {
        return INSTANCE;
    }

    public void init(Context context, String clientKey) {
        this.context = context.getApplicationContext();
        this.clientKey = clientKey;
    }

    public Context getContext() {
        return context;
    }

    public String getClientKey() {
        return clientKey;
    }
}
