/*
 * One 3DS transaction tied to a DS ID and message version; close drops the certificate reference
 * and leaves the IDs readable.
 */
package ru.lorvimex.tds.sdk.transaction;

import ru.lorvimex.tds.sdk.crypto.TransactionCertificates;

/**
 * Транзакция 3DS для одного DS с его сертификатами
 */
public class Transaction implements spec.Transaction {
    public final String directoryServerID;
    public final String messageVersion;
    /**
     * This field is not final, unlike the IDs, so close can null it; read it only before close.
     */
    public TransactionCertificates certificates;

    public Transaction(final String directoryServerID, final String messageVersion, final TransactionCertificates certificates) {
        this.directoryServerID = directoryServerID;
        this.messageVersion = messageVersion;
        this.certificates = certificates;
    }

    @Override
    public void close() {
        certificates = null;
    }
}
