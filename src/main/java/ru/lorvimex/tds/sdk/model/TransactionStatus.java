package ru.lorvimex.tds.sdk.model;

import com.fasterxml.jackson.annotation.JsonValue;

//Все возможные значения Transaction Status
public enum TransactionStatus {
    /**
     * Аутентификация/проверка аккаунта прошла успешно.
     */
    AUTH_SUCCESS("Y"),

    /**
     * Not Authenticated /Account Not Verified.
     */
    AUTH_DENIED("N"),

    /**
     * Authentication / Account Verification could not be performed
     */
    AUTH_COULD_NOT_BE_PERFORMED("U"),

    /**
     * Attempts processing performed
     */
    ATTEMPTS_PERFORMED("A"),

    /**
     * Challenge Required
     */
    CHALLENGE_REQUIRED("C"),

    /**
     * Challenge using Decoupled Authentication
     */
    DECOUPLED_CHALLENGE_REQUIRED("D"),

    /**
     * Authentication / Account Verification Rejected
     */
    AUTH_REJECTED("R"),

    /**
     * Informational
     */
    INFORMATIONAL("I");

    public final String jsonValue;

    TransactionStatus(final String jsonValue) {
        this.jsonValue = jsonValue;
    }

    @JsonValue
    @Override
    public String toString() {
        // Each status is a single letter in JSON, so CHALLENGE_REQUIRED serializes as "C" and
        // DECOUPLED_CHALLENGE_REQUIRED as "D".
        return jsonValue;
    }
}
