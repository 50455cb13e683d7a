/*
 * One shared cached pool: each task reuses an idle worker or gets a new one, with no waiting
 * queue. Its threads are daemons named open-sdk-worker, so they don't hold up JVM exit.
 */
package com.bytedance.sdk.open.aweme.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's blocking work off the caller's thread.
 */
public final class ThreadUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "open-sdk-worker");
        thread.setDaemon(true);
        return thread;
    });

    private ThreadUtils() {
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
