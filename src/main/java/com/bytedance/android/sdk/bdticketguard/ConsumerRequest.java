package com.bytedance.android.sdk.bdticketguard;

import nullness.NotNull;

/**
 * Both values are declared non-null.
 */
public interface ConsumerRequest {
    @NotNull
    String getClientData();

    @NotNull
    String getTicketKey();
}
