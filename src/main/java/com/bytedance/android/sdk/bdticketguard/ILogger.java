/*
 * Receives tagged log messages; implementations decide where each message goes.
 */
package com.bytedance.android.sdk.bdticketguard;

import org.jetbrains.annotations.NotNull;

public interface ILogger {
    void log(@NotNull String tag, @NotNull String message);
}
