/*
 * Static wrapper that sends SDK messages to Android Log under one tag, mapping each LogLevel to
 * the matching Log call.
 */
package ru.lorvimex.tds.sdk.log;

import android.util.Log;

/**
 * Логгер SDK
 */
public final class Logger {
    private static final String TAG = "TdsSdk";

    public static void log(final LogLevel level, final String message) {
        log(level, message, null);
    }

    public static void log(final LogLevel level, final String message, final Throwable throwable) {
        switch (level) {
            case ERROR:
                Log.e(TAG, message, throwable);
                break;
            case WARNING:
                Log.w(TAG, message, throwable);
                break;
            // DEBUG lands here, as would any other level.
            default:
                Log.d(TAG, message, throwable);
        }
    }
}
