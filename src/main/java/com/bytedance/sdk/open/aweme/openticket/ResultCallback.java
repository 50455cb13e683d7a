/*
 * Bridges the host's asynchronous client-code callback to the thread waiting in
 * requestClientCodeThenTicket. Either outcome is written into slot 0 of the shared array, and then
 * the latch is released.
 */
package com.bytedance.sdk.open.aweme.openticket;

import com.bytedance.sdk.open.aweme.core.OpenCallback;
import com.bytedance.sdk.open.aweme.core.OpenResult;

import java.util.concurrent.CountDownLatch;

import org.jetbrains.annotations.NotNull;

/**
 * Stores the client code result and releases the waiting latch.
 */
public final class ResultCallback implements OpenCallback<String> {

    private final OpenResult<String>[] results;
    private final CountDownLatch latch;

    public ResultCallback(OpenResult<String>[] results, CountDownLatch latch) {
        this.results = results;
        this.latch = latch;
    }

    @Override
    public void onSuccess(@NotNull String code) {
        // The result is stored before countDown. CountDownLatch guarantees that a thread returning
        // normally from await sees this write.
        results[0] = new OpenResult<>(0, "success", code);
        latch.countDown();
    }

    @Override
    public void onFail(int errCode, @NotNull String errorMsg) {
        results[0] = new OpenResult<>(errCode, errorMsg);
        latch.countDown();
    }
}
