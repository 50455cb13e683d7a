package com.bytedance.android.sdk.bdticketguard;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

/**
 * Lazy initializer for the monitor. It runs on the first report and reads TicketGuard's init
 * param.
 */
public final class TicketGuardReporter$MonitorProvider extends Lambda implements Function0 {
    public static final TicketGuardReporter$MonitorProvider INSTANCE = new TicketGuardReporter$MonitorProvider();

    public TicketGuardReporter$MonitorProvider() {
        super(0);
    }

    @Override
    public Object invoke() {
        return TicketGuard.INSTANCE.getInitParam().getMonitor();
    }
}
