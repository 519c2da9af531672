package ru.lorvimex.tds.sdk.error;

/**
 * Ошибка SDK с кодом ошибки протокола 3DS
 */
public class SdkException extends Exception {
    public final ProtocolErrorCode errorCode;

    public SdkException(final ProtocolErrorCode errorCode, final String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
