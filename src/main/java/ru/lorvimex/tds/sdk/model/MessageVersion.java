package ru.lorvimex.tds.sdk.model;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Message Version / Protocol Version / Version Number
 */
//Все возможные значения Message Version / Protocol Version / Version Number
public enum MessageVersion {
    /**
     * Written as "2.1.0". ChallengeRequest uses this as its default messageVersion.
     */
    V2_1_0("2.1.0"),
    V2_2_0("2.2.0");

    public final String strValue;

    MessageVersion(final String strValue) {
        this.strValue = strValue;
    }

    @JsonValue
    @Override
    public String toString() {
        return strValue;
    }
}
