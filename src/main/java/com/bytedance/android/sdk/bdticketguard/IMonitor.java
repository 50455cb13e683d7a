/*
 * Receives named events with JSON parameters; TicketGuardReporter sends every report here.
 */
package com.bytedance.android.sdk.bdticketguard;

import org.json.JSONObject;

import org.jetbrains.annotations.NotNull;

public interface IMonitor {
    void report(@NotNull String event, @NotNull JSONObject params);
}
