package com.bytedance.android.sdk.bdticketguard;

import nullness.NotNull;
import nullness.Nullable;

/**
 * Only getExtra may return null.
 */
public interface ProviderRequest {
    long getDuration();

    @Nullable
    String getExtra();

    @NotNull
    String getType();

    @NotNull
    String getUri();
}
