/*
 * Thin wrappers over android.util.Log at four levels, each building the message by joining the
 * parts with no separator.
 */
package com.bytedance.sdk.open.aweme.utils;

import android.util.Log;

/**
 * Writes the SDK's log lines: the parts are joined, a Throwable as its stack trace.
 */
public final class LogUtils {
    private LogUtils() {
    }

    public static void error(String tag, Object... parts) {
        Log.e(tag, join(parts));
    }

    public static void warn(String tag, Object... parts) {
        Log.w(tag, join(parts));
    }

    public static void info(String tag, Object... parts) {
        Log.i(tag, join(parts));
    }

    public static void debug(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    private static String join(Object[] parts) {
        StringBuilder text = new StringBuilder();
        if (parts != null) {
            for (Object part : parts) {
                // error("T", "code=", 5) logs code=5. A null part prints as null, a null array
                // gives an empty message, and a Throwable adds its full stack trace.
                text.append(part instanceof Throwable ? Log.getStackTraceString((Throwable) part) : String.valueOf(part));
            }
        }
        return text.toString();
    }
}
