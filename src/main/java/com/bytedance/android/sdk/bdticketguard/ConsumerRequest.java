/*
 * Supplies the client data and ticket key a consumer request carries.
 */
package com.bytedance.android.sdk.bdticketguard;

import org.jetbrains.annotations.NotNull;

public interface ConsumerRequest {
    @NotNull
    String getClientData();

    @NotNull
    String getTicketKey();
}
