/*
 * Checked exception that carries the code, description and detail of an error message from the
 * ACS; the description also becomes the exception message.
 */
package ru.lorvimex.tds.sdk.error;

/**
 * Сообщение об ошибке (Erro), полученное от ACS
 */
public class AcsErrorException extends Exception {
    public final String errorDescription;
    public final String errorCode;
    public final String errorDetail;

    public AcsErrorException(final String errorDescription, final String errorCode, final String errorDetail) {
        super(errorDescription);
        this.errorDescription = errorDescription;
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
    }
}
