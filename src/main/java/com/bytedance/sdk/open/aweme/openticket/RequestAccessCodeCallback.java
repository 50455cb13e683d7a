/*
 * Bridges the host's asynchronous access-code answer to the thread blocked in fetchAccessTicket.
 * Either outcome is stored as an OpenResult in slot 0 of the shared array, then the latch is
 * released.
 */
package com.bytedance.sdk.open.aweme.openticket;

import com.bytedance.sdk.open.aweme.core.OpenCallback;
import com.bytedance.sdk.open.aweme.core.OpenResult;

import java.util.concurrent.CountDownLatch;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RequestAccessCodeCallback implements OpenCallback<String> {
    public final OpenResult<String>[] results;
    public final CountDownLatch latch;

    public RequestAccessCodeCallback(OpenResult<String>[] requestAccessCodeCallbackData, CountDownLatch requestAccessCodeCallbackLatch) {
        this.results = requestAccessCodeCallbackData;
        this.latch = requestAccessCodeCallbackLatch;
    }

    @Override
    public void onSuccess(@Nullable String data) {
        // The slot is written before countDown, and the latch's happens-before guarantee lets the
        // awaiting thread read it without further locking. A call arriving after the timeout
        // writes a slot that is no longer read.
        results[0] = new OpenResult(0, "success", data);
        this.latch.countDown();
    }

    @Override
    public void onFail(int code, @NotNull String msg) {
        results[0] = new OpenResult(code, msg);
        this.latch.countDown();
    }
}
