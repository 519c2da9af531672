/*
 * Pairs an SDK transaction ID with the protocol error message reported for it, and exposes both
 * through the ProtocolErrorEvent getters. Both fields are final, so the pair is fixed at
 * construction.
 */
package ru.lorvimex.tds.sdk.error;

import spec.ProtocolErrorEvent;
import spec.ProtocolErrorMessage;

/**
 * Информация о возникшей ошибке при взаимодействии с ACS
 */
public class TransactionError implements ProtocolErrorEvent {
    public final String sdkTransactionID;
    public final ProtocolErrorMessage errorMessage;

    public TransactionError(final String sdkTransactionID, final ProtocolErrorMessage errorMessage) {
        this.sdkTransactionID = sdkTransactionID;
        this.errorMessage = errorMessage;
    }

    @Override
    public ProtocolErrorMessage getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String getSDKTransactionID() {
        return sdkTransactionID;
    }
}
