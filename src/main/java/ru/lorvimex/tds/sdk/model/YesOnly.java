/*
 * Single-constant enum written into JSON as "Y". A field of this type either carries that value or
 * is null.
 */
package ru.lorvimex.tds.sdk.model;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Options: ‘Y’
 * Only “Y” value is supported
 */
public enum YesOnly {
    YES("Y");

    public final String jsonValue;

    YesOnly(final String jsonValue) {
        this.jsonValue = jsonValue;
    }

    @JsonValue
    @Override
    public String toString() {
        return jsonValue;
    }
}
