/*
 * Y/N enum serialized through @JsonValue on toString(). ChallengeRequest uses it for
 * whitelistingDataEntry, so YES is written as "Y".
 */
package ru.lorvimex.tds.sdk.model;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Простой Yes/No перечислитель
 */
public enum YesNoOption {
    YES("Y"),
    NO("N");

    public final String jsonValue;

    YesNoOption(final String jsonValue) {
        this.jsonValue = jsonValue;
    }

    @JsonValue
    @Override
    public String toString() {
        return jsonValue;
    }
}
