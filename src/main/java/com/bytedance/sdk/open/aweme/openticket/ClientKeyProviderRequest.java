/*
 * Describes a ticket request with a fixed type and a fixed path. getExtra returns whatever string
 * was given to the constructor, and getDuration always returns 0.
 */
package com.bytedance.sdk.open.aweme.openticket;

import com.bytedance.android.sdk.bdticketguard.ProviderRequest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * clientTicket 请求的 ProviderRequest
 * ProviderRequest of the client ticket request
 */
public final class ClientKeyProviderRequest implements ProviderRequest {

    /**
     * This is the same text as ClientTicketRequestTask.TICKET_TYPE, and TICKET_PATH matches that
     * class's path as well.
     */
    private static final String TICKET_TYPE = "open_sdk_get_client_ticket";
    private static final String TICKET_PATH = "/passport/open/get_client_ticket/";

    private final String clientKey;

    public ClientKeyProviderRequest(String clientKey) {
        this.clientKey = clientKey;
    }

    @Override
    @NotNull
    public String getType() {
        return TICKET_TYPE;
    }

    @Override
    @NotNull
    public String getUri() {
        return TICKET_PATH;
    }

    @Override
    @Nullable
    public String getExtra() {
        return clientKey;
    }

    @Override
    public long getDuration() {
        return 0;
    }
}
