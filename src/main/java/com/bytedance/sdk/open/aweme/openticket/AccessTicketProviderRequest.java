package com.bytedance.sdk.open.aweme.openticket;

import com.bytedance.android.sdk.bdticketguard.ProviderRequest;

import hq.k1_2;

import u10.l_2;
import u10.m_2;

/**
 * Describes the finished access-ticket call to ticket guard. The uri and type repeat
 * ACCESS_TICKET_PATH and GET_ACCESS_TICKET_TYPE and must stay equal to them.
 */
public final class AccessTicketProviderRequest implements ProviderRequest {
    public final k1_2.h_2<String> holder;
    public final long duration;

    public AccessTicketProviderRequest(long duration, k1_2.h_2<String> providerRequest) {
        this.duration = duration;
        this.holder = providerRequest;
    }

    @Override
    @m_2
    public String getExtra() {
        return holder.a;
    }

    @Override
    @l_2
    public String getUri() {
        return "/passport/open/get_access_ticket/";
    }

    @Override
    public long getDuration() {
        // The value is in milliseconds.
        return this.duration;
    }

    @Override
    @l_2
    public String getType() {
        return "open_sdk_get_access_ticket";
    }
}
