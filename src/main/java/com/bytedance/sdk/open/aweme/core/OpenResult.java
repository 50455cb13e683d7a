/*
 * Holds the immutable outcome of an SDK call; the two-argument constructor leaves data null, which
 * suits failures.
 */
package com.bytedance.sdk.open.aweme.core;

/**
 * The outcome of an SDK call: errCode 0 is success, with data; any other code carries msg.
 */
public class OpenResult<T> {
    public final int errCode;
    public final String msg;
    public final T data;

    public OpenResult(int errCode, String msg) {
        this(errCode, msg, null);
    }

    public OpenResult(int errCode, String msg, T data) {
        this.errCode = errCode;
        this.msg = msg;
        this.data = data;
    }

    public boolean isSuccess() {
        // Success depends on errCode alone, so a successful result may still hold null data.
        return errCode == 0;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
