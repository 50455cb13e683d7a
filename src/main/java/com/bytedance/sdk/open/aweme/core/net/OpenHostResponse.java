/*
 * Carries either a server answer or a failed call. isSuccessful needs both no throwable and a 2xx
 * code: 204 is success, 302 is not, and 200 with a throwable is not.
 */
package com.bytedance.sdk.open.aweme.core.net;

/**
 * A server's answer, or a failure: a failed call has a throwable, and its code and message.
 */
public final class OpenHostResponse {
    public final int code;
    public final String message;
    public final Throwable throwable;
    public final OpenNetHeaders headers;
    public final OpenResponseBody body;

    public OpenHostResponse(int code, String message, Throwable throwable, OpenNetHeaders headers, OpenResponseBody body) {
        this.code = code;
        this.message = message;
        this.throwable = throwable;
        this.headers = headers;
        this.body = body;
    }

    public boolean isSuccessful() {
        return throwable == null && code >= 200 && code < 300;
    }

    @Override
    public String toString() {
        return "OpenHostResponse(code=" + code + ", message=" + message + ")";
    }
}
