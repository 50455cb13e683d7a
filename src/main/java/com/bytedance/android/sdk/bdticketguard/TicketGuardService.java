/*
 * Operations TicketGuard.INSTANCE offers once initialized: consumer headers for a request, the
 * provider content, and ticket data built from a provider request plus a header list.
 */
package com.bytedance.android.sdk.bdticketguard;

import android.util.Pair;

import java.util.List;

import org.json.JSONException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TicketGuardService {
    @Nullable
    List<Pair<String, String>> getConsumerHeaders(@NotNull ConsumerRequest consumerRequest) throws JSONException;

    @NotNull
    ProviderContent getProviderContent();

    @Nullable
    TicketData generateTicketData(@NotNull ProviderRequest providerRequest, @NotNull List<? extends Pair<String, String>> list) throws JSONException;
}
