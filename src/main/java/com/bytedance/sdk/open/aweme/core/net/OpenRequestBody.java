/*
 * Pairs a POST body's content type with its bytes; the array is kept as given, not copied.
 */
package com.bytedance.sdk.open.aweme.core.net;

/**
 * The body of a POST request: its content type and bytes.
 */
public class OpenRequestBody {
    public final String contentType;
    public final byte[] content;

    public OpenRequestBody(String contentType, byte[] content) {
        this.contentType = contentType;
        this.content = content;
    }
}
