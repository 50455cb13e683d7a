package com.bytedance.sdk.open.aweme.openticket;

import com.bytedance.android.sdk.bdticketguard.ProviderRequest;

import kotlin.jvm.internal.Ref;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Describes the finished access-ticket call to ticket guard. The uri and type repeat
 * ACCESS_TICKET_PATH and GET_ACCESS_TICKET_TYPE and must stay equal to them.
 */
public final class AccessTicketProviderRequest implements ProviderRequest {
    public final Ref.ObjectRef<String> holder;
    public final long duration;

    public AccessTicketProviderRequest(long duration, Ref.ObjectRef<String> providerRequest) {
        this.duration = duration;
        this.holder = providerRequest;
    }

    @Override
    @Nullable
    public String getExtra() {
        return holder.element;
    }

    @Override
    @NotNull
    public String getUri() {
        return "/passport/open/get_access_ticket/";
    }

    @Override
    public long getDuration() {
        // The value is in milliseconds.
        return this.duration;
    }

    @Override
    @NotNull
    public String getType() {
        return "open_sdk_get_access_ticket";
    }
}
