/*
 * Holds an optional request certificate and an optional list of header name-value pairs in final
 * fields. Instances are compared, hashed and printed by both fields. copy builds a new instance
 * from replacement values, and copy$default fills any omitted values from the receiver.
 * TicketGuardService.getProviderContent returns this type.
 */
package com.bytedance.android.sdk.bdticketguard;

import android.util.Pair;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProviderContent {

    @Nullable
    public final List<Pair<String, String>> headers;

    @Nullable
    public final String requestCert;

    public ProviderContent(@Nullable String requestCert, @Nullable List<? extends Pair<String, String>> headers) {
        this.requestCert = requestCert;
        // The cast only changes the declared element type; the caller's list object is stored as
        // is, so later changes to that list show through this field.
        this.headers = (List<Pair<String, String>>) (List) headers;
    }

    // Each set bit of i makes the matching argument take the current value.
    public static ProviderContent copy$default(ProviderContent providerContent, String requestCert, List headers, int i, Object obj) {
        if ((i & 1) != 0) {
            requestCert = providerContent.requestCert;
        }
        if ((i & 2) != 0) {
            headers = providerContent.headers;
        }
        return providerContent.copy(requestCert, headers);
    }

    @Nullable
    public final String component1() {
        return this.requestCert;
    }

    @Nullable
    public final List<Pair<String, String>> component2() {
        return this.headers;
    }

    @NotNull
    public final ProviderContent copy(@Nullable String requestCert, @Nullable List<? extends Pair<String, String>> headers) {
        return new ProviderContent(requestCert, headers);
    }

    @Nullable
    public final List<Pair<String, String>> getHeaders() {
        return this.headers;
    }

    @Nullable
    public final String getRequestCert() {
        return this.requestCert;
    }

    @Override
    public int hashCode() {
        String requestCert = this.requestCert;
        int i = 0;
        // Hash is 31 * h(requestCert) + h(headers), with null counting as 0; for example, both
        // fields null gives 0.
        int hashCode = (requestCert != null ? requestCert.hashCode() : 0) * 31;
        List<Pair<String, String>> list = this.headers;
        if (list != null) {
            i = list.hashCode();
        }
        return hashCode + i;
    }

    @Override
    @NotNull
    public String toString() {
        return "ProviderContent(requestCert=" + this.requestCert + ", headers=" + this.headers + ")";
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProviderContent)) {
            return false;
        }
        ProviderContent providerContent = (ProviderContent) obj;
        // Intrinsics.areEqual treats two nulls as equal, so two instances whose fields are both
        // null compare equal.
        return Intrinsics.areEqual(this.requestCert, providerContent.requestCert) && Intrinsics.areEqual(this.headers, providerContent.headers);
    }
}
