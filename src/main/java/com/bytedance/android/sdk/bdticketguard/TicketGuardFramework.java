/*
 * Entry point that stores the init parameters and an optional completion callback in TicketGuard,
 * starts a background initialization thread once, and exposes TicketGuard.INSTANCE as the service.
 * getService returns null until init or initWithCallback has been called at least once.
 */
package com.bytedance.android.sdk.bdticketguard;

import kotlin.jvm.JvmOverloads;
import kotlin.jvm.JvmStatic;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TicketGuardFramework {

    public static final TicketGuardFramework INSTANCE = new TicketGuardFramework();

    @Nullable
    public static TicketGuardService service;

    @JvmStatic
    @JvmOverloads
    public static final void init(@NotNull TicketGuardInitParam ticketGuardInitParam) {
        // Bit 2 in the mask makes initWithCallback$default replace the callback with null.
        initWithCallback$default(ticketGuardInitParam, null, 2, null);
    }

    @JvmStatic
    @JvmOverloads
    public static final void initWithCallback(@NotNull TicketGuardInitParam ticketGuardInitParam, @Nullable Function1<? super Boolean, Unit> callback) {
        Intrinsics.checkNotNullParameter(ticketGuardInitParam, "ticketGuardInitParam");
        // Each call overwrites the stored parameters, even after initialization has started, so
        // later readers such as the lazy monitor lookup see the latest value.
        TicketGuard.initParam = ticketGuardInitParam;
        if (callback != null) {
            // The callback is queued before the start check, so callers after the first still
            // register theirs without starting another thread.
            TicketGuard.callbacks.add(callback);
        }
        // Only the first call starts the background initialization.
        if (TicketGuard.started.compareAndSet(false, true)) {
            new Thread(InitTask.instance).start();
        }
        // Assigned on every call; later calls assign the same instance.
        service = TicketGuard.INSTANCE;
    }

    public static void initWithCallback$default(TicketGuardInitParam ticketGuardInitParam, Function1 callback, int i, Object obj) {
        if ((i & 2) != 0) {
            callback = null;
        }
        initWithCallback(ticketGuardInitParam, callback);
    }

    @Nullable
    public final TicketGuardService getService() {
        return service;
    }
}
