/*
 * Names the HTTP headers of a ticket exchange and builds the text a key signs for a request.
 * find() reads a header back from a list of name/value pairs, matching names without regard to
 * case.
 */
package com.bytedance.android.sdk.bdticketguard;

import android.util.Pair;

import java.util.List;

/**
 * The header names of the ticket exchange, shared by the client and the server side. Binary
 * values (CSR, certificate, signature) travel as Base64 without line breaks.
 */
public final class TicketGuardHeaders {
    /** Asking for a ticket: the PEM CSR, or the certificate once one is held. */
    public static final String CLIENT_CSR = "bd-ticket-guard-client-csr";
    public static final String CLIENT_CERT = "bd-ticket-guard-client-cert";
    /** The server's answer: the ticket, its ts_sign, and a certificate issued for a CSR. */
    public static final String SERVER_TICKET = "bd-ticket-guard-ticket";
    public static final String SERVER_TS_SIGN = "bd-ticket-guard-ts-sign";
    public static final String SERVER_CERT = "bd-ticket-guard-server-cert";
    /** A signed request: the ticket's ts_sign, the time in seconds, and the signature. */
    public static final String TS_SIGN = "bd-ticket-guard-ts-sign";
    public static final String TIMESTAMP = "bd-ticket-guard-timestamp";
    public static final String SIGNATURE = "bd-ticket-guard-signature";

    private TicketGuardHeaders() {
    }

    /** What the key signs for a request: the ticket, the path and the time, one per line. */
    public static String signedContent(String ticket, String path, String timestamp) {
        // Joining with newlines puts each field on its own line: ticket "t1", path "/a" and
        // timestamp "100" give "t1\n/a\n100". A null argument is written as the text "null".
        return ticket + "\n" + path + "\n" + timestamp;
    }

    /** The first value of the named header, in any case; null when there is none. */
    public static String find(List<? extends Pair<String, String>> headers, String name) {
        for (Pair<String, String> header : headers) {
            // Null entries are skipped. The first match wins, so a later duplicate header is never
            // read, and a match whose value is null also yields null.
            if (header != null && name.equalsIgnoreCase(header.first)) {
                return header.second;
            }
        }
        return null;
    }
}
