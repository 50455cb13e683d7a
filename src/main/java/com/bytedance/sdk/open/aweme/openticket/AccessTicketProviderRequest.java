/*
 * Carries one finished access-ticket request into ticket guard's generateTicketData: its elapsed
 * time in milliseconds and the request cert from the provider content, read back through the
 * ProviderRequest getters.
 */
package com.bytedance.sdk.open.aweme.openticket;

import com.bytedance.android.sdk.bdticketguard.ProviderRequest;

import kotlin.jvm.internal.Ref;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Describes the finished access-ticket call to ticket guard, with AccessTicketFetcher's path and
 * type.
 */
public final class AccessTicketProviderRequest implements ProviderRequest {
    /**
     * Shared holder, so getExtra returns whatever element it holds when called.
     */
    public final Ref.ObjectRef<String> holder;
    public final long duration;

    public AccessTicketProviderRequest(long duration, Ref.ObjectRef<String> holder) {
        this.duration = duration;
        this.holder = holder;
    }

    @Override
    @Nullable
    public String getExtra() {
        return holder.element;
    }

    @Override
    @NotNull
    public String getUri() {
        return AccessTicketFetcher.ACCESS_TICKET_PATH;
    }

    @Override
    public long getDuration() {
        return this.duration;
    }

    @Override
    @NotNull
    public String getType() {
        return AccessTicketFetcher.GET_ACCESS_TICKET_TYPE;
    }
}
