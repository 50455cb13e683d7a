/*
 * Builds JSON parameter objects for key generation, CSR, signing and custom events, and sends each
 * one through reportEvent to the IMonitor taken from the init parameters. The monitor is resolved
 * lazily on the first report through MonitorProvider, so TicketGuardFramework.init must run before
 * any report. Once resolved, that monitor is kept even if init is called again. A Throwable
 * becomes its full stack trace string, and null becomes an empty string.
 */
package com.bytedance.android.sdk.bdticketguard;

import android.util.Log;

import kotlin.jvm.JvmStatic;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TicketGuardReporter {

    /**
     * Reflection descriptor for the monitor property backed by monitorDelegate.
     */
    public static final KProperty[] delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TicketGuardReporter.class), "monitor", "getMonitor()Lcom/bytedance/android/sdk/bdticketguard/IMonitor;"))};

    public static final TicketGuardReporter INSTANCE = new TicketGuardReporter();

    /**
     * LazyKt.lazy without a mode is synchronized, so concurrent first reports invoke
     * MonitorProvider only once.
     */
    public static final Lazy monitorDelegate = LazyKt.lazy(MonitorProvider.INSTANCE);

    @JvmStatic
    public static final void reportCsrEvent(int errorCode, @Nullable Throwable throwable, int attemptCount) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("error_code", errorCode);
        params.put("error_desc", INSTANCE.stackTraceToString(throwable));
        params.put("attempt_count", attemptCount);
        reportEvent("bd_ticket_guard_get_csr", params);
    }

    @JvmStatic
    public static final void reportEvent(@NotNull String event, @NotNull JSONObject params) throws JSONException {
        Intrinsics.checkNotNullParameter(event, "event");
        Intrinsics.checkNotNullParameter(params, "params");
        // Mutates the caller's object: every event gets these two fixed keys, and JSONObject.put
        // overwrites any same-named keys already present.
        params.put("params_for_special", "uc_login");
        params.put("bd_ticket_sdk_version", "0.0.1");
        ((IMonitor) monitorDelegate.getValue()).report(event, params);
    }

    @JvmStatic
    public static final void reportKeyGeneration(int level, int errorCode, @Nullable Throwable throwable, long duration, boolean isFirstGenerate, int attemptCount) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("level", level);
        params.put("error_code", errorCode);
        params.put("error_desc", INSTANCE.stackTraceToString(throwable));
        params.put("duration", duration);
        // Sent as 1 or 0 rather than a JSON boolean.
        params.put("is_first_generate", isFirstGenerate ? 1 : 0);
        params.put("attempt_count", attemptCount);
        // When isFirstGenerate is true, the same params object is sent again under a second event
        // name, already carrying the fixed keys added by the first reportEvent call.
        reportEvent("bd_ticket_guard_get_private_key", params);
        if (isFirstGenerate) {
            reportEvent("bd_ticket_guard_get_public_key", params);
        }
    }

    @JvmStatic
    public static final void reportSignEvent(int errorCode, @Nullable String errorDesc, long duration, int attemptCount, @NotNull String path) throws JSONException {
        Intrinsics.checkNotNullParameter(path, "path");
        JSONObject params = new JSONObject();
        params.put("error_code", errorCode);
        // JSONObject.put with a null value removes the key, so a null errorDesc leaves error_desc
        // out instead of sending null.
        params.put("error_desc", errorDesc);
        params.put("duration", duration);
        params.put("attempt_count", attemptCount);
        params.put("path", path);
        reportEvent("bd_ticket_guard_sign_client_data", params);
    }

    public final String stackTraceToString(Throwable throwable) {
        if (throwable == null) {
            // Returning an empty string keeps error_desc present in the event when no throwable is
            // given.
            return "";
        }
        String stackTraceString = Log.getStackTraceString(throwable);
        Intrinsics.checkNotNullExpressionValue(stackTraceString, "Log.getStackTraceString(throwable)");
        return stackTraceString;
    }

    public static final class MonitorProvider extends Lambda implements Function0 {
        public static final MonitorProvider INSTANCE = new MonitorProvider();

        public MonitorProvider() {
            super(0);
        }

        @Override
        public Object invoke() {
            // Reads the parameters stored by TicketGuardFramework.init at the moment of the first
            // report.
            return TicketGuard.INSTANCE.getInitParam().getMonitor();
        }
    }
}
