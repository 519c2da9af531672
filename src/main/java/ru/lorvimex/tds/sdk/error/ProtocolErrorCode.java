package ru.lorvimex.tds.sdk.error;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Коды ошибок, реализованных в протоколе 3DS
 */
public enum ProtocolErrorCode {

    /**
     * Некорректное сообщение, полученное от ACS
     */
    RECEIVED_MESSAGE_INVALID("101"),

    /**
     * Отсутствуют данные, являющиеся обязательными по переданным данным
     */
    REQUIRED_DATA_MISSING("201"),

    /**
     * Присутствует неопознанное критическое расширение в переданном сообщении
     */
    CRITICAL_EXTENSION_NOT_RECOGNIZED("202"),

    /**
     * Формат данных, переданный в сообщении, некорректен
     */
    DATA_FORMAT_INVALID("203"),

    /**
     * Получен неизвестный transaction id
     */
    TRANSACTION_ID_NOT_RECOGNIZED("301"),

    /**
     * Дешифровка или проверка подписи сообщения не пройдена
     */
    DATA_DECRYPTION_FAILURE("302"),

    /**
     * Таймаут транзакции
     */
    TRANSACTION_TIMED_OUT("402"),

    /**
     * Постоянная ошибка системы
     */
    PERMANENT_SYSTEM_FAILURE("404"),

    /**
     * Ошибка соединения с ACS
     */
    SYSTEM_CONNECTION_FAILURE("405");

    /**
     * Three-digit protocol code; ErrorDetails keeps this string through toString.
     */
    public final String code;

    ProtocolErrorCode(final String code) {
        this.code = code;
    }

    @JsonValue
    @Override
    public String toString() {
        // Jackson writes the code, not the name, so TRANSACTION_TIMED_OUT serializes as "402".
        // sendCReq maps socket timeouts to it and other I/O failures to "405".
        return code;
    }
}
