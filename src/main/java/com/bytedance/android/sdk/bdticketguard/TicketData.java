/*
 * Carries a ticket with its type, timestamp signature and optional certificate, mapped by Gson to
 * the JSON keys type, ticket, ts_sign and cert. The constructor and copy throw on null for the
 * three required strings, while cert may be null. Equality, hashing and toString cover all four
 * fields in the same order. TicketGuardService.generateTicketData returns this type or null.
 */
package com.bytedance.android.sdk.bdticketguard;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TicketData {
    /**
     * Gson reads and writes this field under the key cert; when the key is missing on input, the
     * field stays null.
     */
    @Nullable
    @SerializedName("cert")

    public final String cert;

    @NotNull
    @SerializedName("ticket")

    public final String ticket;

    @NotNull
    @SerializedName("ts_sign")

    public final String tsSign;

    @NotNull
    @SerializedName("type")

    public final String type;

    public TicketData(@NotNull String type, @NotNull String ticket, @NotNull String tsSign, @Nullable String cert) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(ticket, "ticket");
        // The check message names the JSON key ts_sign rather than the Java parameter name, so
        // errors match the serialized form.
        Intrinsics.checkNotNullParameter(tsSign, "ts_sign");
        this.type = type;
        this.ticket = ticket;
        this.tsSign = tsSign;
        this.cert = cert;
    }

    // Each set bit of i makes the matching argument take the current value.
    public static TicketData copy$default(TicketData ticketData, String type, String ticket, String tsSign, String cert, int i, Object obj) {
        if ((i & 1) != 0) {
            type = ticketData.type;
        }
        if ((i & 2) != 0) {
            ticket = ticketData.ticket;
        }
        if ((i & 4) != 0) {
            tsSign = ticketData.tsSign;
        }
        if ((i & 8) != 0) {
            cert = ticketData.cert;
        }
        return ticketData.copy(type, ticket, tsSign, cert);
    }

    @NotNull
    public final String component1() {
        return this.type;
    }

    @NotNull
    public final String component2() {
        return this.ticket;
    }

    @NotNull
    public final String component3() {
        return this.tsSign;
    }

    @Nullable
    public final String component4() {
        return this.cert;
    }

    @NotNull
    public final TicketData copy(@NotNull String type, @NotNull String ticket, @NotNull String tsSign, @Nullable String cert) {
        // copy repeats the constructor's null checks and returns a new instance, leaving this one
        // unchanged.
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(ticket, "ticket");
        Intrinsics.checkNotNullParameter(tsSign, "ts_sign");
        return new TicketData(type, ticket, tsSign, cert);
    }

    @Nullable
    public final String getCert() {
        return this.cert;
    }

    @NotNull
    public final String getTicket() {
        return this.ticket;
    }

    @NotNull
    public final String getTsSign() {
        return this.tsSign;
    }

    @NotNull
    public final String getType() {
        return this.type;
    }

    @Override
    public int hashCode() {
        String type = this.type;
        int i = 0;
        // The null checks still matter for NotNull fields, because Gson can fill fields without
        // calling the constructor, so a missing key leaves null. The hash is ((h(type)*31 +
        // h(ticket))*31 + h(tsSign))*31 + h(cert), with null counting as 0; when only cert is
        // null, the last term is 0.
        int hashCode = (type != null ? type.hashCode() : 0) * 31;
        String ticket = this.ticket;
        int hashCode2 = (hashCode + (ticket != null ? ticket.hashCode() : 0)) * 31;
        String tsSign = this.tsSign;
        int hashCode3 = (hashCode2 + (tsSign != null ? tsSign.hashCode() : 0)) * 31;
        String cert = this.cert;
        if (cert != null) {
            i = cert.hashCode();
        }
        return hashCode3 + i;
    }

    @Override
    @NotNull
    public String toString() {
        // Prints every field verbatim, including the ticket and cert text, and labels the
        // signature ts_sign.
        return "TicketData(type=" + this.type + ", ticket=" + this.ticket + ", ts_sign=" + this.tsSign + ", cert=" + this.cert + ")";
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TicketData)) {
            return false;
        }
        TicketData ticketData = (TicketData) obj;
        // All four fields must match; cert counts as equal when both sides are null.
        return Intrinsics.areEqual(this.type, ticketData.type) && Intrinsics.areEqual(this.ticket, ticketData.ticket) && Intrinsics.areEqual(this.tsSign, ticketData.tsSign) && Intrinsics.areEqual(this.cert, ticketData.cert);
    }
}
