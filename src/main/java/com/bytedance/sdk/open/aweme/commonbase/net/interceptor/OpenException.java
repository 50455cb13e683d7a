/*
 * A checked exception whose code is fixed at construction; since intercept() declares Exception,
 * an interceptor can throw it to stop the chain without sending.
 */
package com.bytedance.sdk.open.aweme.commonbase.net.interceptor;

/**
 * Ends a call: OpenNetworkManager turns it into a failed response with this code and message.
 */
public class OpenException extends Exception {
    public final int code;

    public OpenException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
