/*
 * Supplies the logger, monitor and Android context handed to TicketGuardFramework.init.
 */
package com.bytedance.android.sdk.bdticketguard;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

public interface TicketGuardInitParam {
    @NotNull
    ILogger getLogger();

    @NotNull
    IMonitor getMonitor();

    @NotNull
    Context getContext();
}
