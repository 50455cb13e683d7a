/*
 * Request description with final fields, built through its Builder. The builder collects the URL,
 * method, ordered headers, body, ticket identity and ticket type, and build copies them into a
 * request. A Builder can also start from an existing request, so a step can derive a changed copy,
 * for example with one more header, while the original keeps its own header map.
 */
package com.bytedance.sdk.open.aweme.core.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request for OpenNetworkManager. useTicketType tells TicketInterceptor which ticket signs it:
 * 4 the client ticket of clientKey, 2 the access ticket of clientKey and openId, others none.
 */
public final class OpenHostRequest {
    private final String url;
    private final String method;
    private final Map<String, String> headers;
    private final OpenRequestBody body;
    private final String clientKey;
    private final String openId;
    private final int useTicketType;

    private OpenHostRequest(Builder builder) {
        url = builder.url;
        method = builder.method;
        // The copy keeps the built request's headers apart from later changes to the builder, and
        // LinkedHashMap keeps insertion order.
        headers = new LinkedHashMap<>(builder.headers);
        body = builder.body;
        clientKey = builder.clientKey;
        openId = builder.openId;
        useTicketType = builder.useTicketType;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public OpenRequestBody getBody() {
        return body;
    }

    public String getClientKey() {
        return clientKey;
    }

    public String getOpenId() {
        return openId;
    }

    public int getUseTicketType() {
        return useTicketType;
    }

    @Override
    public String toString() {
        // Leaves out the headers, body, client key and open id.
        return "OpenHostRequest(" + method + " " + url + ", useTicketType=" + useTicketType + ")";
    }

    public static final class Builder {
        private String url;
        /**
         * Method defaults to GET and useTicketType to 0, which signs with no ticket.
         */
        private String method = "GET";
        private Map<String, String> headers = new LinkedHashMap<>();
        private OpenRequestBody body;
        private String clientKey;
        private String openId;
        private int useTicketType;

        public Builder(String url) {
            this.url = url;
        }

        /**
         * Copies every field: the header map is copied, but the body object is shared with the
         * source request.
         */
        public Builder(OpenHostRequest request) {
            url = request.url;
            method = request.method;
            headers.putAll(request.headers);
            body = request.body;
            clientKey = request.clientKey;
            openId = request.openId;
            useTicketType = request.useTicketType;
        }

        /**
         * Clearing the body stops a builder that was set to POST from carrying its old body into a
         * GET.
         */
        public Builder get() {
            method = "GET";
            body = null;
            return this;
        }

        public Builder post(OpenRequestBody body) {
            method = "POST";
            this.body = body;
            return this;
        }

        /**
         * Replaces all headers at once with a copy of the given map, dropping any that were added
         * earlier.
         */
        public Builder setHeaders(Map<String, String> headers) {
            this.headers = new LinkedHashMap<>(headers);
            return this;
        }

        /**
         * A name that is already present gets the new value but keeps its original position.
         */
        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder removeHeader(String name) {
            headers.remove(name);
            return this;
        }

        public Builder setClientKey(String clientKey) {
            this.clientKey = clientKey;
            return this;
        }

        public Builder setOpenId(String openId) {
            this.openId = openId;
            return this;
        }

        public Builder setUseTicketType(int useTicketType) {
            this.useTicketType = useTicketType;
            return this;
        }

        public OpenHostRequest build() {
            return new OpenHostRequest(this);
        }
    }
}
