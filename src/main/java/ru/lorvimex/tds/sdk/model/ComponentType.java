/*
 * Single-constant enum whose JSON form, through @JsonValue on toString(), is "C" for SDK.
 */
package ru.lorvimex.tds.sdk.model;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Тип компонента
 */
public enum ComponentType {
    SDK("C");

    public final String value;

    ComponentType(String value) {
        this.value = value;
    }

    @JsonValue
    @Override
    public String toString() {
        return value;
    }
}
