/*
 * Holds a response's headers as an ordered list of name-value pairs, which may repeat a name.
 * Lookups ignore case and scan from the start, so with X-TT-LOGID=a followed by x-tt-logid=b,
 * getLogId returns a.
 */
package com.bytedance.sdk.open.aweme.core.net;

import java.util.List;

public final class OpenNetHeaders {
    private final List<Header> headerList;

    public OpenNetHeaders(List<Header> headerList) {
        this.headerList = headerList;
    }

    public List<Header> getHeaderList() {
        return headerList;
    }

    /**
     * The first value of the header of this name, whatever its case; null when there is none.
     */
    public String firstHeaderString(String name) {
        // The scan stops at the first match, so later duplicates are never returned.
        for (Header header : headerList) {
            if (header.getName().equalsIgnoreCase(name)) {
                return header.getValue();
            }
        }
        return null;
    }

    public String getLogId() {
        return firstHeaderString("x-tt-logid");
    }

    public static final class Header {
        private final String name;
        private final String value;

        public Header(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
