/*
 * Two-value enum whose JSON form is "Y" for YES and "N" for NO, because @JsonValue marks
 * toString(), which returns jsonValue.
 */
package ru.lorvimex.tds.sdk.model;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Простой 'Y' - да, 'N' - нет индикатор
 */
public enum YesNoIndicator {
    YES("Y"),
    NO("N");

    public final String jsonValue;

    YesNoIndicator(final String jsonValue) {
        this.jsonValue = jsonValue;
    }

    @JsonValue
    @Override
    public String toString() {
        return jsonValue;
    }
}
