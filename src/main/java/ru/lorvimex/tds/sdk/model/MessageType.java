/*
 * Maps each 3DS message type to the string that @JsonValue writes into JSON. For example, ERROR is
 * written as "Erro".
 */
package ru.lorvimex.tds.sdk.model;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * 3DS Message Types
 */
//Все возможные значения Message Type
public enum MessageType {
    CREQ("CReq"),
    CRES("CRes"),
    AREQ("AReq"),
    ARES("ARes"),
    ERROR("Erro");

    /**
     * AcsMessenger also compares strValue directly with an incoming messageType to detect error
     * messages.
     */
    public final String strValue;

    MessageType(final String strValue) {
        this.strValue = strValue;
    }

    @JsonValue
    @Override
    public String toString() {
        return strValue;
    }
}
