package ru.lorvimex.tds.sdk.restriction;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Класс содержит возможные коды ошибок restriction-проверок
 */
public enum RestrictionErrorCode {

    /**
     * Из-за регуляторных ограничений запрашиваемая транзакция не может быть завершена
     */
    MARKET_OR_REGIONAL_RESTRICTION("RE01"),

    /**
     * Запрашиваемый параметр не поддерживается
     */
    PARAM_NOT_SUPPORTED("RE02"),

    /**
     * Требуется разрешение
     */
    PERMISSION_REQUIRED("RE03"),

    /**
     * Значение не заполнено
     */
    VALUE_IS_BLANK("RE04");

    /**
     * Код ошибки
     */
    public final String code;

    RestrictionErrorCode(final String code) {
        this.code = code;
    }

    /**
     * {@inheritDoc}
     */
    @JsonValue
    @Override
    public String toString() {
        // Jackson writes the code rather than the constant name, so VALUE_IS_BLANK serializes as
        // "RE04" and MARKET_OR_REGIONAL_RESTRICTION as "RE01".
        return code;
    }
}
