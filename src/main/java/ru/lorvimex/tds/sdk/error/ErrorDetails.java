/*
 * Holds an error code and message behind the RuntimeErrorEvent getters, keeping the enum code as
 * its string form.
 */
package ru.lorvimex.tds.sdk.error;

import spec.RuntimeErrorEvent;

/**
 * Данные об ошибке
 */
public class ErrorDetails implements RuntimeErrorEvent {
    public final String errorCode;
    public final String errorMessage;

    public ErrorDetails(final ProtocolErrorCode errorCode, final String errorMessage) {
        // ProtocolErrorCode.toString() returns the numeric code, so DATA_FORMAT_INVALID is stored
        // as "203".
        this.errorCode = errorCode.toString();
        this.errorMessage = errorMessage;
    }

    @Override
    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }
}
