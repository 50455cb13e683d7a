/*
 * Describes a request to produce ticket data: type, URI, duration and optional extra text.
 */
package com.bytedance.android.sdk.bdticketguard;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProviderRequest {
    long getDuration();

    @Nullable
    String getExtra();

    @NotNull
    String getType();

    @NotNull
    String getUri();
}
