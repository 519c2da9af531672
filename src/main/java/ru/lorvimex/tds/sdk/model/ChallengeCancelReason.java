package ru.lorvimex.tds.sdk.model;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Challenge Cancelation Indicator
 */

public enum ChallengeCancelReason {
    /**
     * Cardholder selected “Cancel”
     */
    BY_CARDHOLDER("01"),

    /**
     * Decoupled Authentication transaction timed out
     */
    DECOUPLED_AUTH_TRANSACTION_TIMEOUT("03"),

    /**
     * Transaction Error
     */
    TRANSACTION_ERROR("06"),

    /**
     * Unknown
     */
    UNKNOWN("07"),

    /**
     * Transaction timed out at the SDK
     */
    SDK_TRANSACTION_TIMEOUT("08");

    public final String jsonValue;

    ChallengeCancelReason(final String jsonValue) {
        this.jsonValue = jsonValue;
    }

    @JsonValue
    @Override
    public String toString() {
        // Written as the two-digit code, so BY_CARDHOLDER serializes as "01" and
        // SDK_TRANSACTION_TIMEOUT as "08".
        return jsonValue;
    }
}
