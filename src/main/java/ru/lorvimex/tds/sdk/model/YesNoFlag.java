/*
 * Yes/no enum written into JSON as "Y" or "N" through @JsonValue on toString(). ChallengeRequest
 * uses it for resendChallenge.
 */
package ru.lorvimex.tds.sdk.model;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * 'Y' - да или 'N' - нет
 */
public enum YesNoFlag {
    YES("Y"),
    NO("N");

    public final String jsonValue;

    YesNoFlag(final String jsonValue) {
        this.jsonValue = jsonValue;
    }

    @JsonValue
    @Override
    public String toString() {
        return jsonValue;
    }
}
